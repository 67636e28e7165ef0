/*
 * Keeps one in-level object's position, health, facing and behavior, and each draw call both
 * advances its counters and renders it. Behavior 0 draws still sub-images, with ids 57–64 placed
 * beside a base piece. Behavior 1 draws animations, walks sprite 24 back and forth across the
 * screen, and switches to the altSpriteId frame once its timer runs out. draw only reads touching,
 * so updateHit must run first for the hit overlay to match the player's current position.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite { 
    private int spriteId;
    /**
     * Frame drawn when not in normal mode; a nonzero value makes the sprite start in that mode.
     */
    private int altSpriteId;
    /**
     * Sub-image drawn over the sprite while touching: 168 when facing right, 169 when facing left.
     */
    private int hitFrame = 0;
    private boolean hidden = false;
    private boolean touching = false;
    public int cooldown = 0;
    private int posX;
    private int posY;
    /**
     * Starting y, which setPos leaves unchanged.
     */
    private int baseY = 0;
    private int health;
    /**
     * Behavior type: 0=decorative, 1=animated
     */
    private int behavior = 0;
    private boolean normalMode = true;
    private boolean facingLeft;
    /**
     * x used to walk sprite 24; posX takes walkX's value before each step, so it trails walkX by
     * one.
     */
    private int walkX = 60;
    /**
     * -1 = left, 1 = right
     */
    private int direction = 1;
    private int timer = 0;
    private int fallSpeed = 2;

    public final int getFallSpeed() {
        return fallSpeed;
    }

    public final void activate() {
        // For behavior 1 with an altSpriteId, this shows the normal animation for 20 draws before
        // draw switches back.
        normalMode = true;
        timer = 20;
    }

    public final boolean getTouching() {
        return touching;
    }

    public final void updateHit(int playerX, int playerY, int playerWidth) {
        // Facing right, touching needs playerX - playerWidth < posX + 50 and playerY strictly
        // between posY - 20 and posY + 100; e.g. posX 100, posY 50, width 10 and a player at (155,
        // 60) give 145 < 150, so touching. Facing left mirrors the x test.
        touching = !facingLeft && (playerX - playerWidth) < posX + 50 && playerY < posY + 100 && playerY > posY - 20
                || facingLeft && (playerX - playerWidth) > posX - 50 && playerY < posY + 100 && playerY > posY - 20;
        if (touching) {
            if (!facingLeft) {
                this.hitFrame = 168;
            }
            if (facingLeft) {
                this.hitFrame = 169;
            }
        }
    }

    public final int getSpriteId() {
        return spriteId;
    }

    public final void setSpriteId(int newSpriteId) {
        spriteId = newSpriteId;
    }

    public final boolean getFacingLeft() {
        return facingLeft;
    }

    public final boolean isAlive() {
        // Only health exactly 0 counts as dead.
        if (health == 0) {
            return false;
        }
        return true;
    }

    public final int getHealth() {
        return health;
    }

    public Sprite(int spriteId, int posX, int posY, int health, int behavior, int altSpriteId, boolean facingLeft) {
        this.spriteId = spriteId;
        this.posX = posX;
        this.posY = posY;
        this.baseY = posY;
        this.health = health;
        this.behavior = behavior;
        this.altSpriteId = altSpriteId;

        if (this.altSpriteId != 0) {
            this.normalMode = false;
        }

        this.facingLeft = facingLeft;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    public final int getBaseY() {
        return baseY;
    }

    public final void setPos(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void draw(Graphics gc, int offsetX, int offsetY, int levelIndex) {
        if (cooldown > 0) {
            cooldown--;
        }

        if (behavior == 1 && timer > 0) {
            timer--;
        }

        if (behavior == 1 && altSpriteId != 0 && normalMode && timer == 0) {
            normalMode = false;
        }

        if (behavior == 0) {
            if (spriteId == 57 || spriteId == 58 || spriteId == 59 || spriteId == 60 || spriteId == 61 || spriteId == 62 || spriteId == 63 || spriteId == 64) {
                // posX is reset here from offsetX and then drawn at posX + offsetX; e.g. offsetX
                // -10 facing left gives posX 40, drawn at x 30 and 25 px lower than the base
                // piece.
                SpriteRenderer.drawSub(gc, 65, offsetX + 20, offsetY + posY, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);

                if (facingLeft) {
                    posX = offsetX + 50;
                } else {
                    posX = offsetX + 110;
                }

                SpriteRenderer.drawSub(gc, spriteId, posX + offsetX, offsetY + posY + 25, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);
            } else {
                SpriteRenderer.drawSub(gc, spriteId, posX + offsetX, offsetY + posY, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);
            }
        }

        if (behavior == 1) {
            if (normalMode) {
                if (spriteId == 24) {
                    // Direction turns right below x 60, and turns left past 60 short of the wider
                    // of the screen width and 176; on a 176 px screen it turns back once x exceeds
                    // 116.
                    if (posX < 60) {
                        direction = 1;
                    }

                    if (posX > (GameCanvas.width > 176 ? GameCanvas.width : 176) - 60) {
                        direction = -1;
                    }

                    if (direction == 1) {
                        posX = walkX++;
                    } else {
                        posX = walkX--;
                    }
                    if (LevelData.levelTypes[levelIndex] == 0) {
                        try {
                            if (GameCanvas.width <= 176) {
                                SpriteRenderer.drawSub(gc, 65, offsetX + 20, offsetY + posY - 12, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);
                            } else {
                                SpriteRenderer.drawSub(gc, 176, offsetX + 20, offsetY + posY - 12, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);
                                SpriteRenderer.drawSub(gc, 175, GameCanvas.width - 20 - 70, offsetY + posY - 12, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);

                                // Middle tiles are 46 px apart starting at x 20; a 240 px screen
                                // fits (240 - 40) / 46 = 4, at 20, 66, 112 and 158.
                                int tileCount = (GameCanvas.width - 40) / 46;

                                for (int i = 0; i < tileCount; i++) {
                                    SpriteRenderer.drawSub(gc, 177, 20 + i * 46, offsetY + posY - 12, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    SpriteRenderer.drawAnim(gc, spriteId, posX + offsetX, posY + offsetY, 0, false, new int[] { 0, 0, GameCanvas.width, GameCanvas.height });
                } else {
                    SpriteRenderer.drawAnim(gc, spriteId, posX + offsetX, posY + offsetY, 0, false, new int[] { 0, 0, GameCanvas.width, GameCanvas.height });
                }
            } else {
                // Alternate mode draws the single altSpriteId frame instead of the animation.
                try {
                    if (altSpriteId != 0) {
                        SpriteRenderer.drawFrame(gc, altSpriteId, posX + offsetX, posY + offsetY, false, new int[] { 0, 0, GameCanvas.width, GameCanvas.height });
                    }
                } catch (Exception e) {
                }
            }

            try {
                // The overlay uses whichever hitFrame updateHit last set.
                if (touching) {
                    gc.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                    gc.setColor(0);

                    if (!facingLeft) {
                        SpriteRenderer.drawSub(gc, hitFrame, posX + offsetX - 15, posY + offsetY - 4, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);
                    }

                    if (facingLeft) {
                        SpriteRenderer.drawSub(gc, hitFrame, posX + offsetX - 15, posY + offsetY - 4, 20, new int[] { 0, 0, GameCanvas.width, GameCanvas.height }, false);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
