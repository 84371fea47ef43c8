package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start: the logos, the first-run settings screen, the intro, the title menu; a later run skips the settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {
    static int state() { return ((Byte) getStatic("GameCanvas", "gameState")).intValue(); }

    @Test
    public void a_firstRunGoesThroughSettingsToTitle() {
        waitFor("the second logo", 10000, () -> get(get(getStatic("GameCanvas", "instance"), "splash"), "state").equals((byte) 1));
        waitFor("the settings screen", 10000, () -> state() == 1);
        press(FIRE); // music off: kept in "m2"
        assertEquals(false, call(getStatic("GameCanvas", "sceneManager"), "isSoundOn"));
        press(SOFT_RIGHT);
        waitFor("the title menu", 20000, () -> state() == 2 && get(get(getStatic("GameCanvas", "instance"), "mainMenu"), "screen").equals((byte) 1));
    }

    @Test
    public void b_laterRunKeepsSettingsAndSkipsThem() {
        restart();
        waitFor("the intro", 15000, () -> state() == 2);
        assertEquals(false, call(getStatic("GameCanvas", "sceneManager"), "isSoundOn"));
    }
}
