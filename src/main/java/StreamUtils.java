import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Small helpers for reading the packed sprite data and for placing and clipping what is drawn.
 */
public final class StreamUtils {

    public static DataInputStream openStream(String path) {
        return new DataInputStream(StreamUtils.class.getResourceAsStream(path));
    }

    public static short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] values = new short[count];

        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public static byte[] readBytes(DataInputStream in, int count) throws IOException {
        byte[] values = new byte[count];
        in.readFully(values);
        return values;
    }

    /**
     * Reads r as corners (x1, y1, x2, y2).
     */
    public static void setClip(Graphics g, int[] r) {
        g.setClip(r[0], r[1], r[2] - r[0], r[3] - r[1]);
    }

    /**
     * The x offset that places a box of width w at its anchor.
     */
    public static int anchorX(int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return -w / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return -w;
        }
        return 0;
    }

    /**
     * The y offset that places a box of height h at its anchor.
     */
    public static int anchorY(int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return -h / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return -h;
        }
        return 0;
    }

    public static short toUnsigned(byte b) {
        return (short) (b & 0xFF);
    }
}
