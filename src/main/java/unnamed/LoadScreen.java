/*
 * Shows a timed loading screen with a rotating hint text. startLoad sets the duration from mode,
 * records the start time and reads the next text from /script/load.s. drawProgress, called each
 * frame, fills the bar by elapsed time, clears the loading flag once the limit passes and steps
 * some story flags. All state is static and shared.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LoadScreen {
	
	private static StringBuffer loadText = new StringBuffer();
	
	private static int timeLimit;
	
	private static byte textCount;
	
	private static byte textIndex;
	
	private static boolean loading;
	
	private static int startTime;
	
	private static int elapsed;
	
	static {
		LoadScreen.loading = false;
		LoadScreen.timeLimit = 6000;
	}
	
	public static boolean isLoading() {
		return LoadScreen.loading;
	}
	
	public static void drawProgress(Graphics g, int startY) {
		// Elapsed time is capped at timeLimit so the bar never grows past 140 pixels.
		LoadScreen.elapsed = (int) (System.currentTimeMillis() - LoadScreen.startTime);
		if (LoadScreen.elapsed >= LoadScreen.timeLimit) {
			LoadScreen.elapsed = LoadScreen.timeLimit;
			LoadScreen.loading = false;
			// When loading ends during a story pause, flag 1 moves from 1 to 2; otherwise flag 0
			// moves on from 55 or 66. The new values match no case, so repeat calls do not step
			// again.
			if (GameCanvas.storyPaused) {
				if (GameCanvas.progressFlags[1] > 0) {
					switch (GameCanvas.progressFlags[1]) {
						case 1: {
							++GameCanvas.progressFlags[1];
						}
						default: {
							
						}
					}
				} else {
					switch (GameCanvas.progressFlags[0]) {
						case 55:
						case 66: {
							++GameCanvas.progressFlags[0];
						}
						default: {
							
							
						}
					}
				}
			}
		}
		String text = LoadScreen.loadText.toString();
		 GameUi.drawCenteredWrappedText(g, text, GameData2.maxScreenColumns, 10, 5246208, 16115596, true);
		 g.drawString("读取中...", 120, 300, 33);
		 int barX = 50;
		 g.setColor(1617333);
		 g.drawRect(barX, 300, 140, 5);
		 g.drawLine(barX - 1, 301, barX - 1, 304);
		 g.drawLine(barX + 140 + 1, 301, barX + 140 + 1, 304);
		 g.setColor(6026240);
		 int fillX = barX + 1;
		 // For example, 1500 ms out of 3000 gives w = 70, filling to x = 119.
		 int w = (LoadScreen.elapsed * 140 / LoadScreen.timeLimit);
		 g.drawLine(fillX, 301, barX + w - 1, 301);
		 g.drawLine(fillX, 303, barX + w - 1, 303);
		 g.setColor(-1);
		 g.drawLine(fillX, 302, barX + w - 1, 302);
		 g.setColor(3443200);
		 g.drawLine(fillX, 304, barX + w - 1, 304);
	}
	
	public static void startLoad(boolean releaseMemory, int mode) {
		// Calls made while a load is running are ignored, so its timer and text stay as they are.
		if (LoadScreen.loading) {
			return;
		}
		// A positive mode lasts 6000 ms, zero 3000 ms and a negative mode 1000 ms.
		if (mode > 0) {
			LoadScreen.timeLimit = 6000;
		} else if (mode == 0) {
			LoadScreen.timeLimit = 3000;
		} else {
			LoadScreen.timeLimit = 1000;
		}
		LoadScreen.loading = true;
		LoadScreen.startTime = (int) System.currentTimeMillis();
		byte index = LoadScreen.textIndex;
		// The resource holds a count byte followed by UTF strings; entries before textIndex are
		// read and discarded.
		DataInputStream s = new DataInputStream("".getClass().getResourceAsStream("/script/load.s"));
		try {
			LoadScreen.textCount = s.readByte();
			// skip to the text for the current index
			for (int i = 0; i < index; ++i) {
				s.readUTF();
			}
			LoadScreen.loadText.delete(0, LoadScreen.loadText.length());
			LoadScreen.loadText.append(s.readUTF());
			s.close();
		} catch (IOException ioe) {
			System.out.println("load utf error!");
		}
		// The index moves on and wraps to 0 after the last entry, even if reading failed, so each
		// load shows the next text in turn.
		++LoadScreen.textIndex;
		if (LoadScreen.textIndex > LoadScreen.textCount - 1) {
			LoadScreen.textIndex = 0;
		}
	}
}
