/*
 * Runs the game's frame loop, its menus and its screens between levels, and hands the play itself
 * to a subclass through render, resetLevel and startLevel. A thread repaints, waits for the paint
 * to finish, advances SpriteRenderer.animTick and sleeps 50 ms, for as long as the thread field
 * still names it. The int state picks what paint draws and how keyPressed reacts, and setState
 * always clears subState. Static fields (canvas, width, height, keys, active, the pending-level
 * pair) are shared with the play code and the tests, and restart passes a level jump to Level
 * through them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's base canvas: the frame loop, the keys, the menus and the screens between levels.
 * GameScreen draws the play itself. States: -1 the title menu, PLAY, PAUSE (the pause menu), 14
 * the next level's screen, 15 the end screen, 17 a level rebuilt for a restart.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    /**
     * Set by the constructor to the one instance, so setScreen and other code reach it without a
     * reference.
     */
    public static GameCanvas canvas;
    public static int width;
    public static int height;

    public static final int keyLeft = 0;
    public static final int keyRight = 1;
    public static final int keyJump = 2;
    public static final int keyFire = 3;
    /**
     * Indexed by keyLeft to keyFire and written by setKey on every press and release; UP fills the
     * jump slot.
     */
    public static boolean[] keys = new boolean[4];

    public static boolean active = false;
    public static boolean pendingLevel = false;
    /**
     * Read with pendingLevel, which loads the level after this index: from levelNum 3, restart
     * stores 1 and level index 2, the third, is played.
     */
    public static int pendingLevelIndex = 0;

    private static final int PLAY = 1;
    private static final int PAUSE = 2;

    /**
     * 0 matches no branch of paint or keyPressed: the screen is only cleared and keys only update
     * the keys array.
     */
    public int state = 0;
    /**
     * In state 17, paint switches to PLAY once this has become 1.
     */
    public int subState = 0;
    /**
     * Refreshed from Level.levelIndex + 1 on each play frame, and read by restart to choose its
     * path.
     */
    public int levelNum = 1;
    public long lastResetTime = 0L;
    public boolean restartPending = false;

    /**
     * The highlighted entry of the menu shown.
     */
    private int action = 0;
    /**
     * The loop runs only while this names the running thread, so setting it to null ends the loop
     * after the current frame.
     */
    private Thread thread;

    public GameCanvas() {
        canvas = this;
        // Full-screen mode is set before the size is read, so width and height cover the whole
        // display.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        SpriteRenderer.load("/sprites.bin");
        // Built here, on the MIDlet's own thread: the phone may find no images for other threads
        // before the MIDlet has started.
        startLevel();
        thread = new Thread(this);
        // Started last, so the first frame already finds a built level.
        thread.start();
    }

    public abstract void render(Graphics g);

    public abstract void resetLevel();

    public abstract void startLevel();

    public final void setState(int newState) {
        state = newState;
        subState = 0;
    }

    public static void setScreen(int screen) {
        canvas.setState(screen);
    }

    public final void setAction(int newAction) {
        action = newAction;
    }

    public void run() {
        // A thread left over from before hideNotify also stops here, because showNotify replaces
        // the field.
        while (thread == Thread.currentThread()) {
            repaint();
            // Blocks until paint has run, so each pass draws exactly one frame before the tick
            // moves on.
            serviceRepaints();
            SpriteRenderer.animTick++;

            try {
                // A 50 ms sleep gives at most 20 frames a second, fewer as painting takes time.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void showNotify() {
        lastResetTime = 0L;

        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    protected void hideNotify() {
        // Stops the loop and the sound, and a game in play comes back showing the pause menu.
        thread = null;
        SoundPlayer.stop();

        if (state == PLAY) {
            setState(PAUSE);
        }
    }

    protected void paint(Graphics g) {
        if (state == PLAY || state == 17) {
            render(g);
            // Read after render, which may have moved Level to another level.
            levelNum = Level.levelIndex + 1;

            if (state == 17 && subState == 1) {
                setState(PLAY);
            }
            return;
        }

        // The clip is reset first, because play rendering and text drawing may have narrowed it.
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        if (state == -1) {
            drawLines(g, new String[] { "New game", Settings.soundEnabled ? "Sound on" : "Sound off", Settings.vibrateEnabled ? "Vibrate on" : "Vibrate off", "Exit" }, action);
        } else if (state == PAUSE) {
            drawLines(g, new String[] { "Continue", "Restart level", "Main menu" }, action);
        } else if (state == 14) {
            drawLines(g, new String[] { "Level " + (Level.levelIndex + 1), "Score " + Level.totalCollected }, -1);
        } else if (state == 15) {
            drawLines(g, new String[] { "The end", "Score " + Level.totalCollected }, -1);
        }
    }

    private void drawLines(Graphics g, String[] lines, int highlighted) {
        for (int i = 0; i < lines.length; i++) {
            // Lines are centred, start a third of the way down and are 20 px apart: on a 220 px
            // screen they sit at y 73, 93, 113.
            TextRenderer.drawText(g, TextRenderer.encode(i == highlighted ? "> " + lines[i] + " <" : lines[i]), width / 2, height / 3 + i * 20, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Key flags are kept in every state, so a key held over a menu still reads as down.
        setKey(gameAction, true);

        if (state == PLAY) {
            // A soft key is a negative key code that is no game action.
            if (keyCode < 0 && gameAction == 0) {
                setState(PAUSE);
            }
        } else if (state == -1 || state == PAUSE) {
            // Must match the number of entries paint draws for that menu.
            int count = state == -1 ? 4 : 3;

            if (gameAction == UP) {
                // Adding count - 1 instead of subtracting 1 keeps the value non-negative: from
                // entry 0 of the title menu, (0 + 3) % 4 is 3, Exit.
                setAction((action + count - 1) % count);
            } else if (gameAction == DOWN) {
                setAction((action + 1) % count);
            } else if (gameAction == FIRE) {
                choose();
            }
        } else if (state == 14 && gameAction == FIRE) {
            setState(PLAY);
        } else if (state == 15 && gameAction == FIRE) {
            setState(-1);
        }
    }

    protected void keyReleased(int keyCode) {
        setKey(getGameAction(keyCode), false);
    }

    private static void setKey(int gameAction, boolean down) {
        switch (gameAction) {
            case LEFT:
                keys[keyLeft] = down;
                break;
            case RIGHT:
                keys[keyRight] = down;
                break;
            case UP:
                keys[keyJump] = down;
                break;
            case FIRE:
                keys[keyFire] = down;
                break;
            default:
                break;
        }
    }

    /**
     * resetLevel runs first; the state changes only if restartPending is set by then, and that
     * flag is cleared.
     */
    private void restart() {
        resetLevel();

        // resetLevel has rebuilt level 1 itself; a later level is rebuilt through Level's pending
        // jump, which loads the level after pendingLevelIndex.
        if (restartPending) {
            restartPending = false;

            if (levelNum == 1) {
                setState(PLAY);
            } else {
                pendingLevelIndex = levelNum - 2;
                pendingLevel = true;
                // State 17 keeps paint rendering the play while Level makes the jump.
                setState(17);
            }
        }
    }

    private void choose() {
        if (state == PAUSE) {
            if (action == 0) {
                setState(PLAY);
            } else if (action == 1) {
                restart();
            } else {
                setState(-1);
            }
        } else if (action == 0) {
            // Setting 1 first makes restart take its level-one path.
            levelNum = 1;
            restart();
        } else if (action == 1) {
            Settings.soundEnabled = !Settings.soundEnabled;
            // GameTest expects the music to stop when sound is turned off and to start again when
            // it is turned on.
            SoundPlayer.play();
        } else if (action == 2) {
            Settings.vibrateEnabled = !Settings.vibrateEnabled;
        } else {
            // Nulled before destroyApp, so the frame loop ends as well.
            thread = null;
            Mid.instance.destroyApp(true);
        }
    }
}
