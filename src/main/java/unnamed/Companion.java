/*
 * Plays one static, timed companion animation at a position supplied on each draw, and exposes a
 * hit box around that position. setTicksLeft restarts the intro animation. Each draw call uses up
 * one tick, advances the frame and paints at the given point, which getBox then reuses. The sprite
 * and image load once, when the class initialises.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Companion {

    private static int ticksLeft;
    private static AnimatedSprite anim;
    private static int frame;
    private static Rect box;
    private static int px;
    private static int py;
    private static byte[] boxShape;

    static final void draw(Graphics g, Level level, int px, int py) {
        if (ticksLeft > 0) {
            ticksLeft--;
            Companion.px = px;
            Companion.py = py;
            switch (anim.getAnimation()) {
                case 0:
                    // Intro animation 0 shows frames 0 to 4 once each, then switches to the
                    // looping animation 1.
                    anim.setFrame(frame++);
                    if (frame == 5) {
                        anim.setAnimation(1);
                        anim.setFrame(0);
                        frame = 0;
                    }
                    break;
                case 1:
                    // frame is incremented before the test and wraps to 0 after 9, so the loop
                    // shows 1 to 9, then 0, and repeats.
                    frame = ++frame > 9 ? 0 : frame;
                    anim.setFrame(frame);
            }

            anim.paint(g, px - level.getCameraX(), py - level.getCameraY());
        }
    }

    static final void setTicksLeft(int ticks) {
        ticksLeft = ticks;
        frame = 0;
        anim.setFrame(0);
        anim.setAnimation(0);
    }

    static final int getTicksLeft() {
        return ticksLeft;
    }

    static final Rect getBox() {
        // The box is offset from the last drawn position. For example, px 200 and py 300 give a
        // 108 by 80 box at (148, 250).
        box.setX(px + boxShape[0]);
        box.setY(py + boxShape[1]);
        return box;
    }

    static {
        anim = new AnimatedSprite(new DataLoader("/hero/lei.sprite"), GameUi.loadImage("/hero/lei"));
        boxShape = new byte[]{-52, -50, 108, 80};
        box = new Rect(0, 0, boxShape[2], boxShape[3], -1);
    }
}
