package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game played in order: new game, chapter 0, free roam, shop, save and load, combat, skills and potions, the pause menu, quick slots, purchase, death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest extends GameHarness {
    /**
     * All of these read live through reflection on every call, because the title sets the level to
     * null and loading a save gives the canvas new objects; a cached reference would go stale.
     */
    static Object canvas() { return getStatic("GameCanvas", "instance"); }
    /**
     * gameState is a Byte. The tests rely on 1 settings, 2 title or save screen, 3 gameplay, 4
     * shop, 5 pause menu, 6 product prompt and 12 game over.
     */
    static int state() { return ((Byte) getStatic("GameCanvas", "gameState")).intValue(); }
    /**
     * Index 0 is the chapter step shown when chapter 0 stalls; index 1 reaching 1 marks free roam,
     * and e_ expects it at 2 or more after map 2.
     */
    static int[] flags() { return (int[]) getStatic("GameCanvas", "progressFlags"); }
    static Object level() { return get(canvas(), "level"); }
    static Object hero() { return get(canvas(), "hero"); }
    static int mapId() { return (Integer) call(level(), "getMapId"); }
    static boolean loading() { return (Boolean) callStatic("LoadScreen", "isLoading"); }

    /**
     * State 2 also covers the intro and the save screen, so only mainMenu screen 1 proves the
     * title menu is up.
     */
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
        // This loop bypasses waitFor, so it carries its own 240 s budget and its own crash check.
        long end = System.currentTimeMillis() + 240000;
        while (flags()[1] < 1 || (Boolean) getStatic("GameCanvas", "storyPaused")) {
            // FIRE is pressed only while a dialog is open; otherwise the hero would act in
            // gameplay between scenes.
            if (get(canvas(), "dialog") != null) press(FIRE, 120); else sleep(50);
            assertTrue("chapter 0 stalled at step " + flags()[0], System.currentTimeMillis() < end);
            if (crash != null) throw new AssertionError(crash);
        }
        assertEquals(1, flags()[1]);
        assertEquals(1, mapId());
        assertEquals("西门吹雪", call(get(hero(), "partner"), "getName")); // chapter 0's NEXT
    }

    static int money() { return (Integer) call(hero(), "getMoney"); }

    /** Runs body while the game thread sits on the settings screen, which touches no level. */
    static void offThread(Runnable body) {
        // With state 1 the game thread stops touching the level, and 300 ms outlasts a 100 ms tick
        // already running, so body does not race it.
        setStatic("GameCanvas", "gameState", (byte) 1);
        sleep(300);
        body.run();
        // Body may have started a map load, and gameplay must not resume on a half-loaded map.
        waitFor("the map load", 10000, () -> !loading());
        setStatic("GameCanvas", "gameState", (byte) 3);
    }

    @Test
    public void c_shopSellsPotionForSilver() {
        int before = money();
        Object bag = call(hero(), "getBag");
        // Kind 0, id 0 is 金创药.
        int potions = (Integer) call(bag, "quantityOf", 0, 0);
        press('0');
        waitFor("the shop", 3000, () -> state() == 4);
        press(FIRE); // 金创药, quantity 1
        press(FIRE);
        // One 金创药 costs 20 silver.
        assertEquals(before - 20, money());
        assertEquals(potions + 1, call(bag, "quantityOf", 0, 0));
        press(SOFT_RIGHT);
        waitFor("gameplay", 3000, () -> state() == 3);
    }

    @Test
    public void d_saveToSlot1ThenLoadRestoresMapAndLevel() {
        set(hero(), "level", 5);
        press(SOFT_LEFT);
        waitFor("the pause menu", 3000, () -> state() == 5);
        press(LEFT); // 系统 tab, 保存游戏
        press(FIRE);
        waitFor("the save screen", 3000, () -> state() == 2);
        press(FIRE); // slot 1
        // Slot indices are zero-based, so "slot 1" is index 0.
        assertTrue((Boolean) callStatic("GameCanvas", "hasSaveSlot", 0));
        press(SOFT_RIGHT);
        waitFor("the pause menu", 3000, () -> state() == 5);
        press(UP); // 返回标题
        press(FIRE);
        // The save screen also has state 2; only a null level shows that the game was left.
        waitFor("the title", 3000, () -> state() == 2 && get(canvas(), "level") == null);
        press(FIRE); // 读档
        press(FIRE); // slot 1
        waitFor("the loaded game", 20000, () -> state() == 3 && !loading());
        assertEquals(1, mapId());
        assertEquals(5, call(hero(), "getLevel"));
        assertEquals("万梅山庄的主人", call(get(hero(), "partner"), "getTitle"));
        assertEquals(1, flags()[1]);
        assertEquals(false, getStatic("GameCanvas", "storyPaused"));
    }

    static int stat(String field) { return (Integer) get(hero(), field); }
    static int x(Object actor) { return (Integer) call(actor, "getX"); }
    static int y(Object actor) { return (Integer) call(actor, "getY"); }
    static int potions() { return (Integer) call(call(hero(), "getBag"), "quantityOf", 0, 0); } // 金创药

    @Test
    public void da_fireKillsAWalkingEnemyAndTheHeroPicksUpItsDrop() {
        Object foe = null;
        for (Object a : (Object[]) call(level(), "getSprites"))
            if (a != null && a.getClass().getSimpleName().equals("WalkingEnemy")) foe = a;
        assertTrue("no WalkingEnemy on map " + mapId(), foe != null);
        // x0 is remembered so the hero walks back to the column from which e_ walks down to the
        // exit.
        int exp = stat("exp"), x0 = x(hero()), hp = 0;
        long end = System.currentTimeMillis() + 30000;
        while ((Boolean) get(foe, "enabled")) {
            hp = (Integer) get(foe, "health");
            int dx = x(foe) - x(hero()), dy = y(foe) - y(hero());
            // The hero lines up vertically to within 12 px first, then closes to 40 px facing the
            // foe (direction 3 left, 4 right), and only then fires.
            if (Math.abs(dy) > 12) press(dy < 0 ? UP : DOWN, 100);
            else if (Math.abs(dx) > 40 || stat("direction") != (dx < 0 ? 3 : 4)) press(dx < 0 ? LEFT : RIGHT, 100);
            else press(FIRE);
            assertTrue("the enemy still stands", System.currentTimeMillis() < end);
        }
        // The killing blow's count is at least the HP read just before it.
        assertTrue("the last blow took its HP", (Integer) get(foe, "count") >= hp);
        waitFor("the experience it dropped", 5000, () -> stat("exp") > exp);
        while (Math.abs(x(hero()) - x0) > 8) press(x(hero()) < x0 ? RIGHT : LEFT, 100); // back where e_ walks down
    }

    @Test
    public void daa_aDodgedDartHurtsNotAHitTakesTheDefenceOnceAFoeOnTheHeroIsNear() {
        // update and tick are called directly, so the game thread must be parked.
        offThread(() -> {
            int hp = stat("hp"), rate = stat("dodgeRate");
            Object box = call(hero(), "getCollider");
            // The dart is placed at the centre of the hero's collider, 8 px up, so it hits for
            // certain.
            int bx = (Integer) call(box, "getX") + (Integer) call(box, "getWidth") / 2, by = (Integer) call(box, "getY") + (Integer) call(box, "getHeight") / 2 - 8;
            Object dart = null;
            try { // a kind 1 dart on the hero, who dodges every roll
                dart = gameClass("Bullet").getConstructors()[0].newInstance(null, bx, by, 0, 0, 1, 500, 20, 0);
            } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
            set(hero(), "dodgeRate", 100);
            call(dart, "update", level(), hero(), call(level(), "getSprites"));
            set(hero(), "dodgeRate", rate);
            assertEquals(hp, stat("hp"));
            assertEquals((byte) 6, get(hero(), "effectTimer")); // the dodge popup
            // Damage is reduced by defense, so defense + 100 leaves exactly 100.
            call(hero(), "tick", level(), stat("defense") + 100); // defense holds the armour's bonus
            assertEquals(hp - 100, stat("hp"));
            // Zero distance is tier 0.
            assertEquals(0, callStatic("GameUi", "distanceTier", bx, by, bx, by));
        });
    }

    @Test
    public void db_skillSpendsMpThenCoolsDownPotionsHealByKeyAndByThemselves() {
        int mp = stat("mp");
        // A skill only starts from the standing state 0.
        waitFor("the hero standing", 3000, () -> stat("state") == 0);
        press('9');
        waitFor("the MP skill 9 spends", 1000, () -> stat("mp") < mp);
        int spent = stat("mp");
        // Waiting for the animation to end means the second press is refused by the cooldown, not
        // by the running skill.
        waitFor("the sword qi", 3000, () -> stat("state") == 0);
        press('9');
        assertEquals("技能冷却中", call(getStatic("GameCanvas", "messageBox"), "toString"));
        assertEquals(spent, stat("mp"));
        int potions = potions();
        set(hero(), "hp", stat("maxHp") / 4); // HP under half: minutes of enemy hits
        // Key '1' drinks the potion in equipSlots[3].
        press('1');
        assertEquals(potions - 1, potions());
        assertTrue(stat("hp") > stat("maxHp") / 4);
        setStatic("GameData2", "autoPotion", true); // 自动吃药 is set on the title, which would end this game
        // Dropping below potions - 1 means the automatic potion drank one more than the key did.
        waitFor("the automatic potion", 3000, () -> potions() < potions - 1);
        // Switched off again so later tests' HP changes come only from their own actions.
        setStatic("GameData2", "autoPotion", false);
    }

    @Test
    public void dc_pauseMenuSpendsAPointUpgradesASkillAndUsesAnItem() {
        int strength = stat("strength"), free = stat("freePoints"), sp = stat("skillPoints"), hp = stat("hp"), potions = potions();
        // Skill 0 is 灵犀一指, the first entry on the 武功 tab.
        int skill = (Byte) callStatic("Upgrades", "getLevel", 0);
        press(SOFT_LEFT);
        waitFor("the pause menu", 3000, () -> state() == 5);
        // The pause menu reopens on the tab it was left on, and its six tabs wrap around; every
        // press below counts from 系统.
        press(RIGHT); // 系统 -> 状态, 力量
        press(FIRE);
        assertEquals(strength + 1, stat("strength"));
        assertEquals(free - 1, stat("freePoints"));
        press(RIGHT);
        press(RIGHT); // 武功, 灵犀一指
        press(FIRE);
        press(FIRE); // 确定要升级此技能吗？
        assertEquals(skill + 1, ((Byte) callStatic("Upgrades", "getLevel", 0)).intValue());
        assertTrue(stat("skillPoints") < sp);
        press(RIGHT); // 物品, 金创药
        press(FIRE);
        press(FIRE); // 使用
        assertEquals(potions - 1, potions());
        assertTrue(stat("hp") > hp);
        press(RIGHT);
        press(RIGHT); // back to 系统, where f_ expects it
        press(SOFT_RIGHT);
        waitFor("gameplay", 3000, () -> state() == 3);
    }

    @Test
    public void dd_equippingAPotionUnmarksTheOneItReplaces() {
        Object bag = call(hero(), "getBag");
        call(bag, "add", 0, 1, 2); // 止血散
        int first = (Integer) call(bag, "indexOf", 0, 0), second = (Integer) call(bag, "indexOf", 0, 1);
        Object old = call(bag, "getSlot", first), potion = call(bag, "getSlot", second);
        press(SOFT_LEFT);
        waitFor("the pause menu", 3000, () -> state() == 5);
        press(LEFT);
        press(LEFT); // 系统 -> 物品
        // The item list follows bag order, so the DOWN count equals the bag index.
        for (int i = 0; i < second; i++) press(DOWN);
        press(FIRE);
        press(DOWN); // 装备
        press(FIRE);
        assertEquals(potion, ((Object[]) get(hero(), "equipSlots"))[3]);
        assertEquals(true, call(potion, "isEquipped"));
        assertEquals(false, call(old, "isEquipped"));
        // This returns the cursor to the 金创药 that was just unequipped.
        for (int i = first; i < second; i++) press(UP);
        press(FIRE);
        press(DOWN);
        press(DOWN); // 卖出
        press(FIRE);
        press(DOWN); // all of them
        press(FIRE);
        // Selling every 金创药 must leave the equipped 止血散 in place.
        assertTrue(potions() < 1);
        assertEquals(potion, ((Object[]) get(hero(), "equipSlots"))[3]);
        press(RIGHT);
        press(RIGHT); // back to 系统, where f_ expects it
        press(SOFT_RIGHT);
        waitFor("gameplay", 3000, () -> state() == 3);
        set(hero(), "hp", stat("maxHp") / 4);
        // db_ and dc_ drank recently; '1' is ignored while the cooldown runs.
        waitFor("the potion cooldown", 3000, () -> get(hero(), "hpPotionCooldown").equals((byte) 0));
        press('1');
        assertEquals(1, call(bag, "quantityOf", 0, 1));
    }

    @Test
    public void e_triggerExitResumesTheSceneOnMap2() {
        long end = System.currentTimeMillis() + 15000;
        while (mapId() != 2) {
            // Each 500 ms hold walks the hero down until map 1's bottom exit switches to map 2.
            press(DOWN, 500);
            assertTrue("map 1's down exit not reached", System.currentTimeMillis() < end);
        }
        waitFor("the scene on map 2", 10000, () -> get(canvas(), "dialog") != null);
        assertTrue((Boolean) getStatic("GameCanvas", "storyPaused"));
        assertTrue(flags()[1] >= 2);
    }

    @Test
    public void f_savingIsRefusedInACutscene() {
        callStatic("GameCanvas", "enterPauseMenu"); // as pauseApp does
        waitFor("the pause menu", 3000, () -> state() == 5);
        press(DOWN); // 系统: from 返回标题 to 保存游戏
        press(FIRE);
        // The state stays 5 because the save screen does not open while e_'s scene pauses the
        // story.
        assertEquals(5, state());
        assertEquals("此时无法保存游戏", call(getStatic("GameCanvas", "messageBox"), "toString"));
        press(SOFT_RIGHT);
        waitFor("the scene", 3000, () -> state() == 3);
    }

    @Test
    public void g_map7ExitOffersProduct0AndStaysUnpaid() {
        int before = money();
        offThread(() -> {
            // Step 134 is set directly, and the story is unpaused so map 7 plays as free roam.
            flags()[1] = 134;
            setStatic("GameCanvas", "storyPaused", false);
            call(level(), "loadMap", 7);
            // Position 312,160 is just left of map 7's exit, so one second of RIGHT reaches it.
            call(hero(), "setPosition", 312, 160);
        });
        press(RIGHT, 1000);
        waitFor("the product 0 prompt", 3000, () -> state() == 6);
        press(FIRE);
        // No message can be sent here, so no unlock or money may follow.
        waitFor("the failed send", 5000, () -> (Boolean) get(canvas(), "smsDone"));
        press(SOFT_RIGHT);
        waitFor("gameplay", 3000, () -> state() == 3);
        assertEquals(false, getStatic("GameCanvas", "unlockFlag"));
        assertEquals(before, money());
        assertEquals(7, mapId());
        // On map 7 the game clears storyPaused within a tick or two; the wait proves it.
        setStatic("GameCanvas", "storyPaused", true); // step 134's scene belongs to map 8
        waitFor("the cutscene flag cancelled off its map", 3000, () -> !(Boolean) getStatic("GameCanvas", "storyPaused"));
    }

    @Test
    public void h_blacksmithUpgradesTheWeapon() {
        Object bag = call(hero(), "getBag");
        // One 铁矿石 (kind 2, id 0) is the ore the upgrade consumes.
        call(bag, "add", 2, 0, 1); // 铁矿石
        int before = money();
        setStatic("GameCanvas", "scriptId", 5); // the hero stands at the blacksmith
        press(FIRE);
        assertTrue((Boolean) getStatic("GameCanvas", "scriptPlaying"));
        press(FIRE); // the weapon: 铁剑 -> 精铁剑
        Object weapon = ((Object[]) get(hero(), "equipSlots"))[0];
        assertEquals(1, call(weapon, "getId"));
        // The upgrade costs 800 silver plus the ore.
        assertEquals(before - 800, money());
        assertTrue((Integer) call(bag, "quantityOf", 2, 0) < 1);
        press(SOFT_RIGHT);
        assertEquals(false, getStatic("GameCanvas", "scriptPlaying"));
    }

    @Test
    public void i_deathOffersReviveThenTitle() {
        // 999999 damage kills whatever the defense is.
        call(hero(), "tick", level(), 999999);
        waitFor("the game over prompt", 10000, () -> state() == 12);
        // FIRE picks revive; its send fails and brings back the prompt, where SOFT_RIGHT leads to
        // the title.
        press(FIRE);
        waitFor("the failed send", 5000, () -> (Boolean) get(canvas(), "smsDone"));
        press(SOFT_RIGHT);
        waitFor("the game over prompt", 3000, () -> state() == 12);
        press(SOFT_RIGHT);
        waitFor("the title", 3000, () -> state() == 2 && get(canvas(), "level") == null);
    }
}
