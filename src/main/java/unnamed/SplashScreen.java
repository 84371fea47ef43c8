package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two-stage logo splash displayed at startup.
 * Advances on a key press or after {@link #duration} ticks, then switches
 * the game state.
 */
public final class SplashScreen {

   /** Active logo state: 0 = first logo, 1 = second logo. */
   private byte state;
   /** Currently displayed logo, or {@code null} after the splash ends. */
   private Image logo = null;
   /** Ticks elapsed on the current logo. */
   private byte timer;
   /** Auto-advance threshold in ticks. */
   private byte duration = 35;

   /**
    * Starts on the first logo.
    */
   public SplashScreen() {
      this.state = 0;

      this.logo = GameUi.loadImage("/logo0");
   }

   /**
    * Paints the current splash logo centered on screen.
    *
    * @param g active graphics handle
    */
   public final void paint(Graphics g) {
      g.setColor(-1);
      // The screen is assumed to be 240 x 320; 120, 160 is its centre.
      g.fillRect(0, 0, 240, 320);
      // Advance the per-logo timer.
      ++this.timer;
      // Centre the logo (HCENTER | VCENTER).
      g.drawImage(this.logo, 120, 160, 3);
   }

   /**
    * Detects input or timer expiry, advances to the next logo or
    * hands off to the next state.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         // Any key skips the logo. Otherwise the test is > 35, so the logo advances on tick 36.
         if(GameCanvas.getKeyState() != 0 || this.timer > this.duration) {
            this.logo = null;
            this.logo = GameUi.loadImage("/logo1");
            // Keys are cleared so the same press does not also skip the second logo.
            GameCanvas.clearKeys();
            ++this.state;
            this.timer = 0;
         }
         break;
      case 1:
         if(GameCanvas.getKeyState() != 0 || this.timer > this.duration) {
            GameCanvas.clearKeys();
            // If saved settings load, music starts and state 2 follows; otherwise state 1.
            if(GameCanvas.sceneManager.loadSettings()) {
               GameCanvas.sceneManager.playTrack(0);
               GameCanvas.setGameState((byte)2);
            } else {
               GameCanvas.setGameState((byte)1);
            }

            // Dropping the logo lets its image be collected.
            this.logo = null;
         }
         break;
      default:
         break;
      }

   }
}
