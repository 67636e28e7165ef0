/*
 * Holds the hero's position, horizontal velocity, vertical offset and animation id. Held keys call
 * accelerateLeft or accelerateRight: in mode 1 these change velocity by one step per several held
 * frames, and in mode 2 they shift posX directly by 2 px. draw is also the per-frame update. It
 * counts down the action timer, picks an animation from speedLevel and the vertical direction,
 * applies the vertical offset against a landing floor, stops horizontal motion at 0 and maxX, then
 * draws. setMaxX must supply the level width for the right-edge stop to work.
 */
import javax.microedition.lcdui.Graphics;

public final class Hero {

    /**
     * Animation id drawn for the hero.
     */
    private int state;
    private int posX;
    private int posY;
    public int maxSpeed;
    /**
     * Subtracted from posY on each draw, so a positive value moves the hero toward smaller posY.
     */
    private int verticalOffset = 0;
    private int velocityX = maxSpeed;
    /**
     * Ticks of held input needed for one velocity step
     */
    public int stepInterval = 5;
    private boolean ducking = false;
    /**
     * Signed count of held input frames, positive for right and negative for left; it resets at
     * each velocity step and is negated when an edge stops the hero.
     */
    private int tick = 0;
    private int maxX;
    private int speedLevel = 0;
    /**
     * Frames during which the current action animation is kept
     */
    private int actionTimer = 0;
    /**
     * 1 = velocity-based horizontal movement
     * 2 = direct horizontal movement by fixed steps
     */
    private int mode = 1;
    public int baseSpeed = 10;

    public final void setMode(int newMode) {
        mode = newMode;

        if (mode == 2) {
            ducking = true;
        }
    }

    public final boolean getDucking() {
        return ducking;
    }

    public final void duck() {
        // A shorter interval makes velocity steps come more often; ids 4 and 8 become 21, 5 and 9
        // become 22, and every other id becomes 23.
        stepInterval = 3;
        ducking = true;

        switch (state) {
            case 4:
            case 8:
                state = 21;
                break;
            case 5:
            case 9:
                state = 22;
                break;
            case 6:
            case 10:
                state = 23;
                break;
            default:
                state = 23;
                break;
        }
    }

    public final void stand() {
        stepInterval = 10;
        ducking = false;
    }

    public final int getActionTimer() {
        return actionTimer;
    }

    public final void setState(int newState) {
        // Ids 2 and 36 start a 20-frame timer during which draw keeps the given id instead of
        // choosing one.
        if (newState == 2 || newState == 36) {
            actionTimer = 20;
        }
        state = newState;
    }

    public final int getSpeedLevel() {
        return speedLevel;
    }

    public final void setSpeedLevel(int newSpeedLevel) {
        speedLevel = newSpeedLevel;
    }

    public Hero(int level, int posX, int posY) {
        state = 3;
        this.posX = posX;
        this.posY = posY;

        // baseSpeed is still its initial 10 here, since field initializers run before this body;
        // screens 352 px or wider get maxSpeed 12 and a starting velocity of 5.
        if (GameCanvas.width >= 352) {
            verticalOffset = 0;
            maxSpeed = 12;
            velocityX = 5;
        } else {
            if (GameCanvas.width >= 176) {
                verticalOffset = 0;
                maxSpeed = baseSpeed;
                velocityX = 4;
            } else {
                verticalOffset = 0;
                maxSpeed = 10;
                velocityX = 4;
            }
        }
    }

    public final int getState() {
        return state;
    }

    public final void setMaxX(int scrollX, int scrollY, int levelWidth) {
        maxX = levelWidth;
    }

    public final void setVerticalOffset(int offset) {
        verticalOffset = offset;
    }

    public final void stopVelocity(int scrollX) {
        velocityX = 0;
    }

    public final int getVerticalOffset() {
        return verticalOffset;
    }

    public final int getVelocityX() {
        return velocityX;
    }

    public final void setPos(int x, int y) {
        posX = x;
        posY = y;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    public final void draw(Graphics gc, int offsetX, int offsetY, int land) {
        if (state != 0 && !ducking && actionTimer > 0) {
            actionTimer--;
        }

        // A zero offset becomes -1, so the falling animations below are chosen.
        if (verticalOffset == 0 && state != 0) {
            verticalOffset--;
        }

        // Example: speedLevel 3 picks 5 while rising (offset > 0) and 9 otherwise; any value
        // outside 0–7 uses the same ids as 5–7.
        if (actionTimer == 0 && state != 0 && !ducking) {
            if (verticalOffset > 0) {
                switch (speedLevel) {
                    case 0:
                    case 1:
                        state = !ducking ? 4 : 21;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        state = !ducking ? 5 : 22;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        state = !ducking ? 6 : 23;
                        break;
                    default:
                        state = !ducking ? 6 : 23;
                        break;
                }
            } else if (actionTimer == 0) {
                switch (speedLevel) {
                    case 0:
                    case 1:
                        state = !ducking ? 8 : 21;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        state = !ducking ? 9 : 22;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        state = !ducking ? 10 : 23;
                        break;
                    default:
                        state = 10;
                        break;
                }
            }
        }

        // Once |posY| + 45 reaches land, the offset is forced to -maxSpeed; e.g. maxSpeed 10, posY
        // -100 and land 120 give 145 ≥ 120, so posY becomes -90.
        if (Math.abs(posY) + 45 < land) {
            posY -= verticalOffset;
        } else {
            verticalOffset = -maxSpeed;
            posY -= verticalOffset;
        }

        if (mode != 2) {
            // Moving right stops when posX + 52 exceeds maxX (maxX 500 and posX 450 stop at 449).
            // Moving left or standing stops when the next step would put posX - 52 below 0.
            if (velocityX > 0) {
                if (posX + 37 + 15 > maxX) {
                    velocityX = 0;
                    posX--;
                    tick = -1 * tick;
                }
            } else {
                if (posX + velocityX - 15 - 37 < 0) {
                    velocityX = 0;
                    posX++;
                    tick = -1 * tick;
                }
            }
        }

        if (mode != 2) {
            posX += velocityX;
        }

        SpriteRenderer.drawAnim(gc, state, posX + offsetX, posY + offsetY, 0, false, new int[] { 0, 0, GameCanvas.width, GameCanvas.height });
    }

    public final void updateVertical() {
        // Each call lowers the offset by one until it passes -maxSpeed, so with maxSpeed 10 it
        // settles at -11.
        if (verticalOffset >= -1 * maxSpeed && state != 0) {
            verticalOffset--;
        }

        if (verticalOffset == 0 && state != 0) {
            verticalOffset--;
        }
    }

    public final void accelerateLeft() {
        if (mode != 2) {
            tick--;
            // With stepInterval 5, the sixth held frame makes -tick 6, which lowers velocity by 1
            // and clears tick; while ducking, each call lowers it by a further 1.
            if (-tick > stepInterval && velocityX >= -1 * maxSpeed) {
                velocityX--;
                tick = 0;
            }

            if (velocityX >= -1 * maxSpeed && ducking) {
                velocityX--;
            }
        } else {
            if (posX - 25 > 0) {
                posX -= 2;
            }
        }
    }

    public final void accelerateRight() {
        if (mode != 2) {
            tick++;
            if (tick > stepInterval && velocityX <= maxSpeed) {
                velocityX++;
                tick = 0;
            }

            if (velocityX <= maxSpeed && ducking) {
                velocityX++;
            }
        } else {
            // The right bound is the screen width, but never less than 176.
            if (posX + 25 < (GameCanvas.width < 176 ? 176 : GameCanvas.width)) {
                posX += 2;
            }
        }
    }
}
