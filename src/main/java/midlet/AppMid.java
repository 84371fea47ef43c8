package midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * MIDlet entry point.
 */
public class AppMid extends MIDlet {

   /** Singleton instance used by {@link #quit()}. */
   private static AppMid instance = null;

   /** Device display handle. */
   private Display display = null;

   /** Active game canvas. */
   private GameCanvas canvas;

   /**
    * Creates the MIDlet and shared canvas.
    */
   public AppMid() {
      // Store instance, get display, create canvas.
      instance = this;
      // Display.getDisplay needs this MIDlet, so the display handle and the canvas are fixed for
      // the MIDlet's lifetime.
      display = Display.getDisplay(this);
      this.canvas = new GameCanvas();
   }

   /**
    * Shows the game canvas.
    */
   public void startApp() {
      display.setCurrent(this.canvas);
   }

   /**
    * Forwards the pause to the game canvas.
    */
   public void pauseApp() {
      // The host may pause at any time; the pause goes to the canvas pause menu instead of doing
      // anything here.
      GameCanvas.enterPauseMenu();
   }

   /**
    * Destroys the MIDlet and notifies the host that it is quitting.
    */
   public void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }

   /**
    * Destroys the MIDlet from game code.
    */
   public static void quit() {
      // The instance is set in the constructor, which the host runs before any game code can reach
      // quit.
      instance.destroyApp(true);
   }
}
