package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Companion {

    private static int state;
    private static AnimatedSprite anim;
    private static int frame;
    private static Rect box;
    private static int px;
    private static int py;
    private static byte[] constants;

    static final void draw(Graphics g, Level level, int px, int py) {
        if (state > 0) {
            state--;
            Companion.px = px;
            Companion.py = py;
            switch (anim.getFrame()) {
                case 0:
                    anim.setOffset(frame++);
                    if (frame == 5) {
                        anim.setFrame(1);
                        anim.setOffset(0);
                        frame = 0;
                    }
                    break;
                case 1:
                    frame = ++frame > 9 ? 0 : frame;
                    anim.setOffset(frame);
            }

            anim.paint(g, px - level.getCameraX(), py - level.getCameraY());
        }
    }

    static final void setState(int newState) {
        state = newState;
        frame = 0;
        anim.setOffset(0);
        anim.setFrame(0);
    }

    static final int getState() {
        return state;
    }

    static final Rect getBox() {
        box.setX(px + constants[0]);
        box.setY(py + constants[1]);
        return box;
    }

    static {
        anim = new AnimatedSprite(new DataLoader("/hero/lei.sprite"), GameUi.loadImage("/hero/lei"));
        constants = new byte[]{-52, -50, 108, 80};
        box = new Rect(0, 0, constants[2], constants[3], -1);
    }
}
