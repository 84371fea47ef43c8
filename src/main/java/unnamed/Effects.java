/*
 * Runs up to two short one-shot animations at world positions, sharing one sprite sheet that the
 * static block loads once into two sprite instances. spawn claims the first slot whose timer is
 * zero and overwrites slot 0 when both are busy. paint counts each live timer down and uses it as
 * the frame index, so an effect plays from its highest frame down to frame 0 and then frees its
 * slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effects {

   private static int[] xs;
   private static int[] ys;
   private static int[] timers;
   private static AnimatedSprite[] effects;

   public static final void spawn(int x, int y, int kind) {
      for(int i = 0; i < 2; ++i) {
         if(timers[i] == 0) {
            xs[i] = x;
            ys[i] = y;
            if(kind == 2) {
               // Kind 2 gets 9 ticks and every other kind gets 5. paint decrements before drawing,
               // so frames 8 to 0 or 4 to 0 are shown.
               timers[i] = 9;
            } else {
               timers[i] = 5;
            }

            effects[i].setAnimation(kind);
            return;
         }
      }

      // Both slots are busy, so slot 0 is overwritten and its current effect is cut short.
      xs[0] = x;
      ys[0] = y;
      if(kind == 2) {
         timers[0] = 9;
      } else {
         timers[0] = 5;
      }

      effects[0].setAnimation(kind);
   }

   public static void paint(Graphics g, Level level) {
      int cameraX = level.getCameraX();
      int cameraY = level.getCameraY();

      for(int i = 0; i < 2; ++i) {
         // A timer of 1 draws frame 0 and leaves the slot at 0, so it is free for the next spawn.
         if(timers[i] > 0) {
            --timers[i];
            effects[i].setFrame(timers[i]);
            effects[i].paint(g, xs[i] - cameraX, ys[i] - cameraY);
         }
      }

   }

   static {
      xs = new int[2];
      ys = new int[2];
      timers = new int[2];
      effects = new AnimatedSprite[2];
      DataLoader loader = new DataLoader("/spx/die.sprite");
      Image image = GameUi.loadImage("/spx/die");

      for(int i = 0; i < 2; ++i) {
         effects[i] = new AnimatedSprite(loader, image);
      }

   }
}
