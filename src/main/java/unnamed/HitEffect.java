/*
 * Pool of up to four short hit animations sharing one three-frame horizontal sprite sheet. spawn
 * claims a free slot; render both draws and advances every active slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HitEffect {
    private static final Image beatImage = GameUi.loadImage("/effect/beat");
    private static final int frameWidth = beatImage.getWidth() / 3;
    private static final int frameHeight = beatImage.getHeight();
    private static int[] effectX = new int[4];
    private static int[] effectY = new int[4];
    private static byte[] effectFrames = new byte[4];

    /**
     * Takes the first slot whose counter is 0; with all four busy the request is dropped.
     */
    public static final void spawn(int x, int y) {
        for (int i = 0; i < 4; ++i) {
            if (effectFrames[i] == 0) {
                effectX[i] = x;
                effectY[i] = y;
                effectFrames[i] = 3;
                return;
            }
        }

    }

    public static final void render(Level level, Graphics g) {
        int cameraX = level.getCameraX();
        int cameraY = level.getCameraY() + 20;

        for (int i = 0; i < 4; ++i) {
            if (effectFrames[i] > 0) {
                // Counting down before drawing shows columns 2, 1, 0 over three render calls,
                // centred on the point, and the final 0 frees the slot.
                --effectFrames[i];
                GameUi.drawImageClipped(g, beatImage, effectX[i] - cameraX - (frameWidth >> 1), effectY[i] - cameraY - (frameHeight >> 1), effectFrames[i] * frameWidth, 0, frameWidth, frameHeight);
            }
        }

    }
}
