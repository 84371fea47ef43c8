package unnamed;

final class LoaderThread extends Thread {
  private GameState game;

  private LoaderThread(GameState game) {
    this.game = game;
  }

  public final void run() {
    GameState.setSmsReady(game, GameState.trySendSms(game,
        PromptMessages.productCodes[GameState.getItemType()], "106600000"));
  }

  LoaderThread(GameState game, LoaderThread other) {
    this(game);
  }
}
