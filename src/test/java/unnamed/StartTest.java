package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start: the logos, the first-run settings screen, the intro, the title menu; a later run skips the settings; the title's help, about and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {
    static int state() { return ((Byte) getStatic("GameCanvas", "gameState")).intValue(); }

    @Test
    public void a_firstRunGoesThroughSettingsToTitle() {
        // Splash state 1 is the second logo.
        waitFor("the second logo", 10000, () -> get(get(getStatic("GameCanvas", "instance"), "splash"), "state").equals((byte) 1));
        waitFor("the settings screen", 10000, () -> state() == 1);
        press(FIRE); // music off: kept in "m2"
        assertEquals(false, call(getStatic("GameCanvas", "sceneManager"), "isSoundOn"));
        press(SOFT_RIGHT);
        waitFor("the title menu", 20000, () -> state() == 2 && get(get(getStatic("GameCanvas", "instance"), "mainMenu"), "screen").equals((byte) 1));
    }

    @Test
    public void b_laterRunKeepsSettingsAndSkipsThem() {
        // The restart keeps this JVM's user.home, so the record stores written by a_ remain.
        restart();
        // Reaching state 2 without a state-1 wait shows the settings screen was skipped.
        waitFor("the intro", 15000, () -> state() == 2);
        assertEquals(false, call(getStatic("GameCanvas", "sceneManager"), "isSoundOn"));
    }

    @Test
    public void c_titleHelpScrollsAboutShowsTheCreditsExitIsCancelled() {
        Object menu = get(getStatic("GameCanvas", "instance"), "mainMenu");
        waitFor("the title menu", 20000, () -> get(menu, "screen").equals((byte) 1));
        press(RIGHT); // from 新游戏 past the settings
        press(RIGHT); // 游戏帮助
        press(FIRE);
        press(DOWN);
        assertEquals((byte) 3, get(menu, "screen"));
        // One DOWN scrolls the help by one.
        assertEquals(1, get(menu, "scrollOffset"));
        press(SOFT_RIGHT);
        press(RIGHT); // 关于游戏
        press(FIRE);
        int[] s = screen();
        int bottom = 0; // the lowest text row: the three lines of credits, not the help
        // Rows 20-299 are scanned, skipping the last 6 columns; any pixel not of the background
        // colour counts as text.
        for (int i = 240 * 20; i < 240 * 300; i++) if (i % 240 < 234 && (s[i] & 0xFFFFFF) != 0x78340A) bottom = i / 240;
        // Three lines of credits end within three font heights below row 20.
        assertTrue("credits end at row " + bottom, bottom > 20 && bottom < 20 + 3 * (Integer) getStatic("GameData2", "fontHeight"));
        press(SOFT_RIGHT);
        press(RIGHT); // exit
        press(FIRE);
        assertEquals((byte) 5, get(menu, "screen")); // 确认退出？
        press(SOFT_RIGHT);
        // SOFT_RIGHT cancels the exit and returns to the menu, screen 1.
        assertEquals((byte) 1, get(menu, "screen"));
    }
}
