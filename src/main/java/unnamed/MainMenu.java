/*
 * Drives the title flow as a state machine on the screen field: intro animation, main menu,
 * settings, help and credits text, exit prompt, and load and save slot pickers. update reads keys
 * and changes screen or other fields, and paint draws the current screen; both switch on screen,
 * so a new screen needs a case in each. loadRecords loads the menu images, allocates the slot
 * arrays and reads each slot's level, time and date from record 1 of the lxfmenu record store, so
 * it must run before any slot screen is painted; saveSlot rewrites that record in the same layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import midlet.AppMid;

public final class MainMenu {
    private AnimatedSprite sprite;
    /**
     * Intro phase: 0 plays frames, 1 lasts one paint before becoming 2, and 2 waits for
     * GameCanvas.delayTimer to reach 0.
     */
    private byte subState;
    /**
     * Used values: 0 intro, 1 main menu, 2 settings, 3 and 6 help text, 4 credits, 5 exit prompt,
     * 7 and 9 load picker, 10 save picker.
     */
    private byte screen;
    private GameCanvas canvas;
    /**
     * Main-menu entry 0 to 5; it also selects which sixth of letterImage is shown as the label.
     */
    private byte cursor;
    /**
     * 6 lets cursor reach entry 0, the load screen; 5 keeps it within 1 to 5.
     */
    private byte menuType;
    private TimeZone timeZone;
    /**
     * Next intro sprite frame; update stops advancing it after frame 57.
     */
    private byte introIndex;
    private final String[] introLines = {"【描述】", "武林三大世家之一的上官家陷入经济危机，急需现金。玩家需要扮演游戏人生的一代大侠陆小凤，帮助上官世家度过危机。", "【操作】", "方向键控制主角移动，5键攻击；", "1、3键快速使用回复道具；", "7、9、*、#使用技能，技能需要升级；", "左软键进入功能菜单；", "【随身商店】", "游戏中按0键可以进入随身商店，购买各种回复道具帮助通关；", "【装备升级】", "游戏中可以收集敌人掉落的素材来强化陆小凤的装备，装备升级需要在铁匠处进行；", "【关于存档】", "请注意，与首领级敌人战斗时无法保存游戏，与一般敌人战斗时存储游戏，敌人的血量不会被存储；"};
    private final String[] creditLines = {"星海工作室荣誉出品", "客服电话", "000-00000000"};
    private String helpTitle = "游戏帮助";
    private String aboutTitle = "关于游戏";
    /**
     * Last valid scrollOffset for the help text, also the divisor for its scrollbar thumb; a value
     * of 0 switches to a full-length thumb.
     */
    private int introMaxScroll;
    private int creditMaxScroll;
    /**
     * Shared by the help and credits screens; every exit from them resets it to 0 so the next one
     * opens at the top.
     */
    private int scrollOffset;
    private String exitPrompt = "确认退出？";
    /**
     * Selected save slot, 0 or 1, wrapping in both directions.
     */
    private byte slotIndex;
    /**
     * Null until loadRecords runs; paint of screens 7, 9 and 10 indexes it.
     */
    private boolean[] slotUsed;
    private String overwritePrompt = "覆盖此存档？";
    private String emptySlotText = "无存档";
    private String saveText = "存储游戏";
    private String loadText = "装载游戏";
    /**
     * While true, screen 10 shows the overwrite question and update sends keys to its yes or no
     * handling instead of moving slotIndex.
     */
    private boolean confirmOverwrite;
    /**
     * Per slot, [0] holds the time string and [1] the date string; starting as empty strings lets
     * saveSlot call writeUTF for a slot that was never filled, since writeUTF rejects null.
     */
    private String[][] slotInfo = {{"", ""}, {"", ""}};
    private int[] slotLevel;
    private Image mainImage;
    private Image arrowImage;
    private Image letterImage;

    /**
     * Starts on screen 0, subState 0, so the intro plays first; the menu images wait for
     * loadRecords.
     */
    public MainMenu(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;
        this.timeZone = TimeZone.getTimeZone("GMT+8");
        this.screen = 0;
        this.subState = 0;
        this.sprite = new AnimatedSprite(new DataLoader("/menu/cg.sprite"), GameUi.loadImage("/menu/cg"));
    }

    public final void loadRecords() {
        this.slotUsed = new boolean[2];
        this.slotLevel = new int[2];
        // With a save, the menu opens on entry 0 and allows it; without one it opens on entry 1
        // and skips 0.
        if (GameCanvas.hasAnySave()) {
            this.menuType = 6;
            this.cursor = 0;
        } else {
            this.menuType = 5;
            this.cursor = 1;
        }
        MainMenu menu = this;
        // Images are loaded only when absent; releaseImages nulls them, so returning to the menu
        // reloads them here.
        if (this.mainImage == null) {
            menu.mainImage = GameUi.loadImage("/menu/main");
            menu.arrowImage = GameUi.loadImage("/menu/arrow");
            menu.letterImage = GameUi.loadImage("/menu/letter");
        }
        this.screen = 1;
        this.introMaxScroll = GameUi.countWrappedLines(this.introLines, GameData2.maxScreenColumns, 280);
        this.creditMaxScroll = GameUi.countWrappedLines(this.creditLines, GameData2.maxScreenColumns, 280);
        MainMenu recordMenu = this;
        RecordStore store = null;
        try {
            // The store is created if missing; with no records the slot arrays stay false and 0
            // and slotInfo keeps its strings.
            if ((store = RecordStore.openRecordStore("lxfmenu", true)).getNumRecords() == 0) {
                store.closeRecordStore();
            } else {
                // Record 1 is the one saveSlot adds first with addRecord, as record IDs in a new
                // store start at 1.
                byte[] record = store.getRecord(1);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
                DataInputStream dataIn = new DataInputStream(byteIn);

                // Each slot: used flag, level, time string, date string
                for (int i = 0; i < 2; ++i) {
                    recordMenu.slotUsed[i] = dataIn.readBoolean();
                    recordMenu.slotLevel[i] = dataIn.readInt();
                    recordMenu.slotInfo[i][0] = null;
                    recordMenu.slotInfo[i][1] = null;
                    recordMenu.slotInfo[i][0] = dataIn.readUTF();
                    recordMenu.slotInfo[i][1] = dataIn.readUTF();
                }
                byteIn.close();
                dataIn.close();
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println(e);
            GameCanvas.closeStore(store);
        }
    }

    public final void paint(Graphics g) {
        switch (this.screen) {
            case 0:
                MainMenu menu = this;
                switch (this.subState) {
                    // Screen 0 draws only the intro sprite; the change from subState 1 to 2
                    // happens here, so update's wait begins only after a paint.
                    case 0:
                        menu.sprite.paint(g, 120, 160);
                        break;
                    case 1:
                        menu.subState = 2;
                }
                // While delayTimer is positive, each paint counts it down and covers the whole
                // 240x320 screen with the matching fadeColors entry.
                if (GameCanvas.delayTimer > 0) {
                    GameCanvas.delayTimer--;
                    g.setColor(GameData2.fadeColors[GameCanvas.delayTimer]);
                    g.fillRect(0, 0, 240, 320);
                    break;
                }
                break;
            case 1:
                MainMenu menu2 = this;
                g.drawImage(menu2.mainImage, 0, 0, 0);
                // letterImage stacks six labels vertically; clipping to one label's height and
                // shifting the image up by height times cursor shows only the chosen one, e.g.
                // cursor 2 with height 20 draws at y 258 so the third label fills the clip at 298.
                int width = menu2.letterImage.getWidth();
                int height = menu2.letterImage.getHeight() / 6;
                int x = (240 - width) >> 1;
                // arrowImage holds two 10x14 cells, left at x 0 and right at x 10, pushed outward
                // by shakeIndex on each side of the label.
                GameUi.drawImageClipped(g, menu2.arrowImage, x - 8 - GameCanvas.shakeIndex - 10, 298, 0, 0, 10, 14);
                GameUi.drawImageClipped(g, menu2.arrowImage, width + x + 8 + GameCanvas.shakeIndex, 298, 10, 0, 10, 14);
                g.setClip(x, 298, width, height);
                g.drawImage(menu2.letterImage, 120, 298 - height * menu2.cursor, 17);
                break;
            case 2:
                GameCanvas.sceneManager.drawMenu(g);
                break;
            case 3:
            case 6:
                MainMenu menu3 = this;
                drawBackground(g);
                g.setColor(16115596);
                g.drawString(menu3.helpTitle, 120, 1, 17);
                g.setClip(0, 20, 240, 280);
                // Text starts one fontHeight higher per scroll step, so each step moves the text
                // by one line inside the 20 to 300 clip.
                GameUi.drawTextLines(g, menu3.introLines, 1, 20 - menu3.scrollOffset * GameData2.fontHeight, GameData2.maxScreenColumns, 16115596);
                g.setColor(5441287);
                g.fillRect(234, 59, 4, 203);
                g.setColor(15119972);
                if (menu3.introMaxScroll > 0) {
                    // The 100-pixel thumb moves from y 61 at offset 0 to y 161 at the maximum,
                    // keeping its bottom inside the track that ends at 262.
                    g.fillRect(235, 60 + 100 * menu3.scrollOffset / menu3.introMaxScroll + 1, 2, 100);
                } else {
                    g.fillRect(235, 61, 2, 200);
                }
                // The clip is narrowed to the bottom strip before drawing the buttons, leaving the
                // text area untouched.
                g.setClip(0, 300, 240, 20);
                GameUi.drawYesNoButtons(g);
                break;
            case 4:
                MainMenu menu4 = this;
                drawBackground(g);
                g.setColor(16115596);
                g.drawString(menu4.aboutTitle, 120, 1, 17);
                g.setClip(0, 20, 240, 280);
                // Same layout and scrollbar as help, driven by creditLines and creditMaxScroll.
                GameUi.drawTextLines(g, menu4.creditLines, 1, 20 - menu4.scrollOffset * GameData2.fontHeight, GameData2.maxScreenColumns, 16115596);
                g.setColor(5441287);
                g.fillRect(234, 59, 4, 203);
                g.setColor(15119972);
                if (menu4.creditMaxScroll > 0) {
                    g.fillRect(235, 60 + 100 * menu4.scrollOffset / menu4.creditMaxScroll + 1, 2, 100);
                } else {
                    g.fillRect(235, 61, 2, 200);
                }
                g.setClip(0, 300, 240, 20);
                GameUi.drawYesNoButtons(g);
                break;
            case 5:
                MainMenu menu5 = this;
                // Screen 5 draws only the prompt and buttons over whatever was drawn before.
                GameUi.drawCenteredWrappedText(g, menu5.exitPrompt, 5, 160, 214016, 57198, true);
                GameUi.drawYesNoButtons(g);
                break;
            case 7:
            case 9:
            case 10:
                MainMenu menu6 = this;
                GameCanvas.drawFrame(g);
                // One panel serves the load and save screens; only the title differs, saveText on
                // screen 10.
                GameUi.drawPanel(g, 32, 56, 176, 208, true, 1);
                if (menu6.screen == 10) {
                    GameUi.drawCenteredWrappedText(g, menu6.saveText, 4, 66, 214016, 57198, true);
                } else {
                    GameUi.drawCenteredWrappedText(g, menu6.loadText, 4, 66, 214016, 57198, true);
                }

                for (int i = 0; i < 2; ++i) {
                    // Slot panels sit 70 pixels apart from y 91, and the text rows, arrows and hit
                    // tests below use the same 70 spacing.
                    GameUi.drawPanel(g, 40, 91 + i * 70, 160, 63, false, 2);
                }

                g.setColor(0);

                for (int i = 0; i < 2; ++i) {
                    if (menu6.slotUsed[i]) {
                        // A used slot shows level, time and date at offsets 5, 23 and 41 inside
                        // its panel; an unused one shows emptySlotText.
                        GameUi.drawOutlinedText(g, "等级：" + menu6.slotLevel[i], 120, 91 + i * 70 + 5, 5246208, 16115596, 17, true);
                        GameUi.drawOutlinedText(g, menu6.slotInfo[i][0], 120, 91 + i * 70 + 23, 5246208, 16115596, 17, true);
                        GameUi.drawOutlinedText(g, menu6.slotInfo[i][1], 120, 91 + i * 70 + 41, 5246208, 16115596, 17, true);
                    } else {
                        GameUi.drawOutlinedText(g, menu6.emptySlotText, 120, 91 + i * 70 + 20, 214016, 57198, 17, true);
                    }
                }

                if (menu6.confirmOverwrite) {
                    // The overwrite question covers the bottom 100 pixels and replaces the slot
                    // arrows and hint.
                    GameUi.drawPanel(g, 0, 220, 240, 100, true, 1);
                    GameUi.drawCenteredWrappedText(g, menu6.overwritePrompt, menu6.overwritePrompt.length(), 240, 214016, 57198, true);
                } else {
                    // Anchor 0 pins the left arrow by its left edge and 24 pins the right arrow by
                    // its right edge at 200, so shakeIndex moves both inward.
                    g.drawImage(GameUi.arrowImages[3], 40 + GameCanvas.shakeIndex, 119 + menu6.slotIndex * 70, 0);
                    g.drawImage(GameUi.arrowImages[2], 200 - GameCanvas.shakeIndex, 119 + menu6.slotIndex * 70, 24);
                    if (GameCanvas.shakeIndex > 2) {
                        // The hint line is drawn only while shakeIndex exceeds 2.
                        GameUi.drawCenteredWrappedText(g, GameData2.uiMessages[9], GameData2.maxColumns, 285, 214016, 57198, true);
                    }
                }
        }

    }

    public final void update() {
        int key;
        switch (this.screen) {
            case 0:
                MainMenu menu = this;
                switch (this.subState) {
                    case 0:
                        // Intro animation frames, then fade out
                        menu.sprite.setFrame(menu.introIndex);
                        menu.introIndex++;
                        if (menu.introIndex > 57) {
                            menu.subState = 1;
                            GameCanvas.delayTimer = -1;
                        }
                        break;
                    case 1:
                    default:
                        break;
                    case 2:
                        // loadRecords also sets screen 1 and reads the slots, so nothing else is
                        // needed before showing the menu.
                        if (GameCanvas.delayTimer == 0) {
                            GameCanvas.clearKeys();
                            menu.loadRecords();
                            menu.screen = 1;
                        }
                }
                break;
            case 1:
                MainMenu menu2 = this;
                key = GameCanvas.pollKey();
                GameCanvas.clearKeys();
                switch (key) {
                    case 1:
                        switch (menu2.menuType) {
                            case 5:
                                // The decrement happens before the comparison, so the wrap tests
                                // the new value: with menuType 5, cursor 1 becomes 0, which is
                                // below 1 and wraps to 5.
                                menu2.cursor = --menu2.cursor < 1 ? (byte) 5 : menu2.cursor;
                                break;
                            case 6:
                                menu2.cursor = --menu2.cursor < 0 ? (byte) 5 : menu2.cursor;
                        }
                        return;
                    case 2:
                        switch (menu2.menuType) {
                            case 5:
                                // Going past 5 wraps to 1 for menuType 5 and to 0 for menuType 6,
                                // matching the lower bounds above.
                                menu2.cursor = ++menu2.cursor > 5 ? (byte) 1 : menu2.cursor;
                                break;
                            case 6:
                                menu2.cursor = ++menu2.cursor > 5 ? (byte) 0 : menu2.cursor;
                        }
                        return;
                    case 16:
                    case 65536:
                        // Entry 0 opens the load picker, 1 starts a new game, 2 settings, 3 help,
                        // 4 credits and 5 the exit prompt.
                        switch (menu2.cursor) {
                            case 0:
                                menu2.screen = 7;
                                return;
                            case 1:
                                // A new game clears recordLoadPending, so initGame does not treat
                                // this start as a load, and drops the menu images first.
                                GameCanvas.recordLoadPending = false;
                                menu2.releaseImages();
                                menu2.canvas.initGame();
                                return;
                            case 2:
                                menu2.screen = 2;
                                return;
                            case 3:
                                menu2.screen = 3;
                                return;
                            case 4:
                                menu2.screen = 4;
                                return;
                            case 5:
                                menu2.screen = 5;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case 2:
                MainMenu menu5 = this;
                key = GameCanvas.getKeyState();
                GameCanvas.clearKeys();
                switch (key) {
                    case 4:
                        // selected toggles between 0 and 1 with either key: 0 is the sound row, 1
                        // the auto-potion row.
                        SoundManager.selected = --SoundManager.selected < 0 ? 1 : SoundManager.selected;
                        return;
                    case 8:
                        SoundManager.selected = ++SoundManager.selected > 1 ? 0 : SoundManager.selected;
                        return;
                    case 16:
                    case 65536:
                        if (SoundManager.selected == 0) {
                            // isSoundOn is read after saveSettings, so the play or stop choice
                            // follows whatever state saveSettings leaves.
                            GameCanvas.sceneManager.saveSettings(!GameCanvas.sceneManager.isSoundOn());
                            if (GameCanvas.sceneManager.isSoundOn()) {
                                GameCanvas.sceneManager.playTrack(0);
                            } else {
                                GameCanvas.sceneManager.stopPlayer();
                            }
                        } else {
                            GameData2.autoPotion = !GameData2.autoPotion;
                        }
                        return;
                    // Leaving settings resets the row to 0 and stores the current sound setting
                    // again.
                    case 131072:
                        menu5.screen = 1;
                        SoundManager.selected = 0;
                        GameCanvas.sceneManager.saveSettings(GameCanvas.sceneManager.isSoundOn());
                    default:
                        return;
                }
            case 3:
            case 4:
                MainMenu menu4 = this;
                key = GameCanvas.getKeyState();
                GameCanvas.clearKeys();
                switch (key) {
                    case 4:
                        menu4.scrollOffset = --menu4.scrollOffset < 0 ? 0 : menu4.scrollOffset;
                        return;
                    case 8:
                        ++menu4.scrollOffset;
                        // The lower clamp is 0 and the upper clamp is the limit of the screen
                        // being shown, credits for 4 and help for 3.
                        int maxScroll = menu4.screen == 4 ? menu4.creditMaxScroll : menu4.introMaxScroll;
                        menu4.scrollOffset = menu4.scrollOffset > maxScroll ? (menu4.scrollOffset = maxScroll) : menu4.scrollOffset;
                        return;
                    case 16:
                    case 65536:
                    case 131072:
                        menu4.screen = 1;
                        menu4.scrollOffset = 0;
                    default:
                        return;
                }
            case 5:
                MainMenu menu3 = this;
                key = GameCanvas.getKeyState();
                GameCanvas.clearKeys();
                switch (key) {
                    // Only 65536 quits, after stopping the player; 131072 goes back and every
                    // other key, 16 included, is ignored here.
                    case 65536:
                        GameCanvas.sceneManager.stopPlayer();
                        AppMid.quit();
                        return;
                    case 131072:
                        menu3.screen = 1;
                    default:
                        return;
                }
            case 6:
                MainMenu menu6 = this;
                key = GameCanvas.getKeyState();
                GameCanvas.clearKeys();
                switch (key) {
                    case 4:
                        menu6.scrollOffset = --menu6.scrollOffset < 0 ? 0 : menu6.scrollOffset;
                        return;
                    case 8:
                        ++menu6.scrollOffset;
                        menu6.scrollOffset = menu6.scrollOffset > menu6.introMaxScroll ? (menu6.scrollOffset = menu6.introMaxScroll) : menu6.scrollOffset;
                        return;
                    case 16:
                    case 65536:
                    case 131072:
                        // Screen 6 scrolls like help but every exit key leaves through
                        // GameCanvas.setGameState(5) instead of returning to screen 1.
                        GameCanvas.setGameState((byte) 5);
                        menu6.scrollOffset = 0;
                    default:
                        return;
                }
            case 7:
            case 9:
                MainMenu menu7 = this;
                // Keys are polled here and cleared only on confirm or back.
                switch (key = GameCanvas.pollKey()) {
                    case 4:
                        menu7.slotIndex = --menu7.slotIndex < 0 ? (byte) 1 : menu7.slotIndex;
                        return;
                    case 8:
                        menu7.slotIndex = ++menu7.slotIndex > 1 ? (byte) 0 : menu7.slotIndex;
                        return;
                    case 16:
                    case 65536:
                        GameCanvas.clearKeys();
                        // Only a slot that GameCanvas reports as saved can be loaded; an empty one
                        // shows emptySlotText and stays on this screen.
                        if (GameCanvas.hasSaveSlot(menu7.slotIndex)) {
                            ((Canvas) menu7.canvas).serviceRepaints();
                            menu7.releaseImages();
                            menu7.canvas.setSaveSlot(menu7.slotIndex);
                            GameCanvas.recordLoadPending = true;
                            menu7.canvas.initGame();
                        } else {
                            GameCanvas.showMessage(menu7.emptySlotText);
                        }
                        return;
                    case 131072:
                        GameCanvas.clearKeys();
                        // Screen 9 returns through setGameState(5) and screen 7 to the main menu.
                        if (menu7.screen == 9) {
                            GameCanvas.setGameState((byte) 5);
                        } else {
                            menu7.screen = 1;
                        }
                    default:
                        return;
                }
            case 10:
                MainMenu menu8 = this;
                // While the overwrite question is shown, confirm saves and clears the flag, and
                // back only clears it, staying on the picker.
                if (menu8.confirmOverwrite) {
                    key = GameCanvas.getKeyState();
                    GameCanvas.clearKeys();
                    switch (key) {
                        case 16:
                        case 65536:
                            menu8.confirmOverwrite = false;
                            // In both save paths openSendDialog runs for the slot before saveSlot
                            // updates and writes the metadata.
                            menu8.canvas.openSendDialog(menu8.slotIndex);
                            menu8.saveSlot(menu8.slotIndex);
                            return;
                        case 131072:
                            menu8.confirmOverwrite = false;
                        default:
                            return;
                    }
                } else {
                    switch (key = GameCanvas.pollKey()) {
                        case 4:
                            menu8.slotIndex = --menu8.slotIndex < 0 ? (byte) 1 : menu8.slotIndex;
                            return;
                        case 8:
                            menu8.slotIndex = ++menu8.slotIndex > 1 ? (byte) 0 : menu8.slotIndex;
                            return;
                        case 16:
                        case 65536:
                            GameCanvas.clearKeys();
                            // A used slot first asks for confirmation; an empty one is saved at
                            // once.
                            if (GameCanvas.hasSaveSlot(menu8.slotIndex)) {
                                menu8.confirmOverwrite = true;
                            } else {
                                menu8.canvas.openSendDialog(menu8.slotIndex);
                                menu8.saveSlot(menu8.slotIndex);
                            }
                            return;
                        case 131072:
                            GameCanvas.clearKeys();
                            GameCanvas.setGameState((byte) 5);
                        default:
                    }
                }
            default:
        }
    }

    /**
     * Fills the screen and draws lines at y 19 and 300, bounding the title bar and the bottom
     * button strip that the help and credits screens clip to.
     */
    private static void drawBackground(Graphics g) {
        g.setColor(7877642);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawLine(0, 19, 240, 19);
        g.drawLine(0, 300, 240, 300);
    }

    /**
     * Slots outside 0 to 1 are ignored; the in-memory metadata is updated first, then both slots
     * are rewritten as one record.
     */
    private void saveSlot(int slot) {
        if (slot < 2) {
            GameCanvas.showMessage("保存成功");
            this.slotUsed[slot] = true;
            // The level shown on the slot comes from the canvas at save time; time and date come
            // from formatTimestamp in timeZone.
            this.slotLevel[slot] = this.canvas.getHeroLevel();
            this.slotInfo[slot][0] = null;
            this.slotInfo[slot][1] = null;
            this.slotInfo[slot][0] = this.formatTimestamp(0);
            this.slotInfo[slot][1] = this.formatTimestamp(1);
            MainMenu menu = this;
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("lxfmenu", true);
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);

                // Each slot is written as boolean, int, UTF, UTF, the order loadRecords reads.
                for (int i = 0; i < 2; ++i) {
                    dataOut.writeBoolean(menu.slotUsed[i]);
                    dataOut.writeInt(menu.slotLevel[i]);
                    dataOut.writeUTF(menu.slotInfo[i][0]);
                    dataOut.writeUTF(menu.slotInfo[i][1]);
                }

                byte[] data = byteOut.toByteArray();
                // The first save adds the record, which becomes ID 1; later saves overwrite record
                // 1 in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }

                byteOut.close();
                dataOut.close();
                store.closeRecordStore();
            } catch (Exception e) {
                System.out.println(e);
                GameCanvas.closeStore(store);
            }
        }
    }

    // 0 gives "h:m:s", anything else "y/m/d"
    private String formatTimestamp(int format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(this.timeZone);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Fields are not zero-padded, so 9:05:03 becomes "9:5:3" and a date such as the fifth of
        // March becomes year/3/5.
        return format == 0 ? (new StringBuffer(String.valueOf(hour))).append(":").append(minute).append(":").append(second).toString() : (new StringBuffer(String.valueOf(year))).append("/").append(month).append("/").append(day).toString();
    }

    /**
     * Drops the menu image references before the game starts and asks for a collection;
     * loadRecords reloads them when it sees mainImage is null.
     */
    private void releaseImages() {
        this.mainImage = null;
        this.arrowImage = null;
        this.letterImage = null;
        System.gc();
    }

    /**
     * Changes screen only; scrollOffset, slotIndex and confirmOverwrite keep their values, and the
     * slot screens still need loadRecords to have allocated the slot arrays.
     */
    public final void setScreen(int screenId) {
        this.screen = (byte) screenId;
    }
}
