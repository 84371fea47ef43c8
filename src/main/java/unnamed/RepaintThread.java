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
	 * @param MainCanvas 需要刷新的画布
	 */
	private RepaintThread(GameCanvas MainCanvas) {
		this.mainCanvas = MainCanvas;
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

	RepaintThread(GameCanvas canvas, RepaintThread ignored) {
		this(canvas);
	}
}
