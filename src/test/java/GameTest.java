/*
 * Plays the game end to end on one emulated phone. Phone.start launches it once for the whole JVM.
 * Each test returns to the title menu, starts a new game, and then presses keys or writes private
 * and static fields directly. It then polls with Phone.waitFor while the game's own thread runs
 * the frames. Static state in Level and Settings outlives each test, so every test sets the values
 * its checks rely on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The game played as a player plays it: Mid runs on MicroEmulator and the keys go
 * to the canvas.
 */
public class GameTest {
    /**
     * Shared by every test; a second Phone.start returns the same screen.
     */
    static GameScreen screen;

    @BeforeClass
    public static void startPhone() {
        screen = Phone.start();
    }

    @Test
    public void startShowsTheTitleMenu() throws Exception {
        assertSame(screen, Display.getDisplay(Mid.instance).getCurrent());
        // A loaded image slot shows the sprite data was read at start.
        assertNotNull(SpriteRenderer.images[5]);
        assertNotNull(Phone.level());
        assertTrue(Phone.musicState() >= Player.REALIZED);
        assertEquals(-1, screen.state);
        int tick = SpriteRenderer.animTick;
        // The tick only rises if the frame loop is running.
        Phone.waitFor(() -> SpriteRenderer.animTick > tick);
    }

    @Test
    public void newGameBuildsAndDrawsLevelOne() throws Exception {
        // A non-zero total shows that newGame clears it.
        Level.totalCollected = 5;
        Phone.newGame();
        assertEquals(0, Level.totalCollected);
        Level level = Phone.level();
        int y = level.player.getPosY();
        // Each frame draws the hero, who falls until he lands.
        Phone.waitFor(() -> level.player.getPosY() != y && GameCanvas.active);
        assertEquals(1, screen.levelNum);
    }

    @Test
    public void rightSpeedsTheHeroUpAndRisingScrollsTheView() throws Exception {
        Phone.newGame();
        Hero hero = Phone.level().player;
        int x = hero.getPosX();
        Phone.key(Canvas.RIGHT, true);
        // Holding right must both build up speed and move the hero.
        Phone.waitFor(() -> hero.getVelocityX() >= 2 && hero.getPosX() > x);
        Phone.key(Canvas.RIGHT, false);
        Phone.key(Canvas.LEFT, true);
        Phone.waitFor(() -> hero.getVelocityX() < 0);
        Phone.key(Canvas.LEFT, false);
        Phone.key(Canvas.UP, true);
        // Rising while UP is held scrolls the level's view.
        Phone.waitFor(() -> Phone.level().getScrollY() > 0);
        Phone.key(Canvas.UP, false);
    }

    @Test
    public void upJumpsOnTheNextLandingWithTheFlash() throws Exception {
        Phone.newGame();
        Level level = Phone.level();
        Phone.key(Canvas.UP, true);
        // flashOffset is private, so it is read by reflection.
        Phone.waitFor(() -> (Integer) Phone.field(level, "flashOffset") > 0);
        Phone.key(Canvas.UP, false);
        // The flash is set mid-frame, before the hero is moved, so the rise is awaited.
        Phone.waitFor(() -> level.player.getPosY() < GameCanvas.height - 20);
    }

    @Test
    public void touchingAnItemCollectsIt() throws Exception {
        Phone.newGame();
        Level level = Phone.level();
        Sprite[] objects = (Sprite[]) Phone.field(level, "objects");
        Hero hero = level.player;
        // An item of slot 3 of the type-0 table, placed 50 px above the hero, goes straight into
        // the last object slot.
        Sprite item = new Sprite(ItemTable.typeIdsA[3], hero.getPosX(), hero.getPosY() - 50, 1, 0, 0, false);
        objects[objects.length - 1] = item;
        // A collected item leaves its slot null and adds its slot's value, here 250, to
        // Level.collected.
        Phone.waitFor(() -> objects[objects.length - 1] == null);
        assertTrue(Level.collected >= ItemTable.values[3]);
    }

    @Test
    public void reachingTheTargetPlaysTheNextLevel() throws Exception {
        Phone.newGame();
        // Reaching level 0's target completes the level on a following frame.
        Level.collected = LevelData.targets[0];
        Phone.waitFor(() -> screen.state == 14);
        // The new level index and the totals are already set while screen 14 shows.
        assertEquals(1, Level.levelIndex);
        assertTrue(Level.totalCollected >= LevelData.targets[0]);
        assertEquals(0, Level.collected);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> screen.state == 1 && screen.levelNum == 2);
        // Level 2 is of type 1: its own walls.
        assertEquals(113, ((int[]) Phone.field(Phone.level(), "topTileIds"))[0]);
    }

    @Test
    public void ballLevelsWalkCatchAndEndOnSprite23() throws Exception {
        Phone.newGame();
        // The pending jump is stored as 3, so level index 4 is loaded.
        Phone.playLevel(4);
        Level level = Phone.level();
        Hero hero = level.player;
        int x = hero.getPosX();
        Phone.key(Canvas.RIGHT, true);
        Phone.waitFor(() -> hero.getPosX() >= x + 10);
        Phone.key(Canvas.RIGHT, false);
        // On this level the hero moves in steps of 2 px, so the distance covered stays even.
        assertEquals(0, (hero.getPosX() - x) % 2);

        Sprite[] movers = (Sprite[]) Phone.field(level, "movers");
        int collected = Level.collected;
        // Moving the first mover onto the hero's row makes a catch that scores.
        movers[0].setPos(hero.getPosX(), GameCanvas.height - 30);
        Phone.waitFor(() -> Level.collected > collected);
        // A mover placed below the screen comes back above its bottom edge.
        movers[1].setPos(0, GameCanvas.height + 10);
        Phone.waitFor(() -> movers[1].getPosY() < GameCanvas.height);

        assertEquals(23, movers[movers.length - 1].getSpriteId());
        movers[movers.length - 1].setPos(hero.getPosX(), GameCanvas.height - 30);
        // Catching sprite 23 ends the level and moves on to index 5.
        Phone.waitFor(() -> screen.state == 14);
        assertEquals(5, Level.levelIndex);
    }

    @Test
    public void theLastLevelEndsTheGame() throws Exception {
        Phone.newGame();
        // Index 18 is the last level, so completing it shows the end screen and clears active;
        // FIRE then returns to the title.
        Phone.playLevel(18);
        Level.totalCollected = 1000;
        Level.levelComplete = true;
        Phone.waitFor(() -> screen.state == 15);
        assertFalse(GameCanvas.active);
        Phone.press(Canvas.FIRE);
        assertEquals(-1, screen.state);
    }

    @Test
    public void restartOnLevelOneStartsAFreshGame() throws Exception {
        Phone.newGame();
        Level first = Phone.level();
        Level.collected = 300;
        // -6 is sent as a soft key; the test expects it to open the pause menu, state 2.
        screen.keyPressed(-6);
        assertEquals(2, screen.state);
        // Entry 1 of the pause menu restarts; on level 1 play resumes at once with a new Level and
        // nothing collected.
        Phone.choose(1);
        assertEquals(1, screen.state);
        assertEquals(0, Level.collected);
        assertNotSame(first, Phone.level());
    }

    @Test
    public void restartOnALaterLevelPlaysThatLevelAgain() throws Exception {
        Phone.newGame();
        Phone.playLevel(2);
        // levelNum only changes on a play frame, so the test waits for it before restarting.
        Phone.waitFor(() -> screen.levelNum == 3);
        Level before = Phone.level();
        screen.keyPressed(-6);
        Phone.choose(1);
        // From levelNum 3 the restart stores pending index 1, so level index 2 is rebuilt behind
        // screen 14.
        Phone.waitFor(() -> screen.state == 14);
        assertEquals(2, Level.levelIndex);
        assertNotSame(before, Phone.level());
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> screen.levelNum == 3 && screen.state == 1);
    }

    @Test
    public void musicPlaysWhileSoundIsOnAndStopsWhenOff() throws Exception {
        Phone.newGame();
        screen.lastResetTime = 0L;
        Phone.waitFor(() -> Phone.musicState() == Player.STARTED);
        Phone.title();
        // Entry 1 of the title menu toggles sound; two picks restore it.
        Phone.choose(1);
        assertFalse(Settings.soundEnabled);
        assertTrue(Phone.musicState() < Player.STARTED);
        Phone.choose(1);
        assertTrue(Settings.soundEnabled);
        assertEquals(Player.STARTED, Phone.musicState());
    }

    @Test
    public void pauseStopsGameAndMusicAndResumeGoesOn() throws Exception {
        Phone.newGame();
        Level level = Phone.level();
        // pauseApp is expected to leave the pause menu showing and the music stopped.
        Mid.instance.pauseApp();
        assertEquals(2, screen.state);
        assertTrue(Phone.musicState() < Player.STARTED);
        int tick = SpriteRenderer.animTick;
        Thread.sleep(200);
        // 200 ms is four frame periods, so an unchanged tick shows the loop has stopped.
        assertEquals(tick, SpriteRenderer.animTick);

        Mid.instance.startApp();
        Phone.waitFor(() -> SpriteRenderer.animTick > tick);
        // Continue keeps the same Level object, so the game goes on where it was.
        Phone.choose(0);
        assertEquals(1, screen.state);
        assertSame(level, Phone.level());
        Phone.waitFor(() -> Phone.musicState() == Player.STARTED);
    }

    @Test
    public void bumperBouncesVibrateOnlyWhileVibrationIsOn() throws Exception {
        final int[] vibrations = { 0 };
        final Device device = DeviceFactory.getDevice();
        // The proxy counts vibrate calls and passes every call on to the emulator's device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, (proxy, method, args) -> {
            vibrations[0] += method.getName().equals("vibrate") ? 1 : 0;
            return method.invoke(device, args);
        }));
        try {
            Phone.title();
            Phone.choose(2);
            assertFalse(Settings.vibrateEnabled);
            bounce();
            assertEquals(0, vibrations[0]);
            Phone.choose(2);
            assertTrue(Settings.vibrateEnabled);
            bounce();
            assertEquals(1, vibrations[0]);
        } finally {
            // Restored even on failure, so later tests use the emulator's own device.
            DeviceFactory.setDevice(device);
        }
    }

    /**
     * Builds a separate Level(0), sets the hero rising at offset 5 with a single bumper 20 px to
     * his left, and expects one collision check to turn the offset to -5.
     */
    private static void bounce() throws Exception {
        Level level = new Level(0);
        Hero hero = level.player;
        hero.setVerticalOffset(5);
        Phone.noObjects(level)[0] = new Sprite(27, hero.getPosX() - 20, hero.getPosY() - 50, 0, 1, 94, false);
        level.checkCollisions();
        assertEquals(-5, hero.getVerticalOffset());
    }
}
