/*
 * Thread that asks the game canvas to repaint about every 100 ms for as long as LoadScreen reports
 * loading, then ends.
 */
package unnamed;

/**
 * 屏幕刷新线程类
 * 
 * 
 */
final class RepaintThread extends Thread {
	/**
	 * 画布类
	 */
	private GameCanvas mainCanvas;

	/**
	 * 构造方法
	 * 
	 * @param canvas 需要刷新的画布
	 */
	private RepaintThread(GameCanvas canvas) {
		this.mainCanvas = canvas;
	}

	/**
	 * 线程运行
	 */
	public final void run() {
		while (LoadScreen.isLoading()) {
			mainCanvas.repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Package-visible constructor that delegates to the private one.
	 */
	RepaintThread(GameCanvas canvas, RepaintThread ignored) {
		this(canvas);
	}
}
