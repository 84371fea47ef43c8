/*
 * Shows short dust puffs in four static slots, each free while its timer is zero. spawn places a
 * puff 16 pixels from the given point by direction, draw counts each active puff down and paints
 * its current frame relative to the camera, and reset clears them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 移动后风尘效果
 * 
 * 
 */
public final class WaveEffects {
    /**
     * 风尘坐标
     */
    private static int xs[] = new int[4];
    private static int ys[] = new int[4];
    /**
     * 风尘显示时间
     */
    private static byte timers[] = new byte[4];

    private WaveEffects() {
    }

    public static final void draw(Graphics g, Level level) {
        int cx = level.getCameraX();
        int cy = level.getCameraY();
        for (int i = 0; i < 4; i++)
            if (timers[i] > 0) {
                timers[i]--;
                // Source x is (3 - timer) * 14: timer 4 becomes 3 for x 0, then 14, 28, 42,
                // stepping through four 14-by-22 cells of the dust image.
                GameUi.drawImageClipped(g, GameUi.heroDustImage, xs[i] - cx - 10,
                        ys[i] - cy - 24, (3 - timers[i]) * 14, 0, 14, 22);
            }

    }

    public static final void reset() {
        for (int i = 0; i < 4; i++)
            if (timers[i] > 0)
                timers[i] = 0;

    }

    /**
     * 在指定位置按方向偏移16像素创建风尘效果
     * 
     * @param x 横坐标
     * @param y 纵坐标
     * @param direction 方向（1~4）
     */
    public static final void spawn(int x, int y, int direction) {
        // When all four slots are busy no puff is made.
        for (int i = 0; i < 4; i++)
            if (timers[i] == 0) {
                timers[i] = 4;
                // Directions 1 and 2 shift down and up, 3 and 4 right and left; any other value
                // still takes the slot but leaves its previous coordinates.
                switch (direction) {
                    case 1:
                        xs[i] = x;
                        ys[i] = y + 16;
                        break;

                    case 2:
                        xs[i] = x;
                        ys[i] = y - 16;
                        break;

                    case 3:
                        xs[i] = x + 16;
                        ys[i] = y;
                        break;

                    case 4:
                        xs[i] = x - 16;
                        ys[i] = y;
                        break;
                }
                return;
            }
    }
}
