/*
 * Plays up to four two-frame pickup sparkles. spawn takes a free slot or does nothing, and each
 * draw shows one frame per sparkle and counts it down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spark {

    private static int[] xs = new int[4];
    private static int[] ys = new int[4];
    private static byte[] lives = new byte[4];

    private Spark() {
    }

    public static final void spawn(int x, int y) {
        for (int i = 0; i < 4; i++) {
            if (lives[i] == 0) {
                xs[i] = x;
                ys[i] = y;
                lives[i] = 2;
                break;
            }
        }

    }

    public static final void draw(Graphics g, Level map) {
        int mapCameraX = map.getCameraX();
        int mapCameraY = map.getCameraY();
        for (int i = 0; i < 4; i++) {
            if (lives[i] > 0) {
                // Life 2 shows the 13 px frame at column 0 and life 1 the frame at 13, both
                // centred by the -7 offsets.
                GameUi.drawImageClipped(g, GameUi.dropGetShowImage, xs[i] - mapCameraX - 7, ys[i] - mapCameraY - 7, (2 - lives[i]) * 13, 0, 13, 13);
                lives[i]--;
            }
        }

    }
}
