/*
 * Runs the game on one looping thread that, about every 100 ms, calls update and then paints, each
 * branching on the byte gameState. The states are splash, a scene or sound handler, main menu,
 * play, shop, pause tabs, SMS prompt, SMS wait and a revive prompt. Key events store one bit in
 * the shared static keyState, which update reads once per tick and pollKey turns into menu
 * repeats. Paid products go from a prompt through sendSms and setSmsReady to grantProduct. Save
 * slots are record stores named "lxf" plus the slot, whose record 1 holds story flags. The story
 * engine reads per-chapter script records of step, op, two args and a text, runs a step's commands
 * once and then shows its line until it is confirmed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Main canvas: screen, game thread, states, keys, save slots, SMS billing
 * and the story engine.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /** Shake phase clock 0..5. */
    public static int shakeIndex;
    /** Blink clock 0..9. */
    public static int blinkFrame;
    /** Fade counter; a negative value requests a fade. */
    public static int delayTimer;
    /**
     * Selects both the update and the paint branch: 0 splash, 1 scene handler, 2 main menu, 3
     * play, 4 shop, 5 pause tabs, 6 SMS prompt, 7 SMS wait, 12 revive prompt.
     */
    public static byte gameState;
    /**
     * When true, initGame reads the story flags from the chosen slot's record 1 and skips building
     * the start map and chapter 0.
     */
    public static boolean recordLoadPending;
    /**
     * While true, keyPressed drops new presses, but keyReleased still runs, so a key held before
     * the lock can still be released.
     */
    public static boolean inputLocked;
    public static boolean respawnEnabled;
    /** Map 7's east exit, set only by a paid product 0. */
    public static boolean unlockFlag;
    /**
     * Either 1 or 2: product 4 sets it to 2, and the double-experience system item only offers the
     * purchase while it is 1; it is saved and loaded with the slot.
     */
    public static int expRate = 1;
    public static SoundManager sceneManager = SoundManager.getInstance();
    public static MessageQueue messageBox = new MessageQueue();
    public static MessageLog pickupLog = new MessageLog();
    public static Image[] objImages;
    public static Image[] skillImages;
    public static Image[] dropImages;
    public static Image[] digitsHpGain;
    public static Image[] digitsMpGain;
    public static Image[] digitsRed;
    public static Image[] digitsSmall;
    public static Image raoImage;
    public static Image shopingImage;
    public static AnimatedSprite faceSprite;
    /** Story step counter of each chapter. */
    public static int[] progressFlags = new int[6];
    /**
     * True while a cutscene runs; it blocks the pause, shop and NPC keys and saving, but storyTick
     * still runs. A new game starts with it set.
     */
    public static boolean storyPaused;
    /**
     * Set by a FIGHT command and cleared when a chapter reaches its FIN step; saving is refused
     * while it is set.
     */
    public static boolean eventFlag;
    /**
     * argA of the LINE being shown, or -1; values 4 to 13 let the fire key start that town NPC.
     */
    public static int scriptId = -1;
    public static int emoteTargetId = -1;
    /**
     * True while an NPC session owns the keys, so update hands them to runNpcRole instead of the
     * story.
     */
    public static boolean scriptPlaying;
    public static boolean lastChapterStarted;

    /**
     * Set in the constructor before the thread starts, so the static methods can reach this
     * canvas's fields.
     */
    private static GameCanvas instance;
    /**
     * Holds only the bit of the latest pressed key, or 0; two held keys are never combined.
     */
    private static int keyState;
    private static int pollCount;
    /**
     * Result of the latest pollKey call; runNpcRole reads it without polling again.
     */
    private static int lastPoll;
    /**
     * Set by a matching release and applied at the end of update.
     */
    private static boolean keyReleasePending;
    /**
     * Number of the product being bought; it picks the prompt text, the reward, and whether two
     * messages are sent.
     */
    private static int itemType;
    /**
     * State to go back to after the SMS prompt or wait ends.
     */
    private static byte returnState;
    /**
     * Order matches the tab indices 0 to 5 used by paint and updatePauseMenu.
     */
    private final String[] tabNames = {"状态", "装备", "武功", "物品", "同伴", "系统"};
    /**
     * Order matches systemCursor 0 to 4 in runSystemItem.
     */
    private final String[] systemItems = {"保存游戏", "读取游戏", "游戏帮助", "双倍经验", "返回标题"};
    private SplashScreen splash;
    private MainMenu mainMenu;
    private Level level;
    private Hero hero;
    private ItemMenu itemMenu;
    private Image[] tabImages;
    private Image shopImage;
    /**
     * Either 0 or 3; left or right in the shop swaps between them.
     */
    private int shopMode;
    private int tab;
    private int systemCursor;
    private int saveSlot;
    /**
     * Volatile so paint sees it across threads; while true, paint draws only a black screen.
     */
    private volatile boolean building;
    /**
     * Written by setSmsReady and read by the game loop, hence volatile.
     */
    private volatile boolean smsOk;
    private volatile boolean smsDone;

    // story engine
    private static final int LINE = 0, END = 1, FIGHT = 2, LOAD = 3, PAN = 4, WAIT = 5, SHOW = 6, NEXT = 7, FIN = 8;
    /**
     * (chapter << 8) | step of the step whose commands already ran, or -1; chapter 2 step 5 gives
     * 517, and a new value makes storyTick run that step's commands.
     */
    private int enteredStep = -1;
    /**
     * Chapter whose records are loaded in the parallel arrays, or -1 so the first storyTick loads
     * one.
     */
    private int loadedChapter = -1;
    /**
     * Target tile of the last forward PAN, reused when a negative PAN scrolls back to the hero.
     */
    private int panCol;
    private int panRow;
    /**
     * Value storyPaused had on the previous storyTick, used to detect the tick a cutscene starts.
     */
    private boolean cutscene;
    /**
     * Text of the current LINE shown in play, or null.
     */
    private String dialog;
    /**
     * Partner text read from the header of chapter 0 only.
     */
    private String partner0;
    /**
     * Parallel to ops, argA, argB and texts, with one entry per script record.
     */
    private short[] steps;
    private byte[] ops;
    private byte[] argA;
    private byte[] argB;
    private String[] texts;
    /**
     * Role of each NPC kind 4 to 13, indexed by kind - 4: 1 runs the enhance session, 2 opens shop
     * mode 3, 3 opens shop mode 0, and any other value plays its lines.
     */
    private byte[] npcRoles;
    private String[][] npcLines;
    private int npcKind;
    private int npcLine;
    /**
     * Equipment choice 0 to 2 in the enhance session, wrapping at both ends.
     */
    private int smithCursor;

    /**
     * The thread is started last, after the splash and state 0 are ready.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        splash = new SplashScreen();
        gameState = 0;
        new Thread(this).start();
    }

    /**
     * Frame pacing: if update and paint take 30 ms the loop sleeps 70 ms, and if they take 120 ms
     * it still sleeps 10 ms.
     */
    public final void run() {
        while (true) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            GameUi.sleep(Math.max(10, 100 - (System.currentTimeMillis() - start)));
        }
    }

    private void update() {
        // Shake repeats 0..5 and blink repeats 0..9, one step per tick.
        shakeIndex = shakeIndex >= 5 ? 0 : shakeIndex + 1;
        blinkFrame = blinkFrame >= 9 ? 0 : blinkFrame + 1;
        // A negative request becomes a positive count capped at the last fade color index; with
        // eight colors, -3 becomes 3 and -20 becomes 7.
        if (delayTimer < 0) {
            delayTimer = Math.min(-delayTimer, GameData2.fadeColors.length - 1);
        }
        // The message queue does not advance during loading, so messages are not used up behind
        // the loading screen.
        if (!LoadScreen.isLoading()) {
            messageBox.update();
        }
        // Read once so every branch of this tick sees the same key.
        int key = getKeyState();
        switch (gameState) {
            case 0:
                splash.update();
                break;
            case 1:
                sceneManager.handleKey();
                break;
            case 2:
                mainMenu.update();
                break;
            case 3:
                if (LoadScreen.isLoading()) {
                    level.update();
                    break;
                }
                // An NPC session takes all input and stops the story and the level from updating.
                if (scriptPlaying) {
                    runNpcRole(key);
                    break;
                }
                // These menus are blocked during a cutscene, and each clears the key so it does
                // not repeat in the new state.
                if (!storyPaused) {
                    if (key == 65536) {
                        clearKeys();
                        enterPauseMenu();
                        break;
                    }
                    if (key == 128) {
                        clearKeys();
                        openShop(0);
                        break;
                    }
                    // scriptId comes from the LINE shown now, so talking works only while a line
                    // with an NPC kind is up.
                    if (key == 16 && scriptId >= 4 && scriptId <= 13) {
                        clearKeys();
                        startNpc(scriptId);
                        break;
                    }
                }
                // The story runs before the level, so a map it loads or a transition it starts is
                // seen in the same tick.
                storyTick();
                level.update();
                break;
            case 4:
                // Left or right rebuilds the shop in the other mode; other keys go to the item
                // menu.
                if (key == 1 || key == 2) {
                    clearKeys();
                    openShop(shopMode == 0 ? 3 : 0);
                } else {
                    itemMenu.handleInput(hero);
                }
                break;
            case 5:
                updatePauseMenu(key);
                break;
            case 6:
                if (key == 16 || key == 65536) {
                    sendSms();
                } else if (key == 131072) {
                    clearKeys();
                    setGameState(returnState);
                }
                break;
            case 7:
                // A success grants the product once because smsDone is cleared first; product 1
                // does not return to returnState here.
                if (smsDone && smsOk) {
                    smsDone = false;
                    grantProduct(itemType);
                    if (itemType != 1) {
                        setGameState(returnState);
                    }
                } else if (smsDone && key == 131072) {
                    clearKeys();
                    smsDone = false;
                    setGameState(returnState);
                }
                break;
            // Revive prompt: confirming buys product 1 and returns here, and backing out goes to
            // the title.
            case 12:
                if (key == 16 || key == 65536) {
                    itemType = 1;
                    returnState = 12;
                    sendSms();
                } else if (key == 131072) {
                    clearKeys();
                    backToTitle();
                }
                break;
        }
        lastChapterStarted = progressFlags[5] > 0;
        // a release takes effect after the tick, so a short tap is still read once
        if (keyReleasePending) {
            keyReleasePending = false;
            keyState = 0;
        }
    }

    /**
     * Every drawing routine may change the clip, so the full 240x320 clip is set again before each
     * later layer.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Loading and game building show black, with a progress bar only while loading.
        if (LoadScreen.isLoading() || building) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (LoadScreen.isLoading()) {
                LoadScreen.drawProgress(g, 0);
            }
            return;
        }
        switch (gameState) {
            case 0:
                splash.paint(g);
                break;
            case 1:
                sceneManager.drawMenu(g);
                break;
            case 2:
                mainMenu.paint(g);
                break;
            case 3:
                level.draw(g);
                g.setClip(0, 0, 240, 320);
                hero.renderHud(g, level);
                g.setClip(0, 0, 240, 320);
                pickupLog.paint(g);
                // Enhance sessions draw the equipment tab over the level; other NPC roles draw
                // their current line.
                if (scriptPlaying && npcRoles[npcKind - 4] == 1) {
                    drawTab(g, 1);
                    hero.renderEquip(g);
                    g.setClip(0, 0, 240, 320);
                    GameUi.drawYesNoButtons(g);
                } else if (scriptPlaying) {
                    drawDialog(g, npcLines[npcKind - 4][npcLine]);
                } else if (dialog != null) {
                    drawDialog(g, dialog);
                }
                break;
            case 4:
                level.draw(g);
                g.setClip(0, 0, 240, 320);
                itemMenu.paint(g, hero);
                break;
            case 5:
                drawFrame(g);
                drawTab(g, tab);
                switch (tab) {
                    case 0:
                        hero.renderStats(g);
                        break;
                    case 1:
                        hero.renderEquip(g);
                        break;
                    case 2:
                        hero.renderSkills(g);
                        break;
                    case 3:
                        hero.renderItemList(g);
                        break;
                    case 4:
                        hero.renderPartner(g);
                        break;
                    default:
                        for (int i = 0; i < systemItems.length; i++) {
                            GameUi.drawCenteredWrappedText(g, systemItems[i], 4, 100 + i * 28, 5246208, 16115596, true);
                        }
                        // The cursor arrow beside the chosen system item moves with shakeIndex.
                        g.drawImage(GameUi.arrowImages[3], 64 + shakeIndex, 102 + systemCursor * 28, 0);
                }
                g.setClip(0, 0, 240, 320);
                GameUi.drawYesNoButtons(g);
                break;
            case 6:
            case 12:
                if (gameState == 6) {
                    drawFrame(g);
                } else {
                    level.draw(g);
                    g.setClip(0, 0, 240, 320);
                }
                GameUi.drawPanel(g, 16, 80, 208, 160, false, 1);
                // The revive prompt always shows message 1; the product prompt shows the product's
                // own message.
                GameUi.drawLeftWrappedText(g, PromptMessages.messages[gameState == 12 ? 1 : itemType], GameData2.maxColumns + 1, 88, 214016, 57198, true);
                GameUi.drawYesNoButtons(g);
                break;
            case 7:
                drawFrame(g);
                GameUi.drawPanel(g, 32, 136, 176, 48, false, 1);
                if (smsDone && !smsOk) {
                    GameUi.drawCenteredWrappedText(g, "发送失败，未获得奖励", GameData2.maxColumns, 144, 214016, 57198, true);
                    GameUi.drawNoButton(g);
                } else {
                    GameUi.drawCenteredWrappedText(g, "发送中…", GameData2.maxColumns, 152, 214016, 57198, true);
                }
                break;
        }
        g.setClip(0, 0, 240, 320);
        if (!messageBox.isEmpty() && messageBox.toString() != null) {
            // Panel height is rows of text plus 8, with rows rounded up: 25 characters at 12 per
            // row give (25 + 11) / 12 = 3 rows, and the panel is centered on y 160.
            int h = (messageBox.getFirstLength() + GameData2.maxColumns - 1) / GameData2.maxColumns * GameData2.fontHeight + 8;
            int y = 160 - (h >> 1);
            GameUi.drawPanel(g, 32, y, 176, h, false, 0);
            GameUi.drawCenteredWrappedText(g, messageBox.toString(), GameData2.maxColumns, y + 4, 214016, 57198, true);
        }
    }

    /**
     * A new press replaces the held key, restarts the repeat count and cancels a pending release.
     */
    protected final void keyPressed(int code) {
        if (inputLocked) {
            return;
        }
        int bit = keyBit(code);
        if (bit != 0) {
            keyState = bit;
            pollCount = 0;
            keyReleasePending = false;
        }
    }

    protected final void keyReleased(int code) {
        // Only releasing the key now stored counts, so letting go of an earlier key after pressing
        // another has no effect.
        if (keyBit(code) == keyState) {
            keyReleasePending = true;
        }
    }

    /**
     * Losing the screen pauses play into the pause menu; in other states enterPauseMenu does
     * nothing.
     */
    protected final void hideNotify() {
        enterPauseMenu();
    }

    /**
     * Explicit codes are checked first, and the 4, 6, 2, 8 and 5 number keys give the same bits as
     * left, right, up, down and fire; other codes fall back to the game action, and a code
     * getGameAction rejects gives 0.
     */
    private int keyBit(int code) {
        switch (code) {
            case -3:
            case 52:
                return 1;
            case -4:
            case 54:
                return 2;
            case -1:
            case 50:
                return 4;
            case -2:
            case 56:
                return 8;
            case -5:
            case 53:
                return 16;
            case 42:
                return 32;
            case 35:
                return 64;
            case 48:
                return 128;
            case 49:
                return 256;
            case 51:
                return 1024;
            case 55:
                return 8192;
            case 57:
                return 32768;
            case -6:
                return 65536;
            case -7:
                return 131072;
        }
        try {
            switch (getGameAction(code)) {
                case LEFT:
                    return 1;
                case RIGHT:
                    return 2;
                case UP:
                    return 4;
                case DOWN:
                    return 8;
                case FIRE:
                    return 16;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * keyReleasePending is left alone, so after this a held key stays at 0 until pressed again,
     * and each press acts once.
     */
    public static void clearKeys() {
        keyState = 0;
        pollCount = 0;
    }

    public static int getKeyState() {
        return keyState;
    }

    /** Menu repeat: the key on poll 1, then on polls 5, 7, 9... while held. */
    public static int pollKey() {
        lastPoll = 0;
        if (keyState != 0) {
            pollCount++;
            // Held across polls 1 to 9, the key is returned on polls 1, 5, 7 and 9 and 0 on the
            // others.
            if (pollCount == 1 || (pollCount >= 5 && (pollCount & 1) == 1)) {
                lastPoll = keyState;
            }
        }
        return lastPoll;
    }

    /**
     * The main menu is built on first entry to state 2 and the splash is dropped then; entering
     * play always clears the key.
     */
    public static void setGameState(byte state) {
        if (state == 2 && instance.mainMenu == null) {
            instance.mainMenu = new MainMenu(instance);
            instance.splash = null;
        }
        if (state == 3) {
            clearKeys();
        }
        gameState = state;
    }

    public static void enterPauseMenu() {
        // Only running play with a built level and no load in progress can be paused.
        if (gameState == 3 && instance.level != null && !LoadScreen.isLoading()) {
            instance.hero.resetMenu();
            GameUi.resetScroll();
            setGameState((byte) 5);
        }
    }

    /**
     * Menus draw over the level when one exists, else over a flat fill.
     */
    public static void drawFrame(Graphics g) {
        if (instance.level != null) {
            instance.level.draw(g);
        } else {
            g.setColor(0x78340A);
            g.fillRect(0, 0, 240, 320);
        }
        g.setClip(0, 0, 240, 320);
    }

    /** Closes a store that an exception left open. */
    static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A slot counts as used only with at least three records; a missing store throws when create
     * is false, which gives false.
     */
    public static boolean hasSaveSlot(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("lxf" + slot, false);
            boolean used = store.getNumRecords() >= 3;
            store.closeRecordStore();
            return used;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasAnySave() {
        return hasSaveSlot(0) || hasSaveSlot(1);
    }

    public static void showMessage(String message) {
        messageBox.enqueue(message);
    }

    /** Opens the SMS prompt of a product. */
    public static void openSendDialog(int product) {
        itemType = product;
        returnState = gameState;
        clearKeys();
        setGameState((byte) 6);
    }

    static int getItemType() {
        return itemType;
    }

    /**
     * Product 0 sends two messages and the others one; a failure on either message returns false.
     */
    static boolean trySendSms(GameCanvas game, String code, String number) {
        try {
            for (int i = itemType == 0 ? 2 : 1; i > 0; i--) {
                MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(code);
                connection.send(message);
                connection.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * smsOk is written before smsDone, so a loop that sees smsDone also sees the result.
     */
    static void setSmsReady(GameCanvas game, boolean ok) {
        game.smsOk = ok;
        game.smsDone = true;
    }

    /**
     * smsDone is cleared before state 7 so an earlier result is not taken for this send.
     */
    private void sendSms() {
        clearKeys();
        smsDone = false;
        setGameState((byte) 7);
        new LoaderThread(this, null).start();
    }

    /** Rewards of a paid product; only a successful send reaches here. */
    private void grantProduct(int product) {
        switch (product) {
            case 0:
                unlockFlag = true;
                hero.addMoney(38888, false);
                break;
            case 1:
                hero.revive();
                hero.addMoney(18888, false);
                sceneManager.playTrack(sceneManager.getTrack());
                break;
            case 2:
                hero.addMoney(38888, false);
                break;
            case 3:
                hero.addSkillPoints(3000);
                break;
            case 4:
                expRate = 2;
                hero.addMoney(18888, false);
                break;
            case 5:
                Upgrades.setLevel(1, 3);
                hero.addMoney(18888, false);
                break;
            case 6:
                hero.boostWeapon();
                break;
            case 7:
                hero.getBag().add(3, 0, 10);
                break;
        }
    }

    /**
     * Builds a game: new or loaded story flags, shared images once, a fresh hero and level, then
     * play. building keeps paint blank meanwhile.
     */
    final void initGame() {
        building = true;
        startTransition(0);
        if (recordLoadPending) {
            RecordStore store = null;
            try {
                // Record 1 is read in the order the save writes it: six ints, a boolean, an int;
                // if reading fails, the flags keep what was read so far.
                store = RecordStore.openRecordStore("lxf" + saveSlot, true);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 6; i++) {
                    progressFlags[i] = in.readInt();
                }
                unlockFlag = in.readBoolean();
                expRate = in.readInt();
                in.close();
                store.closeRecordStore();
            } catch (Exception e) {
                System.out.println("load rms error");
                closeStore(store);
            }
            storyPaused = false;
        } else {
            // The first argument is 0 only for i == 3, and product 5 later calls setLevel(1, 3).
            for (int i = 0; i < 8; i++) {
                Upgrades.setLevel(i == 3 ? 0 : 1, i);
            }
            for (int i = 0; i < 6; i++) {
                progressFlags[i] = 0;
            }
            storyPaused = true;
            unlockFlag = false;
            expRate = 1;
        }
        // Per-game story state is reset for both new and loaded games.
        eventFlag = respawnEnabled = scriptPlaying = false;
        scriptId = emoteTargetId = -1;
        delayTimer = 0;
        lastChapterStarted = progressFlags[5] > 0;
        enteredStep = -1;
        dialog = null;
        // These images are static and kept, so a second game skips reloading them.
        if (objImages == null) {
            objImages = loadImages("/ui/item", 28);
            skillImages = loadImages("/gameui/skill", 8);
            dropImages = loadImages("/drop/", 8);
            tabImages = loadImages("/ui/tab", 6);
            raoImage = GameUi.loadImage("/gameui/rao");
            shopingImage = GameUi.loadImage("/ui/shoping");
            shopImage = GameUi.loadImage("/ui/itembg");
            digitsRed = GameUi.numTopRowA;
            digitsHpGain = GameUi.numBottomRowA;
            digitsMpGain = GameUi.numberImages;
            digitsSmall = GameUi.numTopRowB;
            faceSprite = new AnimatedSprite(new DataLoader("/effect/face.sprite"), GameUi.loadImage("/effect/face"));
        }
        clearKeys();
        level = null;
        itemMenu = null;
        hero = new Hero(new DataLoader("/hero/hero.sprite"), GameUi.loadImage("/hero/hero"), this);
        level = new Level(this, hero);
        // A loaded game leaves map and story to later code; a new game starts chapter 0 and its
        // partner here.
        if (!recordLoadPending) {
            level.loadStartMap();
            loadChapter(0);
            setPartnerFrom(partner0);
        }
        building = false;
        setGameState((byte) 3);
    }

    /**
     * Names are the prefix plus the index, so "/ui/item" with 28 gives "/ui/item0" to
     * "/ui/item27".
     */
    private static Image[] loadImages(String prefix, int count) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = GameUi.loadImage(prefix + i);
        }
        return images;
    }

    final void setSaveSlot(byte slot) {
        saveSlot = slot;
    }

    /**
     * Does nothing while a load already runs, so only one transition and repaint thread run at a
     * time.
     */
    final void startTransition(int mode) {
        if (!LoadScreen.isLoading()) {
            LoadScreen.startLoad(true, mode);
            new RepaintThread(this, null).start();
        }
    }

    /** Saves the running game into a slot: record 1 here, 2 and 3 by Level and Hero. */
    final void openSendDialog(byte slot) {
        saveSlot = slot;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("lxf" + slot, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 6; i++) {
                out.writeInt(progressFlags[i]);
            }
            out.writeBoolean(unlockFlag);
            out.writeInt(expRate);
            byte[] data = bytes.toByteArray();
            // A new record store gives its first added record id 1, so both branches write record
            // 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            out.close();
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save rms error");
            closeStore(store);
        }
        level.saveProgress();
    }

    final int getSaveSlot() {
        return saveSlot;
    }

    final int getHeroLevel() {
        return hero.getLevel();
    }

    /**
     * A fresh item menu is made for each opening, so no cursor or list state carries over.
     */
    private void openShop(int mode) {
        shopMode = mode;
        itemMenu = new ItemMenu();
        itemMenu.setMode(mode);
        itemMenu.setBackground(shopImage);
        setGameState((byte) 4);
    }

    private void drawTab(Graphics g, int index) {
        GameUi.drawPanel(g, 32, 56, 176, 208, false, 1);
        g.drawImage(tabImages[index], 32, 56, 0);
        GameUi.drawCenteredWrappedText(g, tabNames[index], 2, 62, 214016, 57198, true);
        g.drawImage(GameUi.arrowImages[2], 96 - shakeIndex, 70, 3);
        g.drawImage(GameUi.arrowImages[3], 144 + shakeIndex, 70, 3);
    }

    /**
     * Splits at the first full-width colon: "A：hi" shows "A" as the speaker and "hi" as the body;
     * without a colon, indexOf gives -1 and the whole text is the body.
     */
    private void drawDialog(Graphics g, String text) {
        int colon = text.indexOf('：');
        // The panel is four font rows tall, sitting just above the bottom edge.
        GameUi.drawPanel(g, 4, 300 - 4 * GameData2.fontHeight, 232, 4 * GameData2.fontHeight - 2, false, 0);
        if (colon > 0) {
            GameUi.drawOutlinedText(g, text.substring(0, colon), 12, 304 - 4 * GameData2.fontHeight, 5246208, 16115596, 0, true);
        }
        GameUi.drawLeftWrappedText(g, text.substring(colon + 1), GameData2.maxScreenColumns - 1, 306 - 3 * GameData2.fontHeight, 214016, 57198, true);
    }

    /**
     * Back and tab changes work only while the hero's menu is idle; left adds 5 mod 6, so tab 0
     * goes to 5 and tab 5 right goes to 0. Tab 4 takes no keys.
     */
    private void updatePauseMenu(int key) {
        if (hero.isIdle() && key == 131072) {
            clearKeys();
            setGameState((byte) 3);
            return;
        }
        if (hero.isIdle() && (key == 1 || key == 2)) {
            tab = (tab + (key == 1 ? 5 : 1)) % 6;
            hero.resetMenu();
            GameUi.resetScroll();
            clearKeys();
            return;
        }
        switch (tab) {
            case 0:
                hero.handleStatsKey();
                break;
            case 1:
                hero.handleEquipKey();
                break;
            case 2:
                hero.handleSkillKey();
                break;
            case 3:
                hero.handleItemMenu();
                break;
            case 5:
                // The system cursor wraps between items 0 and 4.
                switch (pollKey()) {
                    case 4:
                        systemCursor = systemCursor == 0 ? 4 : systemCursor - 1;
                        break;
                    case 8:
                        systemCursor = systemCursor == 4 ? 0 : systemCursor + 1;
                        break;
                    case 16:
                    case 65536:
                        clearKeys();
                        runSystemItem();
                        break;
                }
                break;
        }
    }

    private void runSystemItem() {
        switch (systemCursor) {
            case 0:
                // Saving is refused during a cutscene, a fight event or on a boss map.
                if (storyPaused || eventFlag || level.isBossMap()) {
                    showMessage("此时无法保存游戏");
                    return;
                }
                // Save, load and help are screens of the main menu: 10, 9 and 6.
                mainMenu.setScreen(10);
                setGameState((byte) 2);
                return;
            case 1:
                mainMenu.setScreen(9);
                setGameState((byte) 2);
                return;
            case 2:
                mainMenu.setScreen(6);
                setGameState((byte) 2);
                return;
            case 3:
                // Double experience can be bought only while it is off.
                if (expRate == 1) {
                    openSendDialog(4);
                } else {
                    showMessage("双倍经验已开启");
                }
                return;
            default:
                backToTitle();
        }
    }

    /**
     * Dropping level and hero makes enterPauseMenu and drawFrame treat play as gone.
     */
    private void backToTitle() {
        level = null;
        hero = null;
        itemMenu = null;
        sceneManager.playTrack(0);
        mainMenu.loadRecords();
        setGameState((byte) 2);
    }

    /** Town NPC: starts the role of the kind the hero touches. */
    private void startNpc(int kind) {
        loadNpcs();
        scriptPlaying = true;
        npcKind = kind;
        npcLine = 0;
        // Roles 2 and 3 show their first line and open a shop without keeping a session; other
        // roles keep scriptPlaying and take keys in runNpcRole.
        switch (npcRoles[kind - 4]) {
            case 1:
                hero.resetMenu();
                smithCursor = 0;
                showMessage(npcLines[kind - 4][0]);
                break;
            case 2:
            case 3:
                scriptPlaying = false;
                showMessage(npcLines[kind - 4][0]);
                openShop(npcRoles[kind - 4] == 2 ? 3 : 0);
                break;
        }
    }

    private void runNpcRole(int key) {
        // Non-enhance roles step through their lines on confirm, and the session ends after the
        // last one.
        if (npcRoles[npcKind - 4] != 1) {
            if (key == 16 || key == 65536) {
                clearKeys();
                if (++npcLine >= npcLines[npcKind - 4].length) {
                    scriptPlaying = false;
                }
            }
            return;
        }
        hero.handleEquipKey();
        // Uses the repeat result from the latest poll, so held up or down repeats like other
        // menus.
        switch (lastPoll) {
            case 4:
                smithCursor = smithCursor == 0 ? 2 : smithCursor - 1;
                break;
            case 8:
                smithCursor = smithCursor == 2 ? 0 : smithCursor + 1;
                break;
            case 16:
            case 65536:
                // A result of 3 means the chosen equipment is already at its top level.
                if (hero.enhanceEquip(smithCursor) == 3) {
                    showMessage("此装备已达最高等级");
                }
                clearKeys();
                break;
            case 131072:
                clearKeys();
                scriptPlaying = false;
                break;
        }
    }

    private void loadNpcs() {
        // The NPC file is read only once per run.
        if (npcRoles != null) {
            return;
        }
        npcRoles = new byte[10];
        npcLines = new String[10][];
        try {
            // Each of ten entries is a role byte, a line count byte, then that many UTF strings;
            // on failure the entries not yet read stay null.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/script/npc.s"));
            for (int i = 0; i < 10; i++) {
                npcRoles[i] = in.readByte();
                npcLines[i] = new String[in.readByte()];
                for (int j = 0; j < npcLines[i].length; j++) {
                    npcLines[i][j] = in.readUTF();
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("load npc error!");
        }
    }

    private void loadChapter(int chapter) {
        try {
            // Chapter 0 starts with a partner text; every chapter then has a short count and that
            // many records of short step, byte op, byte argA, byte argB and UTF text.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/script/c" + chapter + ".s"));
            if (chapter == 0) {
                partner0 = in.readUTF();
            }
            int n = in.readShort();
            steps = new short[n];
            ops = new byte[n];
            argA = new byte[n];
            argB = new byte[n];
            texts = new String[n];
            for (int i = 0; i < n; i++) {
                steps[i] = in.readShort();
                ops[i] = in.readByte();
                argA[i] = in.readByte();
                argB[i] = in.readByte();
                texts[i] = in.readUTF();
            }
            in.close();
            // Set only after a full read, so a failed load is tried again on the next storyTick.
            loadedChapter = chapter;
        } catch (Exception e) {
            System.out.println("load script error!");
        }
    }

    /** Index of the record of step (any step when step < 0) with the op, or -1. */
    private int find(int step, int op) {
        // Returns the first match in file order.
        for (int i = 0; i < steps.length; i++) {
            if ((step < 0 || steps[i] == step) && ops[i] == op) {
                return i;
            }
        }
        return -1;
    }

    private void setPartnerFrom(String text) {
        String[] parts = {"", "", ""};
        // Splits on '|' into at most three fields: "a|b" gives "a", "b" and "", since the third
        // pass starts past the end and is skipped.
        for (int i = 0, start = 0; i < 3 && start <= text.length(); i++) {
            int end = text.indexOf('|', start);
            if (end < 0) {
                end = text.length();
            }
            parts[i] = text.substring(start, end);
            start = end + 1;
        }
        hero.setPartner(parts[0], parts[1], parts[2]);
    }

    private void storyEnd() {
        // Leaves the cutscene and clears the shown line and NPC id, but not eventFlag.
        storyPaused = false;
        scriptId = -1;
        dialog = null;
    }

    /** One story frame, before level.update(): runs the commands of a new step, shows and advances lines. */
    private void storyTick() {
        // A cutscene's first tick drops the key held from before it.
        if (storyPaused && !cutscene) {
            clearKeys(); // keys held when a cutscene starts
        }
        cutscene = storyPaused;
        pass:
        for (int guard = 0; guard < 8; guard++) {
            int chapter = 5;
            // Flags {3, 0, 2, 0, 0, 0} give chapter 2 at step 2 and stepKey 514; with no positive
            // flag the chapter is 0.
            while (chapter > 0 && progressFlags[chapter] <= 0) {
                chapter--;
            }
            int step = progressFlags[chapter];
            int stepKey = (chapter << 8) | step;
            if (chapter != loadedChapter) {
                loadChapter(chapter);
            }
            int end = find(step, END);
            // In free roam no commands run; a step's END text is shown once, when the step is
            // first seen.
            if (!storyPaused) {
                if (stepKey != enteredStep && end >= 0) {
                    showMessage(texts[end]); // an END that a boss death reaches in free roam
                }
                enteredStep = stepKey;
                return;
            }
            int fin = find(-1, FIN);
            // Reaching or passing the FIN step ends the story and clears the fight event.
            if (fin >= 0 && step >= steps[fin]) {
                storyEnd();
                eventFlag = false;
                return;
            }
            // Every record of the new step runs in file order until one of them returns or
            // restarts the pass.
            if (stepKey != enteredStep) {
                enteredStep = stepKey;
                for (int i = 0; i < steps.length; i++) {
                    if (steps[i] != step) {
                        continue;
                    }
                    switch (ops[i]) {
                        case LOAD:
                            level.loadMap(argA[i]);
                            break;
                        case PAN:
                            // Hero pixel positions are divided by 16 to get tiles, so x 200 gives
                            // column 12; a non-negative argA pans from the hero to (argA, argB),
                            // and a negative one pans back.
                            if (argA[i] >= 0) {
                                level.scrollTo(hero.getX() >> 4, hero.getY() >> 4, argA[i], argB[i]);
                                panCol = argA[i];
                                panRow = argB[i];
                            } else {
                                level.scrollTo(panCol, panRow, hero.getX() >> 4, hero.getY() >> 4);
                            }
                            break;
                        case WAIT:
                            // The transition starts here, and the step stops below while it loads.
                            startTransition(-1);
                            break;
                        case SHOW:
                            hero.enabled = true;
                            break;
                        case NEXT:
                            // Starts the next chapter at step 1 and restarts the pass so its first
                            // step runs now.
                            progressFlags[chapter + 1] = 1;
                            setPartnerFrom(texts[i]);
                            continue pass;
                        case END:
                            storyEnd();
                            showMessage(texts[i]);
                            return;
                        // A fight ends the cutscene; with argA of 0 or more the map is loaded and
                        // the hero placed at pixel 200, 176.
                        case FIGHT:
                            storyEnd();
                            eventFlag = true;
                            if (argA[i] >= 0) {
                                level.loadMap(argA[i]);
                                hero.setPosition(200, 176);
                            }
                            return;
                    }
                }
                if (LoadScreen.isLoading()) {
                    return;
                }
            } else if (end >= 0 && level.getMapId() != argA[end]) {
                storyPaused = false;
                return;
            }
            // Only the step's first LINE is shown; with none, the step waits with no line.
            int line = find(step, LINE);
            if (line < 0) {
                scriptId = -1;
                dialog = null;
                return;
            }
            scriptId = argA[line];
            dialog = texts[line];
            int pressed = getKeyState();
            // Only fire or the 65536 key advances the line; anything else leaves it shown.
            if (pressed != 16 && pressed != 65536) {
                return;
            }
            clearKeys();
            dialog = null;
            // The next pass enters the new step in this same tick.
            progressFlags[chapter]++;
        }
    }
}
