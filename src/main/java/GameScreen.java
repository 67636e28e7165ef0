/*
 * Drives each frame of play: render stamps the time, forces a garbage collection after a frame gap
 * of over one second, restarts music every 29 seconds, rebuilds the Level on entering state 17,
 * draws it, then turns held keys into hero movement and scrolling. Levels of type 0 or 1 get a
 * camera that follows the hero's velocity and vertical offset, then a collision check. Other types
 * scroll a fixed 2 px per key frame, then check collectibles. render uses level without a null
 * check, so startLevel or state 17 must have built one first.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas {

    private Level level;
    private long lastFrameTime = 0L;
    private long now = 0L;

    public GameScreen() {
        setState(-1);
        // Music is prepared once here, so render only has to start the existing player again.
        SoundPlayer.loadMusic();
    }

    public final void render(Graphics g) {
        now = System.currentTimeMillis();

        // The lastFrameTime != 0 test skips the first frame, whose gap would otherwise be measured
        // from zero.
        if (now - lastFrameTime > 1000L && lastFrameTime != 0L) {
            Runtime.getRuntime().gc();
        }

        lastFrameTime = now;
        
        // lastResetTime is reset even when sound is off, so the 29-second spacing holds whether or
        // not play runs.
        if (System.currentTimeMillis() - lastResetTime > 29000L) {
            if (Settings.soundEnabled) {
                SoundPlayer.play();
            }
            lastResetTime = System.currentTimeMillis();
        }

        // While in state 17, the screen type is set to levelNum+1 on every frame. The Level object
        // itself is built only while subState is still 0.
        if (state == 17) {
            Level.setScreenType(levelNum + 1);
        }

        // Setting subState to 1 stops the rebuild from repeating on later frames in state 17.
        if (state == 17 && subState == 0) {
            subState = 1;
            level = null;
            level = new Level(0);
        }

        level.render(g);

        if (LevelData.levelTypes[Level.levelIndex] != 0 && LevelData.levelTypes[Level.levelIndex] != 1) {
            if (keys[keyRight]) {
                level.player.accelerateRight();
            }
            if (keys[keyLeft]) {
                level.player.accelerateLeft();
            }
            // Right scrolls 2 px per frame by lowering scrollX until the level's right edge
            // reaches the screen edge; e.g. a 500 px level on a 176 px screen stops by scrollX
            // -324. Left scrolls back only while scrollX < -3.
            if (keys[keyRight]) {
                if (-level.getScrollX() + GameCanvas.width < level.getWidth()) {
                    level.setScrollX(level.getScrollX() - 2);
                }
            } else {
                if (keys[keyLeft]) {
                    if (level.getScrollX() < -3) {
                        level.setScrollX(level.getScrollX() + 2);
                    }
                }
            }

            level.checkCollectibles();

            if (keys[keyFire]) {
                setAction(0);
            }
        } else {
            // Gives the hero the level width as its right-hand limit for this frame.
            level.player.setMaxX(level.getScrollX(), level.getScrollY(), level.getWidth());

            if (keys[keyRight]) {
                level.player.accelerateRight();
            }
            if (keys[keyLeft]) {
                level.player.accelerateLeft();
            }
            if (keys[keyFire]) {
                setAction(0);
            }

            if (keys[keyJump]) {
                if (level.isAirborne()) {
                    level.requestJump();
                }
            }

            // The camera moves opposite to the hero by its velocity, e.g. velocity 4 at scrollX
            // -10 gives -14, but only while the level still reaches more than 3 px past the
            // screen.
            if (level.player.getVelocityX() > 0) {
                if ((level.getWidth() + level.getScrollX()) - 3 > GameCanvas.width) {
                    level.setScrollX(level.getScrollX() - level.player.getVelocityX());
                }
            } else {
                if (level.player.getVelocityX() < 0) {
                    if (level.getScrollX() < -3) {
                        level.setScrollX(level.getScrollX() - level.player.getVelocityX());
                    }
                }
            }

            // A positive vertical offset scrolls by the same amount until scrollY reaches the
            // level height.
            if (level.player.getVerticalOffset() > 0) {
                if (level.getScrollY() < level.getLevelHeight()) {
                    level.setScrollY(level.getScrollY() + level.player.getVerticalOffset());
                }
            } else {
                // Downward scrolling happens only while -posY is less than the level height minus
                // half the screen height.
                if (level.player.getVerticalOffset() < 0 && level.getScrollY() > 1 && -1 * level.player.getPosY() < level.getLevelHeight() - GameCanvas.height / 2) {
                    level.setScrollY(level.getScrollY() + level.player.getVerticalOffset());
                }
            }

            // Collisions are checked after scrolling, so they see this frame's positions.
            level.checkCollisions();
        }
    }

    public final void resetLevel() {
        restartPending = true;

        // restartPending is always set; the counters are zeroed and the level rebuilt only on
        // level 1 outside state 14.
        if (levelNum == 1 && state != 14) {
            Level.collected = 0;
            Level.totalCollected = 0;
            level = null;
            level = new Level(0);
        }
    }

    public final void startLevel() {
        level = new Level(0);
    }
}
