/*
 * Checks the play rules by calling checkCollisions, render and Hero methods directly instead of
 * through keys. Before each test the canvas is put back at its title menu, a fresh Level(0) is
 * built and its objects are emptied, so each test places only the sprites it needs in slot 0.
 * Later tests draw into off-screen images and read pixels to check sprite ids, anchors and clips.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that play rests on, run on a Level and a Hero of the test's own while the game waits at
 * its title menu.
 */
public class RulesTest {
    static GameScreen screen;
    Level level;
    Hero hero;
    Sprite[] objects;

    @BeforeClass
    public static void startPhone() {
        screen = Phone.start();
    }

    @Before
    public void freshLevel() throws Exception {
        // Clears any completion or pending jump left over from an earlier test.
        Phone.title();
        level = new Level(0);
        hero = level.player;
        objects = Phone.noObjects(level);
        // The fire flag is cleared because launchers react to it, and collected is zeroed for the
        // score checks.
        GameCanvas.keys[GameCanvas.keyFire] = false;
        Level.collected = 0;
    }

    /**
     * Always writes slot 0, replacing the previous sprite, at an offset from the hero's position
     * with a cooldown of 0.
     */
    private Sprite place(int id, int dx, int dy, int health, int type, boolean facingLeft) {
        return objects[0] = new Sprite(id, hero.getPosX() + dx, hero.getPosY() + dy, health, type, 0, facingLeft);
    }

    @Test
    public void itemsScoreTheirSlotAndTheDuckingPickupDucks() {
        place(ItemTable.typeIdsA[3], 0, -50, 1, 0, false);
        level.checkCollisions();
        // Slot 3 scores 250, the item is removed and the hero's speed level becomes 1.
        assertEquals(ItemTable.values[3], Level.collected);
        assertNull(objects[0]);
        assertEquals(1, hero.getSpeedLevel());

        // Level index 1 is a type-1 level, so its items come from typeIdsB.
        Level.levelIndex = 1;
        Level.collected = 0;
        place(ItemTable.typeIdsB[3], 0, -50, 1, 0, false);
        level.checkCollisions();
        assertEquals(ItemTable.values[3], Level.collected);

        place(21, 0, -50, 1, 0, false);
        level.checkCollisions();
        assertTrue(hero.getDucking());
        // The ducking pickup sets the offset to half of maxSpeed.
        assertEquals(hero.maxSpeed / 2, hero.getVerticalOffset());
    }

    @Test
    public void bumpersOnEitherWallTurnARisingHeroDown() {
        hero.setVerticalOffset(6);
        Sprite left = place(27, -20, -50, 0, 1, false);
        level.checkCollisions();
        assertEquals(-6, hero.getVerticalOffset());
        // A bumper turns +6 into -6 and then waits 20 frames; id 34, facing left, does the same
        // from the right.
        assertEquals(20, left.cooldown);

        hero.setVerticalOffset(4);
        place(34, 20, -50, 0, 1, true);
        level.checkCollisions();
        assertEquals(-4, hero.getVerticalOffset());
    }

    @Test
    public void launchersLaunchOnlyWhileFireIsHeld() {
        hero.setVerticalOffset(-3);
        Sprite launcher = place(29, -20, -30, -1, 1, false);
        level.checkCollisions();
        // Without fire held, a launcher leaves a falling hero alone.
        assertEquals(-3, hero.getVerticalOffset());

        GameCanvas.keys[GameCanvas.keyFire] = true;
        level.checkCollisions();
        assertEquals(hero.maxSpeed, hero.getVerticalOffset());
        // With fire held it sets the offset to maxSpeed and waits 10 frames.
        assertEquals(10, launcher.cooldown);
    }

    @Test
    public void stoppersStopAndTurnersTurnBack() {
        hero.setVerticalOffset(5);
        Sprite stopper = place(24, 0, -15, -2, 0, false);
        level.checkCollisions();
        assertEquals(0, hero.getVerticalOffset());
        // A stopper zeroes the offset and waits 50 frames.
        assertEquals(50, stopper.cooldown);

        hero.setVerticalOffset(7);
        place(23, 0, -50, -4, 0, false);
        level.checkCollisions();
        assertEquals(-7, hero.getVerticalOffset());
        level.checkCollisions();
        // A turner flips +7 to -7, and a second check while it still touches gives -6.
        assertEquals(-6, hero.getVerticalOffset());
    }

    @Test
    public void bonusPickupsCompleteAModeOneLevel() throws Exception {
        Graphics g = Phone.graphics();
        Level.levelComplete = true;
        level.render(g);
        // Completing level 0 moves to index 1, which is a mode-one level.
        assertEquals(1, Level.levelIndex);
        assertEquals(1, LevelData.levelModes[1]);
        hero = level.player;
        objects = Phone.noObjects(level);

        // Each pass fixes the hero at (88, 110) and hands him one bonus item; the level stays at
        // index 1 until the target count is reached.
        for (int i = 0; i < LevelData.targets[1]; i++) {
            level.render(g);
            assertEquals(1, Level.levelIndex);
            hero.setPos(88, 110);
            place(LevelData.bonusItemIds[1], 0, -50, 1, 0, false);
            level.checkCollisions();
        }
        level.render(g);
        // Two more renders move on to index 2.
        level.render(g);
        assertEquals(2, Level.levelIndex);
    }

    @Test
    public void completingALevelAdvancesAndTheLastEndsTheGame() {
        Graphics g = Phone.graphics();
        Level.totalCollected = 60;
        Level.collected = 40;
        Level.levelComplete = true;
        level.render(g);
        assertEquals(1, Level.levelIndex);
        // Completion adds collected to the total, 60 + 40 = 100, and clears collected.
        assertEquals(100, Level.totalCollected);
        assertEquals(0, Level.collected);
        assertEquals(14, screen.state);

        // Pending index 17 loads index 18, the last; completing it shows screen 15, clears active
        // and leaves the index at 18.
        GameCanvas.pendingLevelIndex = 17;
        GameCanvas.pendingLevel = true;
        level.render(g);
        assertEquals(18, Level.levelIndex);
        Level.levelComplete = true;
        level.render(g);
        assertEquals(15, screen.state);
        assertFalse(GameCanvas.active);
        assertEquals(18, Level.levelIndex);
    }

    @Test
    public void aLevelReachedFromABallLevelDrawsItsHeight() {
        Graphics g = Phone.graphics();
        // Index 4, reached by the jump, needs two renders after completion to reach 5.
        GameCanvas.pendingLevelIndex = 3;
        GameCanvas.pendingLevel = true;
        level.render(g);
        assertEquals(4, Level.levelIndex);
        Level.levelComplete = true;
        level.render(g);
        level.render(g);
        assertEquals(5, Level.levelIndex);
    }

    @Test
    public void heroSpeedStepsAfterHeldKeysAndStopsAtTheEdges() {
        Graphics g = Phone.graphics();
        hero.setMaxX(0, 0, 176);

        for (int i = 0; i < 5; i++) {
            hero.accelerateRight();
        }
        // Five presses to the right give a velocity of 4, the sixth gives 5, and any number more
        // stops at maxSpeed + 1.
        assertEquals(4, hero.getVelocityX());
        hero.accelerateRight();
        assertEquals(5, hero.getVelocityX());

        for (int i = 0; i < 200; i++) {
            hero.accelerateRight();
        }
        assertEquals(hero.maxSpeed + 1, hero.getVelocityX());

        hero.setPos(130, 110);
        hero.draw(g, 0, 0, level.getLevelHeight());
        // Drawn at x 130 while moving right, the hero is stopped and set back to 129; moving left
        // at x 40, he goes to 41.
        assertEquals(0, hero.getVelocityX());
        assertEquals(129, hero.getPosX());

        while (hero.getVelocityX() >= 0) {
            hero.accelerateLeft();
        }
        hero.setPos(40, 110);
        hero.draw(g, 0, 0, level.getLevelHeight());
        assertEquals(0, hero.getVelocityX());
        assertEquals(41, hero.getPosX());

        hero.duck();
        hero.accelerateRight();
        // After ducking, one press to the right gives a velocity of only 1.
        assertEquals(1, hero.getVelocityX());
    }

    @Test
    public void walkingHeroStepsTwoPixelsAndStaysInside() {
        hero.setMode(2);
        hero.setPos(140, 220);

        for (int i = 0; i < 20; i++) {
            hero.accelerateRight();
        }
        // From x 140, twenty presses to the right end at 152 and a hundred to the left end at 24.
        assertEquals(152, hero.getPosX());

        for (int i = 0; i < 100; i++) {
            hero.accelerateLeft();
        }
        assertEquals(24, hero.getPosX());
    }

    @Test
    public void spriteDataDrawsEveryIdTheCodeUses() {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        int[] screen = { 0, 0, 176, 220 };

        // Draws every sub-image, frame and animation id below these counts; the test fails if any
        // of them throws.
        for (int i = 0; i < 178; i++) {
            SpriteRenderer.drawSub(g, i, 0, 0, 20, screen, false);
        }
        for (int i = 0; i < 116; i++) {
            SpriteRenderer.drawFrame(g, i, 50, 50, false, screen);
        }
        for (int i = 0; i < 37; i++) {
            SpriteRenderer.drawAnim(g, i, 50, 50, 0, false, screen);
        }

        // Anim 3, the standing hero: a frame of sub 100, 24 by 40, hanging 40 px above his feet.
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        SpriteRenderer.drawAnim(g, 3, 100, 100, 0, false, screen);
        // Centred on x 100, the 24 px sprite covers 88 to 111; hanging 40 px above y 100, it
        // covers 60 to 99, so (87, 60) and (100, 100) stay black.
        assertEquals(0xFFE040, rgb(image, 88, 60));
        assertEquals(0xFFE040, rgb(image, 111, 99));
        assertEquals(0, rgb(image, 87, 60));
        assertEquals(0, rgb(image, 100, 100));
    }

    @Test
    public void anchorsPlaceAndCornerClipsCut() {
        assertEquals(-10, StreamUtils.anchorX(20, Graphics.HCENTER));
        // Centring 20 px gives -10, right alignment -20 and left alignment 0; for heights, VCENTER
        // halves 30 to -15 and BOTTOM gives -30.
        assertEquals(-20, StreamUtils.anchorX(20, Graphics.RIGHT | Graphics.TOP));
        assertEquals(0, StreamUtils.anchorX(20, Graphics.LEFT | Graphics.BOTTOM));
        assertEquals(-15, StreamUtils.anchorY(30, Graphics.VCENTER));
        assertEquals(-30, StreamUtils.anchorY(30, Graphics.BOTTOM | Graphics.HCENTER));
        assertEquals(0, StreamUtils.anchorY(30, 0));

        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        StreamUtils.setClip(g, new int[] { 10, 20, 50, 70 });
        // Corners (10, 20) and (50, 70) give a clip 40 wide and 50 high.
        assertEquals(40, g.getClipWidth());
        assertEquals(50, g.getClipHeight());

        // An icon is cut to its caller's clip: sub 9 is 30 by 12 in white.
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setClip(0, 0, 10, 10);
        TextRenderer.drawIcon(g, 9, 0, 0, 0);
        assertEquals(0xFFFFFF, rgb(image, 9, 9));
        // Sub 9 is 30 px wide, but the 10 by 10 clip stops it at x 9, so (10, 5) stays black.
        assertEquals(0, rgb(image, 10, 5));
    }

    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so the checks compare RGB only.
        return pixel[0] & 0xFFFFFF;
    }
}
