import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.app.Headless;

/**
 * Starts Mid as MicroEmulator starts it, once a test JVM, and plays it through the canvas's keys
 * while the game's own loop runs the frames.
 */
final class Phone {
    static GameScreen screen;

    interface Check {
        boolean holds() throws Exception;
    }

    static GameScreen start() {
        if (screen == null) {
            Headless.main(new String[] { "--appclassloader", "system", "Mid" });
            screen = (GameScreen) GameCanvas.canvas;
        }
        return screen;
    }

    static void key(int gameAction, boolean down) {
        int code = screen.getKeyCode(gameAction);

        if (down) {
            screen.keyPressed(code);
        } else {
            screen.keyReleased(code);
        }
    }

    static void press(int gameAction) {
        key(gameAction, true);
        key(gameAction, false);
    }

    /** Moves down the menu shown from its first entry to the given one and picks it. */
    static void choose(int entry) {
        screen.setAction(0);

        for (int i = 0; i < entry; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    static void title() {
        screen.setState(-1);
        Level.levelComplete = false;
        GameCanvas.pendingLevel = false;
    }

    static void newGame() throws Exception {
        title();
        choose(0);
        waitFor(() -> screen.state == 1 && Level.levelIndex == 0);
    }

    /** Plays level index n next, through Level's own pending jump and screen 14. */
    static void playLevel(int n) throws Exception {
        GameCanvas.pendingLevelIndex = n - 1;
        GameCanvas.pendingLevel = true;
        waitFor(() -> screen.state == 14);
        press(Canvas.FIRE);
    }

    /** Waits, at most ten seconds, for the check to hold as frames go by; fails past that. */
    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;

        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    static Level level() throws Exception {
        return (Level) field(screen, "level");
    }

    /** The level's objects, emptied. */
    static Sprite[] noObjects(Level level) throws Exception {
        Sprite[] objects = (Sprite[]) field(level, "objects");
        java.util.Arrays.fill(objects, null);
        return objects;
    }

    static int musicState() throws Exception {
        return ((Player) field(SoundPlayer.class, "player")).getState();
    }

    static Graphics graphics() {
        return Image.createImage(GameCanvas.width, GameCanvas.height).getGraphics();
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
