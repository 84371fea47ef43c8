/*
 * Keeps up to eight floating score numbers in parallel static arrays, where a slot is free while
 * its countdown is zero. spawn fills the first free slot, draw both advances and paints every live
 * slot relative to the level camera, and reset frees them all.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 在画面上飘动的分数
 * 
 * 
 */
public final class FloatingEffects {
    /**
     * 点数
     */
    private static int scores[] = new int[8];
    private static int xs[] = new int[8];
    private static int ys[] = new int[8];
    private static int velocityY[] = new int[8];
    private static byte countDowns[] = new byte[8];

    private FloatingEffects() {
    }

    public static final void spawn(int x, int y, int score, int vy) {
        // When all eight slots are busy the score is dropped.
        for (int i = 0; i < 8; i++)
            if (countDowns[i] == 0) {
                xs[i] = x;
                ys[i] = y;
                scores[i] = score;
                // Every number starts with an upward speed of 20, losing 3 per frame, so it rises
                // 17, 14, 11, 8, 5, 2 pixels and starts falling on the seventh of its ten frames.
                velocityY[i] = 20;
                countDowns[i] = 10;
                return;
            }
    }

    public static final void draw(Graphics g, Level level) {
        int cx = level.getCameraX();
        int cy = level.getCameraY();
        for (int i = 0; i < 8; i++)
            if (countDowns[i] != 0) {
                countDowns[i]--;
                xs[i] += 2;
                velocityY[i] -= 3;
                ys[i] -= velocityY[i];
                GameUi.drawNumberStartingAt(g, GameCanvas.digitsSmall, scores[i], xs[i] - cx - 16,
                        ys[i] - cy);
            }
    }

    public static final void reset() {
        for (int i = 0; i < 8; i++)
            countDowns[i] = 0;

    }
}
