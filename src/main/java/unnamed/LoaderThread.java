/*
 * Sends an SMS on its own thread, using the product code for the current item type, and stores the
 * outcome through GameCanvas.setSmsReady.
 */
package unnamed;

final class LoaderThread extends Thread {
  private GameCanvas game;

  private LoaderThread(GameCanvas game) {
    this.game = game;
  }

  public final void run() {
    GameCanvas.setSmsReady(game, GameCanvas.trySendSms(game,
        PromptMessages.productCodes[GameCanvas.getItemType()], "106600000"));
  }

  LoaderThread(GameCanvas game, LoaderThread other) {
    this(game);
  }
}
