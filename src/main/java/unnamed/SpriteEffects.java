/*
 * Plays a six-frame revive animation in up to six static slots, each free while its timer is zero.
 * spawn records position and actor, draw advances and paints each active slot relative to the
 * camera and re-enables the actor partway through, and reset frees all slots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 *         游戏内效果精灵类
 */
public final class SpriteEffects {
    private static int[] ys = new int[6];
    private static int[] xs = new int[6];
    /**
     * 剩余帧数
     */
    private static int[] timers = new int[6];
    /**
     * 计时到2时重新启用的角色
     */
    private static Actor[] reviveTargets = new Actor[6];
    private static AnimatedSprite[] sprites = new AnimatedSprite[6];

    static {
        // Sprite data and image are loaded once when the class initialises and shared by all six
        // sprites.
        DataLoader loader = new DataLoader("/spx/relive.sprite");
        Image image = GameUi.loadImage("/spx/relive");
        for (int i = 0; i < 6; i++)
            sprites[i] = new AnimatedSprite(loader, image);

    }

    public static final void spawn(Actor actor, int x, int y) {
        // When all six slots are busy no animation is started.
        for (int i = 0; i < 6; i++)
            if (timers[i] == 0) {
                xs[i] = x;
                ys[i] = y;
                timers[i] = 6;
                reviveTargets[i] = actor;
                return;
            }

    }

    public static void draw(Graphics g, Level level) {
        int cx = level.getCameraX();
        int cy = level.getCameraY();
        for (int i = 0; i < 6; i++)
            if (timers[i] > 0) {
                timers[i]--;
                // Timer 6 drops to 5 before painting, giving frame 0; the last draw shows frame 5.
                sprites[i].setFrame(5 - timers[i]);
                sprites[i].paint(g, (xs[i]) - cx,
                        (ys[i]) - cy);
                // Fires on the fourth drawn frame (frame 3), so the actor is enabled while the
                // animation still finishes.
                if (timers[i] == 2)
                    reviveTargets[i].enabled = true;
            }

    }

    public static final void reset() {
        for (int i = 0; i < 6; i++)
            timers[i] = 0;

    }
}
