package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game played in order: new game, chapter 0, free roam, shop, save and load, purchase, death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest extends GameHarness {
    static Object canvas() { return getStatic("GameCanvas", "instance"); }
    static int state() { return ((Byte) getStatic("GameCanvas", "gameState")).intValue(); }
    static int[] flags() { return (int[]) getStatic("GameCanvas", "progressFlags"); }
    static Object level() { return get(canvas(), "level"); }
    static Object hero() { return get(canvas(), "hero"); }
    static int mapId() { return (Integer) call(level(), "getMapId"); }
    static boolean loading() { return (Boolean) callStatic("LoadScreen", "isLoading"); }

    static void toTitle() {
        waitFor("the settings screen", 15000, () -> state() == 1);
        press(SOFT_RIGHT);
        waitFor("the title", 20000, () -> state() == 2 && get(get(canvas(), "mainMenu"), "screen").equals((byte) 1));
    }

    @Test
    public void a_newGameStartsChapter0OnMap0() {
        toTitle();
        press(FIRE); // 新游戏 is the first item without a save
        waitFor("gameplay", 20000, () -> state() == 3 && !loading());
        assertEquals(0, mapId());
        assertTrue((Boolean) getStatic("GameCanvas", "storyPaused"));
    }

    @Test
    public void b_chapter0PlaysToFreeRoamOnMap1() {
        long end = System.currentTimeMillis() + 240000;
        while (flags()[1] < 1 || (Boolean) getStatic("GameCanvas", "storyPaused")) {
            if (get(canvas(), "dialog") != null) press(FIRE, 120); else sleep(50);
            assertTrue("chapter 0 stalled at step " + flags()[0], System.currentTimeMillis() < end);
            if (crash != null) throw new AssertionError(crash);
        }
        assertEquals(1, flags()[1]);
        assertEquals(1, mapId());
    }
}
