/*
 * Builds and runs one vertically scrolling level: wall rows are chosen at random, static Sprites
 * are laid out in the objects array, and for level types 2 and 3 a small set of falling movers
 * takes their place. The constructor and, for level types 0 and 1, the level-change branch of
 * render run the same sequence, loadLevelAssets then spawnObjects then spawnRowObjects, because
 * each step reads what the one before left: the row arrays and the next free slot in rand. Each
 * render call swaps in a pending or finished level, checks the target and draws the frame.
 * checkCollisions and checkCollectibles, which render does not call, turn player contact into
 * bounces and score. The static fields levelIndex, collected, totalCollected and levelComplete
 * hold the progress.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level
{
  /**
   * Must stay declared above topRowTiles and bottomRowTiles: their initializers read it, and field
   * initializers run in text order, so moving it below them would size both arrays from 0.
   */
  private int rowCount      = 80;
  /**
   * Length of objects; render and checkCollisions walk every slot each frame and skip the null
   * ones.
   */
  private int objectCapacity = 1500;
  /**
   * Vertical gap in pixels between the sprite-23 objects that spawnObjects lays out; with a level
   * height of 5322 that gives 5322 / 360 = 14 of them.
   */
  private int rowSpacing    = 360;
  /**
   * Length of movers; the level-change branch of render fills moverCount - 1 item movers plus one
   * sprite-23 mover in the last slot.
   */
  private int moverCount    = 6;
  /**
   * Selects the asset set, wall tile ids, HUD ids and background colour, and is 1 or 2: level
   * types 0 and 1 map to 1 and 2, and types 2 and 3 also map to 1 and 2 (type minus one).
   */
  private static int screenType = 0;
  public static int levelIndex;
  public static int totalCollected;
  /**
   * Four candidate tile ids for the left wall column; spawnRowObjects compares row tiles against
   * entries 2 and 3 to decide where sprites go.
   */
  private int[] topTileIds     = new int[4];
  private int[] bottomTileIds  = new int[4];
  /**
   * Chosen tile id per wall row, with row 0 at the bottom; before scrolling, row r is drawn with
   * its top at GameCanvas.height - (r + 1) * rowHeight - 20.
   */
  private int[] topRowTiles    = new int[rowCount];
  private int[] bottomRowTiles = new int[rowCount];
  /**
   * Only indexes 0 and 2 are assigned and drawn; render alternates the top and bottom ids on even
   * and odd strip tiles.
   */
  private int[] hudTopIds      = new int[3];
  private int[] hudBottomIds   = new int[3];
  /**
   * Set to 30 when a jump starts on screen type 1; each frame render raises the upper strip by it,
   * fills a bar of its height plus 5, then lowers it by one until it reaches 0.
   */
  private int flashOffset = 0;
  /**
   * Static level content; the spawn methods fill it from slot 0 upward with rand as the next free
   * index, and a picked-up item's slot is set to null.
   */
  private Sprite[] objects = new Sprite[objectCapacity];
  /**
   * Falling items for level types 2 and 3 only; they are created in render's level-change branch
   * and moved by render while the player is in state 0.
   */
  private Sprite[] movers  = new Sprite[moverCount];
  public Hero player;
  private int rowHeight   = 70;
  /**
   * margin is reassigned every frame in render, from marginAlt on screen type 1 or from marginHud
   * (48) on type 2, and shifts the right wall column left by that many pixels; columnWidth is
   * computed once from the starting value of 37.
   */
  private int margin      = 37;
  private int marginAlt   = 37;
  private int marginHud   = 37 + 11;
  private int scrollX;
  private int scrollY;
  /**
   * Minimum logical play width: wherever the code takes the larger of baseWidth and
   * GameCanvas.width, a 128-pixel screen still lays out as 176.
   */
  private int baseWidth   = 176;
  /**
   * Frames left before a ducking player stands again. It counts down only while the player ducks,
   * and the -1 set after standing stops the stand-up from repeating until a sprite-21 pickup sets
   * it back to 100.
   */
  private int cooldown    = 100;
  public static int collected    = 0;
  private int pickupCount = 0;
  /**
   * Set to 1 by requestJump and consumed only when render sees the player land near the ground.
   */
  private int jumpRequested = 0;
  private int airborne    = 0;
  /**
   * Frames between player.updateVertical calls: 5, 10 or 30 by screen width (at least 352, at
   * least 176, narrower), and 1000 after a sprite-21 pickup; jumpTimer counts down to 0 and is
   * refilled from it.
   */
  private int jumpInterval  = 10;
  private int  jumpTimer;
  /**
   * Holds both a random scratch value and the next free slot in objects. spawnObjects leaves it
   * past the slots it fills and spawnRowObjects continues from there, while checkCollisions writes
   * 0 to 2 into it only after spawning is over.
   */
  private int  rand     = 0;
  public static boolean levelComplete = false;
  private Random random  = new Random();
  /**
   * Sprite ids picked at random for movers; there are 19 entries, so an index is
   * Math.abs(random.nextInt()) % 19.
   */
  private int[] ballTileIds = new int[]{ 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50  };
  /**
   * Full-screen clip rectangle passed to most draw calls, sized from GameCanvas when the level is
   * constructed.
   */
  private int[] spriteBounds = new int[]{0, 0, GameCanvas.width, GameCanvas.height};
  private long  lastFrameTime = 0;
  /**
   * Start of the current label period; render resets it once it is more than 2500 ms old.
   */
  private long  messageTime   = 0;
  private byte[] cachedLabel = TextRenderer.encode("0");
  private byte[] labelA = TextRenderer.encode("1");
  private byte[] labelB = TextRenderer.encode("^");
  private byte[] labelC = TextRenderer.encode("0");
  /**
   * One third of the width between the two 37-pixel margins, with 176 as the minimum width: 240 px
   * gives (240 - 74) / 3 = 55, so movers spawn centred at 28, 83 and 138.
   */
  private int    columnWidth = ((GameCanvas.width > 176) ? ((GameCanvas.width - margin) - margin) : ((176 - margin) - margin)) / 3;

  public static void setScreenType(int type) { screenType = type; }
  public final int getWidth()      { return baseWidth > GameCanvas.width ? baseWidth : GameCanvas.width; }
  public final boolean isAirborne()  { return airborne != 0; }
  public final void requestJump()    { jumpRequested = 1; }
  public final void setScrollX(int x){ scrollX = x; }
  public final int  getScrollX()     { return scrollX; }
  public final void setScrollY(int y){ scrollY = y; }
  public final int  getScrollY()     { return scrollY; }
  /**
   * Scrollable height is all rows minus one screen and one row: 80 rows of 70 on a 208-pixel
   * screen give 5600 - 208 - 70 = 5322.
   */
  public final int  getLevelHeight() { return topRowTiles.length * rowHeight - GameCanvas.height - rowHeight; }

  /**
   * Drops the images for the solid and wall ids from the shared SpriteRenderer cache; the
   * constructor and render's level-change branch call it before new assets load.
   */
  private static void clearImages()
  {
    for (int i = 0; i < LevelData.solidIds.length; i++)
      SpriteRenderer.images[LevelData.solidIds[i]] = null;
    for (int i = 0; i < LevelData.wallIds.length; i++)
      SpriteRenderer.images[LevelData.wallIds[i]] = null;
  }

  /**
   * Loads images for the current screenType, then rebuilds both wall columns and the
   * width-dependent jump timing. It must run after screenType is set and before spawnObjects and
   * spawnRowObjects, which read the row arrays and getLevelHeight.
   */
  private void loadLevelAssets()
  {
    if (screenType == 1)
    {
      try
      {
        for (int i = 0; i < LevelData.softIds.length; i++)
        {
          SpriteRenderer.images[LevelData.softIds[i]] =
            Image.createImage("/" + LevelData.softIds[i] + ".png");
          // Requests a collection and pauses 20 ms between image loads; an interrupt is printed
          // and loading continues.
          try { System.gc(); Thread.sleep(20); }
          catch (InterruptedException ie) { ie.printStackTrace(); }
        }
      }
      catch (IOException ioe) { ioe.printStackTrace(); }
    }
    if (screenType == 2)
    {
      try
      {
        for (int i = 0; i < LevelData.wallIds.length; i++)
        {
          SpriteRenderer.images[LevelData.wallIds[i]] =
            Image.createImage("/" + LevelData.wallIds[i] + ".png");
          try { System.gc(); Thread.sleep(20); }
          catch (InterruptedException ie) { ie.printStackTrace(); }
        }
        // Pickup images load only on screens wider than 176.
        if (GameCanvas.width > 176)
        {
          for (int k = 0; k < LevelData.pickupIds.length; k++)
            SpriteRenderer.images[LevelData.pickupIds[k]] =
              Image.createImage("/" + LevelData.pickupIds[k] + ".png");
        }
      }
      catch (IOException ioe2) { ioe2.printStackTrace(); }
    }
    if (screenType == 1)
    {
      topTileIds    = new int[]{1, 2, 1, 2};
      bottomTileIds = new int[]{151, 152, 151, 152};
    }
    if (screenType == 2)
    {
      topTileIds    = new int[]{113, 112, 112, 113};
      bottomTileIds = new int[]{153, 154, 154, 153};
    }
    // From row 4 on, a column gets its index-3 tile whenever none of the rows checked behind it
    // has one, four rows back for the left column and three for the right. Otherwise rand / 5
    // turns 0 to 19 into an index from 0 to 3 with equal odds, so the index-3 tile appears at
    // least once in every five consecutive left rows and every four right rows.
    for (int r = 0; r < rowCount; r++)
    {
      rand = Math.abs(random.nextInt()) % 20;
      if (r > 3 && topRowTiles[r-1] != topTileIds[3]
             && topRowTiles[r-2] != topTileIds[3]
             && topRowTiles[r-2] != topTileIds[3]
             && topRowTiles[r-3] != topTileIds[3]
             && topRowTiles[r-4] != topTileIds[3])
        topRowTiles[r] = topTileIds[3];
      else
        topRowTiles[r] = topTileIds[rand / 5];
      rand = Math.abs(random.nextInt()) % 20;
      if (r > 3 && bottomRowTiles[r-1] != bottomTileIds[3]
             && bottomRowTiles[r-2] != bottomTileIds[3]
             && bottomRowTiles[r-2] != bottomTileIds[3]
             && bottomRowTiles[r-3] != bottomTileIds[3])
        bottomRowTiles[r] = bottomTileIds[3];
      else
        bottomRowTiles[r] = bottomTileIds[rand / 5];
    }
    // Jump timing by screen width: 352 px or more gives 5, 176 to 351 gives 10, narrower gives 30;
    // checkCollisions repeats the same table.
    if (GameCanvas.width >= 352)        { jumpInterval = 5;  jumpTimer = 5;  }
    else if (GameCanvas.width >= 176)   { jumpInterval = 10; jumpTimer = 10; }
    else                                { jumpInterval = 30; jumpTimer = 30; }
    hudTopIds[0]    = (screenType == 1) ? 66  : 109;
    hudBottomIds[0] = (screenType == 1) ? 171 : 172;
    hudTopIds[2]    = (screenType == 1) ? 67  : 110;
    hudBottomIds[2] = (screenType == 1) ? 174 : 173;
  }

  /**
   * Lays out the sprite-23 objects, then, for level types other than 2 and 3, the scoring items at
   * a fixed spacing and either the target top-up or the bonus items, and leaves rand at the first
   * unused slot.
   */
  private void spawnObjects()
  {
    // With a level height of 5322 this places 14 sprite-23 objects at the centre x, at y = height
    // - 360, height - 720 and so on upward, and rand ends at the last slot used.
    int numBalls = getLevelHeight() / rowSpacing;
    for (int i = 0; i < numBalls; i++)
    {
      objects[i] = new Sprite(23,
        (((GameCanvas.width > 176) ? GameCanvas.width : 176) / 2),
        -(i + 1) * rowSpacing + GameCanvas.height, -4, 0, 0, false);
      this.rand = i;
    }
    // Moves rand to the first free slot after them; if no sprite-23 object was placed, it is the
    // last random value left by loadLevelAssets plus one.
    this.rand++;
    if (LevelData.levelTypes[levelIndex] != 2 && LevelData.levelTypes[levelIndex] != 3)
    {
      int spacing;
      // Bigger targets pack items closer together: a target of 500000 gives 15 px, and with a
      // level height of 5322 on a 208-px screen, (5322 + 208) / 15 = 368 item turns.
      if (LevelData.targets[levelIndex] < 200000) spacing = 20;
      else if (LevelData.targets[levelIndex] < 600000) spacing = 15;
      else if (LevelData.targets[levelIndex] < 1130000) spacing = 9;
      else spacing = 7;
      int placed = 0;
      int itemsNeeded = (getLevelHeight() + GameCanvas.height) / spacing;
      // Item slots cycle from firstItemSlots to lastItemSlots, inclusive at both ends, and then
      // wrap.
      int itemIdx = LevelData.firstItemSlots[levelIndex];
      int itemStart = itemIdx;
      int itemEnd = LevelData.lastItemSlots[levelIndex];
      int spinCount = 0;
      int i;
      for (i = this.rand; i < this.rand + itemsNeeded; i++)
      {
        // Random x from 37 to width - 38, between the wall margins.
        int xPos = 37 + Math.abs(random.nextInt()) % (GameCanvas.width - 37 - 37);
        // Type 21 items appear only on every fifth turn of their slot. Items of the level's bonus
        // type (bonusItemIds) are skipped because mode 1 places those separately. A skipped turn
        // leaves objects[i] null.
        if (ItemTable.typeIdsA[itemIdx] == 21)
        {
          spinCount++;
          if (spinCount == 5)
          {
            spinCount = 0;
            if (LevelData.bonusItemIds[levelIndex] != ItemTable.typeIdsA[itemIdx])
              objects[i] = new Sprite(ItemTable.typeIdsA[itemIdx],
                xPos, GameCanvas.height / 2 - (i - this.rand) * spacing, 1, 0, 0, false);
          }
        }
        else
        {
          if (LevelData.levelTypes[levelIndex] == 0 && LevelData.bonusItemIds[levelIndex] != ItemTable.typeIdsA[itemIdx])
            objects[i] = new Sprite(ItemTable.typeIdsA[itemIdx],
              xPos, GameCanvas.height / 2 - (i - this.rand) * spacing, 1, 0, 0, false);
          if (LevelData.levelTypes[levelIndex] == 1 && LevelData.bonusItemIds[levelIndex] != ItemTable.typeIdsB[itemIdx])
            objects[i] = new Sprite(ItemTable.typeIdsB[itemIdx],
              xPos, GameCanvas.height / 2 - (i - this.rand) * spacing, 1, 0, 0, false);
        }
        // Mode 0 adds the value of every slot turn to placed, including turns that created no
        // object, and the top-up check below uses that total.
        if (LevelData.levelModes[levelIndex] == 0)
          placed += ItemTable.values[itemIdx];
        // Advances the slot and goes back to itemStart after itemEnd, so slots 4 to 6 run 4, 5, 6,
        // 4 and onward.
        if (itemIdx + 1 > itemEnd) itemIdx = itemStart;
        else itemIdx++;
      }
      this.rand = i;
      // Top up the remaining score target with items at the level's top
      if (LevelData.levelModes[levelIndex] == 0 && placed <= LevelData.targets[levelIndex])
      {
        // Each top-up item is worth the last slot's value, sits at x 0 at the level top and takes
        // the next slot; the loop stops once placed reaches the target.
        while (placed < LevelData.targets[levelIndex])
        {
          if (LevelData.levelTypes[levelIndex] == 0)
            objects[this.rand] = new Sprite(ItemTable.typeIdsA[LevelData.lastItemSlots[levelIndex]],
              0, GameCanvas.height - getLevelHeight(), 1, 0, 0, false);
          if (LevelData.levelTypes[levelIndex] == 1)
            objects[this.rand] = new Sprite(ItemTable.typeIdsB[LevelData.lastItemSlots[levelIndex]],
              0, GameCanvas.height - getLevelHeight(), 1, 0, 0, false);
          placed += ItemTable.values[LevelData.lastItemSlots[levelIndex]];
          this.rand++;
        }
      }
      if (LevelData.levelModes[levelIndex] == 1)
      {
        // Bonus items are spread evenly down from the level top, one per target point: a height of
        // 5322 and a target of 10 give one every 532 px.
        int bonusSpacing = getLevelHeight() / LevelData.targets[levelIndex];
        for (i = 0; i < LevelData.targets[levelIndex]; i++)
        {
          int bx = 37 + Math.abs(random.nextInt()) % (GameCanvas.width - 37 - 37);
          objects[this.rand] = new Sprite(LevelData.bonusItemIds[levelIndex],
            bx, GameCanvas.height - getLevelHeight() + i * bonusSpacing, 1, 0, 0, false);
          this.rand++;
        }
      }
    }
  }

  /**
   * Walks every wall row and places a few sprites per row from its tile ids, starting at slot
   * rand; it uses no randomness, so the same row layout yields the same sprite list.
   */
  private void spawnRowObjects()
  {
    boolean altLeft  = false;
    boolean altRight = false;
    for (int r = 0; r < rowCount; r++)
    {
      // Even rows above row 0 whose left tile is entry 2 get a left-wall sprite at x 20 or 35; on
      // screen type 1 altLeft switches between sprite 27 and sprite 24 from one such row to the
      // next.
      if (topRowTiles[r] == topTileIds[2] && r % 2 == 0 && r != 0)
      {
        if (screenType == 1)
        {
          if (altLeft)
            objects[rand] = new Sprite(27, 20,
              GameCanvas.height - (r + 1) * rowHeight + 33, 0, 1, 11 * 8 + 6, false);
          else
            objects[rand] = new Sprite(24, 35,
              GameCanvas.height - (r + 1) * rowHeight + 33, -2, 0, 0, false);
        }
        if (screenType == 2)
          objects[rand] = new Sprite(26, 20,
            GameCanvas.height - (r + 1) * rowHeight + 33, 0, 1, 11 * 8 + 3, false);
        if (!altLeft) altLeft = true; else altLeft = false;
        rand++;
      }
      // The right-wall counterpart, placed only when the left tile is not also entry 2; x is
      // measured back from the right edge (width - 20 or width - 52).
      if (bottomRowTiles[r] == bottomTileIds[2] && topRowTiles[r] != topTileIds[2]
          && r % 2 == 0 && r != 0)
      {
        if (screenType == 1)
        {
          if (altRight)
            objects[rand] = new Sprite(34,
              (baseWidth > GameCanvas.width) ? baseWidth - 20 : GameCanvas.width - 20,
              GameCanvas.height - (r + 1) * rowHeight + 33, 0, 1, 11 * 10 + 4, true);
          else
            objects[rand] = new Sprite(170,
              (baseWidth > GameCanvas.width) ? baseWidth - 52 : GameCanvas.width - 52,
              GameCanvas.height - (r + 1) * rowHeight + 33, -2, 0, 0, true);
        }
        if (screenType == 2)
          objects[rand] = new Sprite(33,
            (baseWidth > GameCanvas.width) ? baseWidth - 20 : GameCanvas.width - 20,
            GameCanvas.height - (r + 1) * rowHeight + 33, 0, 1, 11 * 10 + 1, true);
        if (!altRight) altRight = true; else altRight = false;
        rand++;
      }
      // Left rows with entry 3 get sprite 29 at x 45, on every such row for level type 0 and only
      // on even rows for type 1.
      if (topRowTiles[r] == topTileIds[3] && r != 0)
      {
        if (LevelData.levelTypes[levelIndex] == 0)
        {
          objects[rand] = new Sprite(29, 45,
            GameCanvas.height - (r + 1) * rowHeight + 33, -1, 1, 11 * 8 + 10, false);
          rand++;
        }
        if (LevelData.levelTypes[levelIndex] == 1 && r % 2 == 0)
        {
          objects[rand] = new Sprite(29, 45,
            GameCanvas.height - (r + 1) * rowHeight + 33, -1, 1, 11 * 8 + 10, false);
          rand++;
        }
      }
      // Right rows with entry 3 get sprite 35 at width - 45 for both level types.
      if (bottomRowTiles[r] == bottomTileIds[3] && r != 0)
      {
        if (LevelData.levelTypes[levelIndex] == 0)
        {
          objects[rand] = new Sprite(35,
            (baseWidth > GameCanvas.width) ? baseWidth - 45 : GameCanvas.width - 45,
            GameCanvas.height - (r + 1) * rowHeight + 33, -1, 1, 11 * 10 + 5, true);
          rand++;
        }
        if (LevelData.levelTypes[levelIndex] == 1)
        {
          objects[rand] = new Sprite(35,
            (baseWidth > GameCanvas.width) ? baseWidth - 45 : GameCanvas.width - 45,
            GameCanvas.height - (r + 1) * rowHeight + 33, -1, 1, 11 * 10 + 5, true);
          rand++;
        }
      }
      // Even rows with no entry-2 or entry-3 tile on either side get sprite 24 at x 60.
      if (topRowTiles[r]    != topTileIds[2]    && topRowTiles[r]    != topTileIds[3]
          && bottomRowTiles[r] != bottomTileIds[2] && bottomRowTiles[r] != bottomTileIds[3]
          && r % 2 == 0 && r != 0)
      {
        objects[rand] = new Sprite(24, 60,
          GameCanvas.height - (r + 1) * rowHeight + 33, -2, 1, 0, false);
        rand++;
      }
    }
  }

  /**
   * Sends a caught or fallen mover back to its base y at a new random x from 37 to width - 38
   * (using baseWidth on narrow screens), and gives it a new random item id unless it is the
   * sprite-23 mover, which keeps its id.
   */
  private void respawnMover(int moverIdx)
  {
    int spriteIdx = Math.abs(random.nextInt()) % ballTileIds.length;
    int posX = Math.abs(random.nextInt()) % (
      (GameCanvas.width > baseWidth - 1) ? GameCanvas.width - 74 : baseWidth - 74);
    int xPos = posX + 37;
    if (movers[moverIdx].getSpriteId() != 23)
      movers[moverIdx].setSpriteId(ballTileIds[spriteIdx]);
    movers[moverIdx].setPos(xPos, movers[moverIdx].getBaseY());
  }

  /**
   * Always starts at level 0 and derives screenType from that level's type, then runs the load and
   * spawn sequence in the order the later steps need; the player starts at the screen centre.
   */
  public Level(final int n)
  {
    clearImages();
    lastFrameTime = System.currentTimeMillis();
    levelIndex  = 0;
    screenType  = LevelData.levelTypes[levelIndex] + 1;
    loadLevelAssets();
    spawnObjects();
    spawnRowObjects();
    player = new Hero(3, GameCanvas.width / 2, GameCanvas.height / 2);
  }

  /**
   * Draws one frame and drives the level flow: a pending or completed level is swapped in first,
   * then the target is checked, the scene is drawn back to front and the frame timers advance. A
   * target reached here sets levelComplete, and the next call handles it.
   */
  public final void render(final Graphics g)
  {
    lastFrameTime = System.currentTimeMillis();
    margin = (screenType == 1) ? marginAlt : marginHud;
    if (!GameCanvas.active) GameCanvas.active = true;
    // GameCanvas.pendingLevel replaces levelIndex with pendingLevelIndex before the advance below,
    // so the level after the pending one is loaded.
    if (levelComplete || GameCanvas.pendingLevel)
    {
      levelComplete = false;
      clearImages();
      if (GameCanvas.pendingLevel)
      {
        levelIndex = GameCanvas.pendingLevelIndex;
        GameCanvas.pendingLevel = false;
      }
      scrollY = 0;
      scrollX = 0;
      player.setPos(GameCanvas.width / 2, GameCanvas.height / 2);
      // Advance to the next level, or show the final screen after the last one
      if (levelIndex + 1 < LevelData.levelCount - 1)
      {
        // With levelCount 20, finishing levels 0 to 17 loads the next one, and finishing level 18
        // shows screen 15 instead.
        totalCollected += collected;
        // Screen 14 is shown with the index of the level just finished.
        GameCanvas.pendingLevelIndex = levelIndex;
        GameCanvas.setScreen(14);
        levelIndex = levelIndex + 1;
        GameCanvas.active = true;
        player.setMode(1);
        player.setVerticalOffset(0);
        player.stopVelocity(0);
        player.stepInterval = 5;
        // The old Hero is reset and then replaced by a new one at the screen centre whose maxSpeed
        // starts at its baseSpeed.
        player = null;
        player = new Hero(3, GameCanvas.width / 2, GameCanvas.height / 2);
        player.maxSpeed = player.baseSpeed;
        collected   = 0;
        pickupCount = 0;
        // All slots are cleared; spawnObjects then refills from slot 0 and sets rand again.
        for (int i = 0; i < objectCapacity; i++) objects[i] = null;
        switch (LevelData.levelTypes[levelIndex])
        {
          default:
            break;
          case 0:
            screenType = 1;
            loadLevelAssets();
            spawnObjects();
            spawnRowObjects();
            break;
          case 1:
            screenType = 2;
            loadLevelAssets();
            spawnObjects();
            spawnRowObjects();
            break;
          case 2:
          case 3:
            // Types 2 and 3 place no wall objects: the player starts at the bottom in mode 2 and
            // the movers take the place of objects.
            screenType = LevelData.levelTypes[levelIndex] - 1;
            player.setMode(2);
            player.setVerticalOffset(0);
            player.stopVelocity(0);
            player.setPos(GameCanvas.width / 2, GameCanvas.height);
            player.stepInterval = 2;
            player.setState(0);
            player.maxSpeed     = 3;
            player.stepInterval = 2;
            // Creates moverCount - 1 movers with random item ids, each in a random one of three
            // columns and 70 px above the one before, starting at y 0; the last mover is sprite 23
            // at a random x and y -6.
            for (int j = 0; j < moverCount - 1; j++)
            {
              int idx = Math.abs(random.nextInt()) % ballTileIds.length;
              int col = Math.abs(random.nextInt()) % 3 + 1;
              movers[j] = new Sprite(ballTileIds[idx],
                col * columnWidth - columnWidth / 2, 0 - j * 70, 2, 0, 0, false);
            }
            int xPos = Math.abs(random.nextInt())
                       % (GameCanvas.width - 74);
            movers[movers.length - 1] = new Sprite(23,
              xPos + 37, 0 - movers.length, -4, 0, 0, false);
            loadLevelAssets();
            break;
        }
      }
      else
      {
        GameCanvas.setScreen(15);
        GameCanvas.active = false;
        // The level's images are cleared and none are loaded again, so this frame draws nothing.
        return;
      }
    }
    // Mode 0 compares the score and mode 1 the bonus pickups against the target; other modes never
    // set levelComplete here.
    switch (LevelData.levelModes[levelIndex])
    {
      default: break;
      case 0:
        if (collected >= LevelData.targets[levelIndex])
          levelComplete = true;
        break;
      case 1:
        if (pickupCount >= LevelData.targets[levelIndex])
          levelComplete = true;
        break;
    }
    lastFrameTime = System.currentTimeMillis();
    if (screenType == 1)
    {
      g.setColor(14179153);
      g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }
    else
    {
      g.setColor(6720640);
      g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }
    // Strip tiles are 148 px wide on screen type 1 and 111 on type 2; wide screens draw width /
    // tile + 1 of them, so a 240-px screen on type 1 draws 2, at x 30 and 178 before scrolling.
    int hudTileW = (screenType == 1) ? 148 : 111;
    int hudTiles = GameCanvas.width / hudTileW;
    // Any exception while the strips are drawn is dropped, so the rest of the frame still draws.
    try
    {
      if (GameCanvas.width > 176)
      {
        for (int i = 0; i <= hudTiles; i++)
        {
          SpriteRenderer.drawSub(g,
            (i % 2 == 0) ? hudTopIds[0] : hudBottomIds[0],
            scrollX + i * hudTileW + 30, scrollY + GameCanvas.height - 98,
            20, spriteBounds, false);
          SpriteRenderer.drawSub(g,
            (i % 2 == 0) ? hudTopIds[2] : hudBottomIds[2],
            scrollX + i * hudTileW + 30,
            scrollY + GameCanvas.height - 98 - ((screenType == 1) ? 220 : 188) - flashOffset,
            20, spriteBounds, false);
        }
      }
      else
      {
        SpriteRenderer.drawSub(g, hudTopIds[0],
          scrollX + 30, scrollY + GameCanvas.height - 98, 20, spriteBounds, false);
        SpriteRenderer.drawSub(g, hudTopIds[2],
          scrollX + 30, scrollY + GameCanvas.height - 98 - ((screenType == 1) ? 220 : 188) - flashOffset,
          20, spriteBounds, false);
      }
    }
    catch (Exception e) { }
    // The flash bar is at least 176 px wide and covers flashOffset + 5 rows just above the lower
    // strip.
    if (flashOffset > 0)
    {
      g.setColor(12483672);
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      g.fillRect(scrollX,
        scrollY + GameCanvas.height - 97 - flashOffset - 5,
        (GameCanvas.width < 176) ? 176 : GameCanvas.width, flashOffset + 5);
      flashOffset--;
    }
    lastFrameTime = System.currentTimeMillis();
    // Only rows near the view are drawn: at scrollY 700 on a 208-px screen, lo = 10 - 1 = 9 and hi
    // = 10 + 2 + 2 = 14, which gives rows 9 to 13.
    int lo = (scrollY / rowHeight > 0) ? scrollY / rowHeight - 1 : 0;
    int hi = (scrollY / rowHeight + GameCanvas.height / rowHeight + 2 < topRowTiles.length)
             ? scrollY / rowHeight + GameCanvas.height / rowHeight + 2 : topRowTiles.length;
    for (int r = lo; r < hi; r++)
    {
      SpriteRenderer.drawSub(g, topRowTiles[r],
        scrollX, scrollY + GameCanvas.height - (r + 1) * rowHeight - 20,
        20, spriteBounds, false);
      SpriteRenderer.drawSub(g, bottomRowTiles[r],
        scrollX + ((baseWidth > GameCanvas.width) ? baseWidth : GameCanvas.width) - margin,
        scrollY + GameCanvas.height - (r + 1) * rowHeight - 20,
        20, spriteBounds, false);
    }
    lastFrameTime = System.currentTimeMillis();
    // An object is drawn only when posY + scrollY lies between -50 and height + 50, that is,
    // within 50 px of the screen.
    for (int k = 0; k < objectCapacity; k++)
    {
      if (objects[k] != null
          && scrollY < -1 * objects[k].getPosY() + GameCanvas.height + 50
          && scrollY > -1 * objects[k].getPosY() - 50)
      {
        objects[k].draw(g, scrollX, scrollY, levelIndex);
      }
    }
    lastFrameTime = System.currentTimeMillis();
    // The floor is drawn only while scrollY is below one screen height; its middle tile count is
    // (width - 128) / 46 + 1, which is 2 at 176 px.
    if (scrollY < GameCanvas.height && screenType == 1)
    {
      SpriteRenderer.drawImage(g, 22, scrollX,
        scrollY + GameCanvas.height - 50, 0,
        new int[]{0, 0, GameCanvas.width, GameCanvas.height});
      int floorTiles = (((baseWidth > GameCanvas.width) ? baseWidth : GameCanvas.width)
                       - 65 - 63) / 46 + 1;
      for (int i = 0; i < floorTiles; i++)
        SpriteRenderer.drawImage(g, 21,
          scrollX + 61 + i * 46,
          scrollY + GameCanvas.height - 50, 0, spriteBounds);
      SpriteRenderer.drawImage(g, 23,
        scrollX + ((baseWidth > GameCanvas.width) ? baseWidth : GameCanvas.width) - 70,
        scrollY + GameCanvas.height - 50, 0,
        new int[]{0, 0, GameCanvas.width, GameCanvas.height});
    }
    if (scrollY < GameCanvas.height && screenType == 2)
    {
      SpriteRenderer.drawImage(g, 25, scrollX,
        scrollY + GameCanvas.height - 33, 0,
        new int[]{0, 0, GameCanvas.width, GameCanvas.height});
      int floorTiles = (((baseWidth > GameCanvas.width) ? baseWidth : GameCanvas.width)
                       - 65 - 63) / 46 + 1;
      for (int i = 0; i < floorTiles; i++)
        SpriteRenderer.drawImage(g, 24,
          scrollX + 60 + i * 56,
          scrollY + GameCanvas.height - 33, 0, spriteBounds);
      SpriteRenderer.drawImage(g, 26,
        scrollX + ((baseWidth > GameCanvas.width) ? baseWidth : GameCanvas.width) - 70,
        scrollY + GameCanvas.height - 33, 0,
        new int[]{0, 0, GameCanvas.width, GameCanvas.height});
    }
    lastFrameTime = System.currentTimeMillis();
    SpriteRenderer.drawAnim(g, 0, player.getPosX() + scrollX,
      scrollY + GameCanvas.height - 2, 0, false, spriteBounds);
    // The landing check runs only outside state 0; the player must be within 20 px of the view
    // bottom with a negative vertical offset.
    if (player.getState() != 0)
    {
      // Landing near the ground: jump again if requested, otherwise stop falling
      if (player.getPosY() + 150 > scrollY + GameCanvas.height
          && player.getVerticalOffset() < 0
          && player.getPosY() + 20 > scrollY + GameCanvas.height)
      {
        // A queued jump launches at maxSpeed and clears the request; on screen type 1 it also
        // starts a 30-frame flash.
        if (jumpRequested == 1)
        {
          SpriteRenderer.drawAnim(g, 1, player.getPosX() + scrollX,
            scrollY + GameCanvas.height - 2, 0, false, spriteBounds);
          airborne = 0;
          jumpRequested = 0;
          player.setVerticalOffset(player.maxSpeed);
          player.setSpeedLevel(0);
          if (screenType == 1) flashOffset = 30;
        }
        else
        {
          player.setVerticalOffset(1);
          player.setSpeedLevel(0);
        }
      }
      airborne = 1;
    }
    else if (player.getState() != 0)
    {
      SpriteRenderer.drawAnim(g, 1, player.getPosX() + scrollX,
        scrollY + GameCanvas.height, 0, false, spriteBounds);
    }
    // Screens wider than 128 px show full numbers; narrower ones show mode-0 scores in thousands,
    // so 12500 of 500000 reads 12k/500k.
    if (GameCanvas.width > 128)
    {
      if (LevelData.levelModes[levelIndex] == 0)
      {
        TextRenderer.drawText(g,
          TextRenderer.encode(collected + "/" + LevelData.targets[levelIndex]),
          GameCanvas.width - 120, 0, 0);
      }
      else if (LevelData.levelModes[levelIndex] == 1)
      {
        SpriteRenderer.drawSub(g, LevelData.bonusItemIds[levelIndex],
          GameCanvas.width - 60, 0, 20, spriteBounds, false);
        TextRenderer.drawText(g,
          TextRenderer.encode(pickupCount + "/" + LevelData.targets[levelIndex]),
          GameCanvas.width - ((levelIndex == 18) ? 25 : 40), 0, 0);
      }
      else if (LevelData.levelModes[levelIndex] == 2 || LevelData.levelModes[levelIndex] == 3)
      {
        TextRenderer.drawText(g,
          TextRenderer.encode(String.valueOf(collected)),
          GameCanvas.width - 40, 0, 0);
      }
    }
    else
    {
      if (LevelData.levelModes[levelIndex] == 0)
      {
        TextRenderer.drawText(g,
          TextRenderer.encode(collected / 1000 + "k/"
            + LevelData.targets[levelIndex] / 1000 + "k"),
          GameCanvas.width - 73, 0, 0);
      }
      else if (LevelData.levelModes[levelIndex] == 1)
      {
        SpriteRenderer.drawSub(g, LevelData.bonusItemIds[levelIndex],
          GameCanvas.width - 60, 0, 20, spriteBounds, false);
        TextRenderer.drawText(g,
          TextRenderer.encode(pickupCount + "/" + LevelData.targets[levelIndex]),
          GameCanvas.width - ((levelIndex == 18) ? 25 : 40), 0, 0);
      }
      else if (LevelData.levelModes[levelIndex] == 2 || LevelData.levelModes[levelIndex] == 3)
      {
        TextRenderer.drawText(g,
          TextRenderer.encode(String.valueOf(collected)),
          GameCanvas.width - 40, 0, 0);
      }
    }
    if (LevelData.levelTypes[levelIndex] == 0 || LevelData.levelTypes[levelIndex] == 1)
    {
      TextRenderer.drawText(g, labelA, 0, 0, 0);
      TextRenderer.drawText(g, labelB, 0, 0, 0);
      // Shows the height climbed, height - posY - 20, once it is positive: posY -300 on a 208-px
      // screen gives 488. Mode-1 levels with a target of 1 show levelHeight - height + posY
      // instead, which is 4814 for a level height of 5322.
      if (-1 * (player.getPosY() - GameCanvas.height) - 20 > 0)
      {
        if (LevelData.levelModes[levelIndex] == 1 && LevelData.targets[levelIndex] == 1)
        {
          // The label is rebuilt only more than 2000 ms after messageTime, which resets every 2500
          // ms. Until then it keeps its last text, which starts as "0".
          if (System.currentTimeMillis() - messageTime > 2000)
            cachedLabel = TextRenderer.encode(
              String.valueOf(-1 * (GameCanvas.height - getLevelHeight() - player.getPosY())));
          TextRenderer.drawText(g, cachedLabel, 10, 0, 0);
        }
        else
        {
          if (System.currentTimeMillis() - messageTime > 2000)
            cachedLabel = TextRenderer.encode(
              String.valueOf(-1 * (player.getPosY() - GameCanvas.height) - 20));
          TextRenderer.drawText(g, cachedLabel, 10, 0, 0);
        }
      }
      else if (LevelData.levelModes[levelIndex] == 1 && LevelData.targets[levelIndex] == 1)
      {
        // Before the player has climbed, those target-1 levels show the full levelHeight - height,
        // and the others show the fixed labelC.
        if (System.currentTimeMillis() - messageTime > 2000)
          cachedLabel = TextRenderer.encode(
            String.valueOf(getLevelHeight() - GameCanvas.height));
        TextRenderer.drawText(g, cachedLabel, 10, 0, 0);
      }
      else
      {
        TextRenderer.drawText(g, labelC, 10, 0, 0);
      }
    }
    if (System.currentTimeMillis() - messageTime > 2500)
      messageTime = System.currentTimeMillis();
    lastFrameTime = System.currentTimeMillis();
    // While the player ducks, cooldown counts 100 frames down; at 0 the player stands, the jump
    // timing goes back to 10 frames and cooldown becomes -1, so this runs once.
    if (cooldown > 0 && player.getDucking()) cooldown--;
    if (cooldown == 0 && player.getDucking())
    {
      player.stand();
      jumpInterval = 10;
      jumpTimer = 10;
      cooldown = -1;
    }
    // player.updateVertical runs once every jumpInterval frames, every 10th frame at the default
    // of 10.
    jumpTimer--;
    if (jumpTimer == 0)
    {
      jumpTimer = jumpInterval;
      player.updateVertical();
    }
    lastFrameTime = System.currentTimeMillis();
    // Movers fall only in state 0, each by its own fall speed per frame.
    if (player.getState() == 0)
    {
      for (int m = 0; m < moverCount; m++)
      {
        movers[m].setPos(movers[m].getPosX(), movers[m].getPosY() + movers[m].getFallSpeed());
        movers[m].draw(g, scrollX, scrollY, levelIndex);
      }
    }
    lastFrameTime = System.currentTimeMillis();
    player.draw(g, scrollX, scrollY, getLevelHeight());
    lastFrameTime = System.currentTimeMillis();
    // Icon 9 is drawn in the bottom-right 40 x 15 corner, clipped to that corner.
    g.setClip(GameCanvas.width - 40, GameCanvas.height - 15, 40, 15);
    g.setColor(0);
    TextRenderer.drawIcon(g, 9,
      GameCanvas.width - 35, GameCanvas.height - 15, 0);
    lastFrameTime = System.currentTimeMillis();
  }

  /**
   * Catches movers inside the player's band: within 30 px of the player's x and between 40 and 5
   * px above the screen bottom. A caught sprite-23 mover completes the level, and each catch adds
   * the value of the last ItemTable slot whose id matches for level type 0 or 1, or of slot 0 when
   * none matches, before respawning the mover. Movers below the screen respawn without scoring.
   */
  public final void checkCollectibles()
  {
    for (int m = 0; m < moverCount; m++)
    {
      if (movers[m] != null
          && movers[m].getPosX() > player.getPosX() - 30
          && movers[m].getPosX() < player.getPosX() + 30
          && movers[m].getPosY() > GameCanvas.height - 40
          && movers[m].getPosY() < GameCanvas.height - 5)
      {
        if (movers[m].getSpriteId() == 23)
          levelComplete = true;
        int itemIndex = 0;
        for (int j = 0; j < ItemTable.typeIdsA.length; j++)
        {
          if (LevelData.levelTypes[levelIndex] == 0
              && movers[m].getSpriteId() == ItemTable.typeIdsA[j])
            itemIndex = j;
          if (LevelData.levelTypes[levelIndex] == 1
              && movers[m].getSpriteId() == ItemTable.typeIdsB[j])
            itemIndex = j;
        }
        collected += ItemTable.values[itemIndex];
        respawnMover(m);
      }
      if (movers[m].getPosY() > GameCanvas.height)
        respawnMover(m);
    }
  }

  /**
   * Applies each live object's contact effect to the player and picks the effect by the object's
   * getHealth() value: -4, positive, 0 facing either way, -1 or -2. A picked-up item is set to
   * null at once, so the later checks on the same slot skip it.
   */
  public final void checkCollisions()
  {
    for (int k = 0; k < objectCapacity; k++)
    {
      if (objects[k] != null)
      {
        // On a -4 object the player bounces: a positive vertical offset flips sign (a ducking
        // player stands first), any other offset rises by one, and the jump timing resets by
        // screen width.
        if (objects[k].getHealth() == -4
            && player.getPosX() < objects[k].getPosX() + 30
            && player.getPosX() > objects[k].getPosX() - 20
            && player.getPosY() < objects[k].getPosY() + 50 + 15
            && player.getPosY() > objects[k].getPosY() + 50 - 15)
        {
          if (player.getVerticalOffset() > 0)
          {
            if (player.getDucking()) player.stand();
            player.setVerticalOffset(-1 * player.getVerticalOffset());
          }
          else
          {
            player.setVerticalOffset(player.getVerticalOffset() + 1);
          }
          if (GameCanvas.width >= 352)      { jumpInterval = 5;  jumpTimer = 5;  }
          else if (GameCanvas.width >= 176) { jumpInterval = 10; jumpTimer = 10; }
          else                              { jumpInterval = 30; jumpTimer = 30; }
        }
        if (objects[k].getHealth() > 0
            && player.getPosX() < objects[k].getPosX() + 40
            && player.getPosX() > objects[k].getPosX() - 20
            && player.getPosY() < objects[k].getPosY() + 50 + 15
            && player.getPosY() > objects[k].getPosY() + 50 - 15
            && objects[k].isAlive())
        {
          // Sprite 21 holds vertical updates for 1000 frames, sets the duck cooldown to 100, sets
          // the vertical offset to half of maxSpeed and makes the player duck.
          if (objects[k].getSpriteId() == 21)
          {
            jumpInterval = 1000;
            jumpTimer = 1000;
            cooldown = 100;
            player.setVerticalOffset(player.maxSpeed / 2);
            player.duck();
          }
          // Same value lookup as in checkCollectibles: the last matching slot, or slot 0 when none
          // matches.
          int itemIndex = 0;
          for (int j = 0; j < ItemTable.typeIdsA.length; j++)
          {
            if (LevelData.levelTypes[levelIndex] == 0
                && objects[k].getSpriteId() == ItemTable.typeIdsA[j])
              itemIndex = j;
            if (LevelData.levelTypes[levelIndex] == 1
                && objects[k].getSpriteId() == ItemTable.typeIdsB[j])
              itemIndex = j;
          }
          collected += ItemTable.values[itemIndex];
          if (LevelData.levelModes[levelIndex] == 1
              && objects[k].getSpriteId() == LevelData.bonusItemIds[levelIndex])
            pickupCount++;
          // Emptying the slot keeps render and later checks off it, and each pickup raises the
          // player's speed level by one.
          objects[k] = null;
          player.setSpeedLevel(player.getSpeedLevel() + 1);
          if (!player.getDucking()) player.updateVertical();
        }
        if (!player.getDucking())
        {
          // Bounce off a bumper on the left wall and get pushed right
          if (objects[k] != null && objects[k].cooldown == 0
              && objects[k].getHealth() == 0 && !objects[k].getFacingLeft()
              && player.getPosX() + scrollX < objects[k].getPosX() + 35
              && player.getPosY() < objects[k].getPosY() + 50 + 5
              && player.getPosY() > objects[k].getPosY() + 50 - 5
              && player.getVerticalOffset() > 0
              && objects[k].getHealth() == 0)
          {
            SoundPlayer.vibrate();
            player.setVerticalOffset(-1 * player.getVerticalOffset());
            // The push is random: rand 0 adds none, 1 gives 11 accelerateRight steps and 2 gives
            // 33; the object then gets cooldown 20, and sprites 24 and 30 also put the player in
            // state 2.
            rand = Math.abs(random.nextInt()) % 3;
            if (rand == 1)
            {
              for (int t = 11; t > 0; t--) player.accelerateRight();
            }
            else if (rand == 2)
            {
              for (int t = 33; t > 0; t--) player.accelerateRight();
            }
            objects[k].activate();
            objects[k].cooldown = 20;
            if (objects[k].getSpriteId() == 24 || objects[k].getSpriteId() == 30)
              player.setState(2);
          }
          // Bounce off a bumper on the right wall and get pushed left
          if (objects[k] != null && objects[k].cooldown == 0
              && objects[k].getHealth() == 0 && objects[k].getFacingLeft()
              && player.getPosX() - scrollX > objects[k].getPosX() - 35
              && player.getPosY() < objects[k].getPosY() + 50 + 5
              && player.getPosY() > objects[k].getPosY() + 50 - 5
              && player.getVerticalOffset() > 0)
          {
            SoundPlayer.vibrate();
            player.setVerticalOffset(-1 * player.getVerticalOffset());
            // Mirrors the left bumper with 0, 12 or 36 accelerateLeft steps; here sprites 170 and
            // 31 put the player in state 2.
            rand = Math.abs(random.nextInt()) % 3;
            if (rand == 1)
            {
              for (int t = 12; t > 0; t--) player.accelerateLeft();
            }
            else if (rand == 2)
            {
              for (int t = 36; t > 0; t--) player.accelerateLeft();
            }
            objects[k].activate();
            objects[k].cooldown = 20;
            if (objects[k].getSpriteId() == 170 || objects[k].getSpriteId() == 31)
              player.setState(2);
          }
          // A -1 object first updates its touch state from the player's position; while it is
          // touched and the fire key is held, the player launches at maxSpeed and the object waits
          // out a cooldown of 10.
          if (objects[k] != null && objects[k].getHealth() == -1)
            objects[k].updateHit(player.getPosX(), player.getPosY(), scrollX);
          if (objects[k] != null && objects[k].cooldown == 0
              && objects[k].getHealth() == -1 && objects[k].getTouching()
              && GameCanvas.keys[GameCanvas.keyFire]
              && player.getPosX() + scrollX < objects[k].getPosX() + 30
              && !objects[k].getFacingLeft()
              && player.getPosY() < objects[k].getPosY() + 50
              && player.getPosY() > objects[k].getPosY() + 20)
          {
            player.setVerticalOffset(player.maxSpeed);
            objects[k].cooldown = 10;
            objects[k].activate();
          }
          if (objects[k] != null && objects[k].cooldown == 0
              && objects[k].getHealth() == -1 && objects[k].getTouching()
              && GameCanvas.keys[GameCanvas.keyFire]
              && objects[k].getFacingLeft()
              && player.getPosX() - scrollX > objects[k].getPosX() - 30
              && player.getPosY() < objects[k].getPosY() + 50
              && player.getPosY() > objects[k].getPosY() + 20)
          {
            player.setVerticalOffset(player.maxSpeed);
            objects[k].cooldown = 10;
            objects[k].activate();
          }
          // A -2 object stops the player's vertical motion when the player is within 20 px across,
          // with posY from the object's y to y + 30 and action timer 0, and then ignores contact
          // for a cooldown of 50.
          if (objects[k] != null && objects[k].cooldown == 0
              && objects[k].getHealth() == -2
              && player.getPosX() < objects[k].getPosX() + 20
              && player.getPosX() > objects[k].getPosX() - 20
              && player.getPosY() < objects[k].getPosY() + 30
              && player.getPosY() > objects[k].getPosY()
              && player.getActionTimer() == 0)
          {
            SoundPlayer.vibrate();
            player.setVerticalOffset(0);
            objects[k].cooldown = 50;
          }
        }
      }
    }
  }
}
