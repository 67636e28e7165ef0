/*
 * Loads a binary sprite description and PNG images, then draws from them. Sub-images are
 * rectangles cut from an image with a transform, frames are lists of positioned entries, and
 * animations are lists of entries chosen by animTick. Each entry packs an index in its low 13 bits
 * and a type above them, so drawAnim, drawFrame and drawSub call one another down to drawRegion.
 * load must run before any draw call, since every table starts null.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer { 

    /**
     * Parallel tables indexed by sub-image number.
     */
    private static short[] subImageIds;
    private static byte[] subOffsetX;
    private static byte[] subOffsetY;
    private static short[] subWidths;
    private static short[] subHeights;
    /**
     * The entries of frame f run from frameStarts[f] up to, but not including, frameStarts[f + 1].
     */
    private static short[] frameStarts;
    private static short[] frameSubs;
    private static short[] frameOffsetX;
    private static short[] frameOffsetY;
    /**
     * Same start-table layout as frames, applied to animFrames.
     */
    private static short[] animStarts;
    private static short[] animFrames;
    public static Image[] images;
    public static int animTick = 0;

    public static void load(String path) {
        DataInputStream in = null;

        try {
            in = StreamUtils.openStream(path);

            // Each section is a short count followed by its arrays, so the reads must follow the
            // file's order exactly.
            short subCount = in.readShort();
            System.out.println(new StringBuffer().append("Sub cnt ").append(subCount).toString());

            subImageIds = StreamUtils.readShorts(in, subCount);
            subOffsetX = StreamUtils.readBytes(in, subCount);
            subOffsetY = StreamUtils.readBytes(in, subCount);
            subWidths = StreamUtils.readShorts(in, subCount);
            subHeights = StreamUtils.readShorts(in, subCount);

            short frameCount = in.readShort();
            System.out.println(new StringBuffer().append("Frame cnt ").append(frameCount).toString());
            frameStarts = StreamUtils.readShorts(in, frameCount);

            short frameDataCount = in.readShort();
            frameSubs = StreamUtils.readShorts(in, frameDataCount);
            frameOffsetX = StreamUtils.readShorts(in, frameDataCount);
            frameOffsetY = StreamUtils.readShorts(in, frameDataCount);

            short animCount = in.readShort();
            System.out.println(new StringBuffer().append("Anim cnt ").append(animCount).toString());
            animStarts = StreamUtils.readShorts(in, animCount);

            short animDataCount = in.readShort();
            animFrames = StreamUtils.readShorts(in, animDataCount);

            in.close();

            // Ids for which LevelData.isFree is false get no image and stay null; an image that
            // fails to load is logged and skipped.
            images = new Image[52];

            for (int i = 0; i < 52; i++) {
                try {
                    if (LevelData.isFree(i)) {
                        images[i] = Image.createImage(new StringBuffer().append("/").append(i).append(".png").toString());
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Img f ").append(i).toString());
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void drawImage(Graphics g, int imageIndex, int x, int y, int anchor, int[] r) {
        Image img = images[imageIndex];
        StreamUtils.setClip(g, r);
        x += StreamUtils.anchorX(img.getWidth(), 0);
        y += StreamUtils.anchorY(img.getHeight(), 0);
        g.clipRect(x, y, img.getWidth(), img.getHeight());

        // Nothing is drawn when the clip ends up empty.
        if (g.getClipWidth() > 0) {
            g.drawImage(img, x, y, 0);
        }
    }

    private static short getSubWidth(int index) {
        return subWidths[index];
    }

    public static void drawSub(Graphics g, int subIndex, int x, int y, int anchor, int[] clip, boolean flip) {
        if (subIndex == -1) {
            return;
        }

        short ox = StreamUtils.toUnsigned(subOffsetX[subIndex]);
        short oy = StreamUtils.toUnsigned(subOffsetY[subIndex]);
        short w = getSubWidth(subIndex);
        short h = subHeights[subIndex];
        x += StreamUtils.anchorX(w, 20);
        y += StreamUtils.anchorY(h, 20);

        // A null clip limits drawing to the sub-image rectangle alone; otherwise that rectangle is
        // intersected with the given clip.
        if (clip == null) {
            g.setClip(x, y, w, h);
        } else {
            StreamUtils.setClip(g, clip);
            g.clipRect(x, y, w, h);
        }

        // E.g. 16389 is 2 × 8192 + 5, giving image 5 with transform 2; flip XORs in 2, the MIDP
        // TRANS_MIRROR value.
        int imageIndex = subImageIds[subIndex] & 8191;
        int transform = subImageIds[subIndex] >> 13;

        if (g.getClipWidth() > 0) {
            g.drawRegion(images[imageIndex], ox, oy, w, h, flip ? transform ^ 2 : transform, x, y, 20);
        }
    }

    public static void drawFrame(Graphics g, int frameIndex, int x, int y, boolean flip, int[] r) {
        if (frameIndex == -1) {
            return;
        }

        int i = frameStarts[frameIndex];
        int len = frameStarts[frameIndex + 1];

        for (; i < len; i++) {
            // The clip is reset before each entry, with r read as left, top, right, bottom.
            g.setClip(r[0], r[1], r[2] - r[0], r[3] - r[1]);
            int xx = x + frameOffsetX[i];
            int yy = y + frameOffsetY[i];
            int id = frameSubs[i] & 8191;
            int type = frameSubs[i] >> 13;

            if (type == 0) {
                short w = getSubWidth(id);

                if (flip) {
                    // Flip mirrors the entry about x: x 100, offset 10 and width 20 give 70.
                    xx = x - frameOffsetX[i] - w;
                }

                drawSub(g, id, xx, yy, 20, r, flip);
            } else if (type == 1) {
                drawFrame(g, id, xx, yy, flip, r);
            } else if (type == 2) {
                drawAnim(g, id, xx, yy, 0, flip, r);
            }
        }
    }

    public static void drawAnim(Graphics g, int animIndex, int x, int y, int frame, boolean flip, int[] r) {
        int start = animStarts[animIndex];
        int count = animStarts[animIndex + 1] - start;
        // The entry advances once per 10 animTick units: start 12, count 3 and animTick 47 give 12
        // + 4 % 3 = 13. Type-0 entries are not drawn here.
        int idx = start + animTick / 10 % count;
        int data = animFrames[idx];
        int id = data & 8191;
        int type = data >> 13;

        if (type == 1) {
            drawFrame(g, id, x, y, flip, r);
        } else {
            if (type == 2) {
                drawAnim(g, id, x, y, 0, flip, r);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type lets load write throw rethrow(t).
        throw (T) thrown;
    }
}
