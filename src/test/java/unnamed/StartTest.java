package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start: the logos, the first-run settings screen, the intro, the title menu. */
public class StartTest extends GameHarness {
    static int state() { return ((Byte) getStatic("GameCanvas", "gameState")).intValue(); }

    @Test
    public void firstRunGoesThroughSettingsToTitle() {
        waitFor("the second logo", 10000, () -> get(get(getStatic("GameCanvas", "instance"), "splash"), "state").equals((byte) 1));
        waitFor("the settings screen", 10000, () -> state() == 1);
        press(FIRE); // music off: kept in "m2"
        assertEquals(false, call(getStatic("GameCanvas", "sceneManager"), "isSoundOn"));
        press(SOFT_RIGHT);
        waitFor("the title menu", 20000, () -> state() == 2 && get(get(getStatic("GameCanvas", "instance"), "mainMenu"), "screen").equals((byte) 1));
    }
}
