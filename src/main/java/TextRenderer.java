import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the phone's font. Texts are kept as bytes, as Level caches them.
 */
public final class TextRenderer {
    public static byte[] encode(String text) {
        return text.getBytes();
    }

    /**
     * Draws over the whole screen in white, whatever clip and colour the caller left.
     */
    public static void drawText(Graphics g, byte[] text, int x, int y, int anchor) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0xFFFFFF);
        g.drawString(new String(text), x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * Draws sub-image id of the sprite data, inside the clip the caller set.
     */
    public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
        SpriteRenderer.drawSub(g, id, x, y, anchor, new int[] { g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight() }, false);
    }
}
