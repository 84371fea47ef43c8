/*
 * Shows up to four floating damage numbers. spawn fills a free slot and drops the number when no
 * slot is free; draw both advances and paints each number for 10 frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dust {

    private static int[] xs = new int[4];
    private static int[] ys = new int[4];
    private static int[] amounts = new int[4];
    private static int[] vys = new int[4];
    private static byte[] timers = new byte[4];

    private Dust() {
    }

    public static final void spawn(int x, int y, int damage) {
        for (int i = 0; i < 4; i++) {
            if (timers[i] == 0) {
                xs[i] = x;
                ys[i] = y;
                amounts[i] = damage;
                vys[i] = 16;
                timers[i] = 10;
                break;
            }
        }

    }

    public static final void draw(Graphics g, Level map) {
        int mapCameraX = map.getCameraX();
        int mapCameraY = map.getCameraY();
        for (int i = 0; i < 4; i++) {
            if (timers[i] != 0) {
                timers[i]--;
                xs[i] -= 2;
                // Vertical speed starts at 16 and loses 3 per frame before moving, so y rises by
                // 13, 10, 7, 4 and 1, then falls. After 10 frames it ends 5 px below the start,
                // having drifted 20 px left.
                vys[i] -= 3;
                ys[i] -= vys[i];
                // Glyph 10 of digitsRed is anchored TOP | RIGHT, so it ends exactly where the
                // number starts, 16 px left of the position.
                g.drawImage(GameCanvas.digitsRed[10], xs[i] - 16 - mapCameraX, ys[i] - mapCameraY - 24, 24);
                GameUi.drawNumberStartingAt(g, GameCanvas.digitsRed, amounts[i], xs[i] - mapCameraX - 16, ys[i] - mapCameraY - 24);
            }
        }

    }

    public static final void clear() {
        for (int i = 0; i < 4; i++) {
            timers[i] = 0;
        }

    }
}
