/*
 * Shows the last three messages as a fading on-screen log. push shifts entries toward index 0,
 * drops the oldest and puts the new one at index 2 with age 15. Each paint decrements only the
 * first entry with age above zero, so the oldest fades first. Drawing stops once the newest
 * entry's age reaches zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageLog {

   private byte[] ages;
   private String[] messages;
   private final int[] colors;


   public MessageLog() {
      this.messages = new String[]{"", "", ""};
      // Indexed by age. paint uses it only for ages 1 to 5, so entry 0 is never drawn; older lines
      // use -1 instead.
      this.colors = new int[]{16777215, 15131876, 14342874, 11447982, 9342349, 8026232};
      this.ages = new byte[3];
   }

   public final void push(String message) {
      // shift older entries up by one
      for(int i = 0; i < 2; i++) {
         this.ages[i] = this.ages[i + 1];
         this.messages[i] = null;
         this.messages[i] = this.messages[i + 1];
      }

      this.ages[2] = 15;
      this.messages[2] = null;
      this.messages[2] = message;
   }

   public final void clear() {
      // Only ages are reset; the message strings stay in place.
      for(int i = 0; i < 3; ++i) {
         this.ages[i] = 0;
      }
   }

   public final void paint(Graphics g) {
      if(this.ages[2] != 0) {
         for(int i = 0; i < 3; ++i) {
            if(this.ages[i] > 0) {
               --this.ages[i];
               break;
            }
         }

         for(int i = 0; i < 3; ++i) {
            if(this.ages[i] > 0) {
               g.setColor(-1);
               if(this.ages[i] < 6) {
                  g.setColor(this.colors[this.ages[i]]);
               }

               // Rows sit at 280 minus 3, 2 and 1 font heights, with the newest lowest.
               GameUi.drawOutlinedText(g, this.messages[i], 1, 280 + (i - 3) * GameData2.fontHeight, 0, -1, 0, true);
            }
         }
      }

   }
}
