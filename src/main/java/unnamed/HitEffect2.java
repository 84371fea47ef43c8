/*
 * Keeps at most two rising number pop-ups in parallel static arrays indexed by slot. spawn fills a
 * free slot, and paint both moves and draws each live one, so every paint call is one animation
 * step. The slots are shared by all callers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HitEffect2 {
   private static int[] xs = new int[2];
   private static int[] ys = new int[2];
   private static int[] values = new int[2];
   private static int[] speeds = new int[2];
   private static byte[] lives = new byte[2];
   private static int[] styles = new int[2];

   private HitEffect2() {
   }

   /**
    * Takes the first slot whose life is 0. A value of 0 or less, or both slots busy, drops the
    * request silently.
    */
   public static final void spawn(int x, int y, int value, int style) {
      if (value > 0) {
         for (int slot = 0; slot < 2; ++slot) {
            if (lives[slot] == 0) {
               xs[slot] = x;
               ys[slot] = y;
               values[slot] = value;
               speeds[slot] = 12;
               styles[slot] = style;
               lives[slot] = 5;
               return;
            }
         }

      }
   }

   public static final void paint(Graphics graphics, Level level) {
      int cameraX = level.getCameraX();
      int cameraY = level.getCameraY();

      for (int slot = 0; slot < 2; ++slot) {
         if (lives[slot] > 0) {
            lives[slot]--;
            // Speed falls before it is applied, so a pop-up climbs 11, 10, 9, 8 and then 7 pixels,
            // 45 in all, over its five frames.
            speeds[slot]--;
            ys[slot] -= speeds[slot];
            if (styles[slot] == 0) {
               // Anchor 24 is TOP|RIGHT, so glyph 10 of the set sits to the left of the point 16
               // pixels left of the slot's x, and drawNumberStartingAt is then given that same
               // point.
               graphics.drawImage(GameCanvas.digitsHpGain[10], xs[slot] - cameraX - 16, ys[slot] - cameraY, 24);
               GameUi.drawNumberStartingAt(graphics, GameCanvas.digitsHpGain, values[slot], xs[slot] - cameraX - 16, ys[slot] - cameraY);
            } else {
               graphics.drawImage(GameCanvas.digitsMpGain[10], xs[slot] - cameraX - 16, ys[slot] - cameraY, 24);
               GameUi.drawNumberStartingAt(graphics, GameCanvas.digitsMpGain, values[slot], xs[slot] - cameraX - 16, ys[slot] - cameraY);
            }
         }
      }

   }

   public static final void clear() {
      for (int slot = 0; slot < 2; ++slot) {
         lives[slot] = 0;
      }

   }
}
