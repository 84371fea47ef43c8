/*
 * Controls the player character and everything the player owns: stats, equipment, the item bag,
 * skill cooldowns, money and the save record. Each frame the game calls the first update for
 * movement, attacks and scripted story steps, then the second update for potion keys and
 * cooldowns; paint and renderHud draw the results. applyAttackHits turns the attack box and the
 * companion box into damage on other actors. The stats, equipment, skill and item menus share
 * menuIndex, so resetMenu should be called when switching between them. The constructor loads a
 * saved record before recalcStats, so the derived stats always come from the loaded base values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * State codes used throughout: 0 idle, 1 walking, 2 plain attack, 3 charged attack, 4 bullet
 * skill, 6 a one-frame hit reaction, 8 a nine-frame lead-in that ends in 7, 7 hovering, 10 moving
 * while hovering, 9 a six-frame exit back to 0, 12 the death animation and 13 the final state that
 * hands control to game state 12.
 */
public final class Hero extends Actor {
    /**
     * Pixels moved per frame in states 1 and 10. setState puts it back to 8 for states 0, 6 and 9
     * and raises it to 10 for state 10. The camera step thresholds in update are derived from it.
     */
    private byte moveSpeed;

    /**
     * Character level. It starts at 1 and levelUp stops raising it at 99.
     */
    private int level;

    /**
     * Current MP. changeMp keeps it between 0 and maxMp.
     */
    private int mp;
    private int maxMp;
    /**
     * Current HP. changeHp keeps it between 0 and maxHp; reaching 0 in tick starts the death
     * state.
     */
    private int hp;
    private int maxHp;
    /**
     * Derived by recalcStats and capped at 9999; it is the damage a plain attack passes to the
     * target's tick.
     */
    private int attack;
    /**
     * Derived by recalcStats and capped at 9999; tick subtracts it from incoming damage.
     */
    private int defense;
    /**
     * Derived by recalcStats and held between 5 and 90.
     */
    private int dodgeRate;
    /**
     * Equipment bonuses from here down to innerPowerBonus are changed only by applyEquipBonus, by
     * loadFromRms and by the constructor's starting values, and recalcStats folds them into the
     * derived stats.
     */
    private int defenseBonus;
    private int attackBonus;
    private int dodgeBonus;
    private int strengthBonus;
    private int constitutionBonus;
    private int agilityBonus;
    private int innerPowerBonus;
    /**
     * Base attributes. Level-ups, free points and stat boosts raise them, and each is capped at
     * 999.
     */
    private int strength;
    private int constitution;
    private int agility;
    private int innerPower;
    /**
     * Silver. addMoney keeps it between 0 and 99999.
     */
    private int money;
    /**
     * Points spent on skill upgrades and shop items of non-zero type; capped at 9999.
     */
    private int skillPoints;
    /**
     * Experience needed for the next level, recomputed from level + 1 after every level-up and
     * load.
     */
    private int expToNext;
    /**
     * Never exceeds expToNext, because gainExp clamps it; an exact match is what triggers levelUp.
     */
    private int exp;
    /**
     * Number of upgrade levels written to and read from the save record; it must match on both
     * sides.
     */
    private byte skillCount = 8;
    private Inventory bag;
    /**
     * Bag size cached by handleItemMenu, so renderItemList scrolls using the size from the last
     * key handling.
     */
    private int itemCount;
    /**
     * Slots 0 to 2 hold the three gear pieces whose ids index equipmentStats. Slot 3 is the HP
     * potion shortcut and slot 4 the MP potion shortcut. These two point at the same Stat objects
     * that sit in the bag, and either may be null.
     */
    private Stat[] equipSlots;
    private PartnerInfo partner;
    /**
     * Reused every attack: applyAttackHits rewrites its position and size from the tables before
     * each hit test.
     */
    private Rect attackBox;
    /**
     * Small 8x8 box near the feet, used for tile and actor collision instead of the full collider.
     */
    private Rect touchBox;
    private GameCanvas game;
    /**
     * Unspent attribute points. Each level grants 6 and handleStatsKey spends them one at a time.
     */
    private int freePoints;
    private AnimatedSprite levelUpEffect;
    private Image skipImage;
    /**
     * Remaining frames of the arc drawn by paint after startSkipEffect.
     */
    private byte effectTimer;
    /**
     * Vertical speed of that arc; paint lowers it by 3 each frame before moving the image.
     */
    private byte effectSpeed;
    private int effectX;
    private int effectY;
    /**
     * Camera acceleration per direction. It grows while the hero keeps walking one way past the
     * screen anchor and is reset when the direction changes.
     */
    private byte accelUp;
    private byte accelDown;
    private byte accelLeft;
    private byte accelRight;
    /**
     * Frames spent walking one way past the anchor. The camera only starts accelerating once the
     * count reaches 2.
     */
    private byte holdUp;
    private byte holdDown;
    private byte holdLeft;
    private byte holdRight;
    /**
     * True while the summoned companion is out; each frame it deals damage through applyAttackHits
     * and makes the hero invulnerable.
     */
    private boolean companionActive;
    /**
     * Toggled by key 8192. While it is set, each plain attack turns into a charged attack as long
     * as MP covers the cost.
     */
    private boolean chargingSkill;
    /**
     * Counts down inside paint to play the ten level-up overlay frames.
     */
    private byte levelUpTimer;

    /**
     * Frames of invulnerability after revive. It is decremented at the top of update even while
     * the hero is disabled.
     */
    private byte recoverTimer;
    /**
     * Potion cooldowns of 16 frames; renderHud draws their remaining length as a grey overlay 16
     * pixels tall at most.
     */
    private byte hpPotionCooldown;
    private byte mpPotionCooldown;
    /**
     * Skill cooldowns taken from Upgrades.getCooldown and decremented once per call to the second
     * update.
     */
    private short skillCooldown1;
    private short skillCooldown2;
    /**
     * Counts low-supply warnings from automatic potion use so that only the first two are shown;
     * usePotion resets it.
     */
    private byte warnCount;
    /**
     * HP value before the last change. renderHud drains it toward hp to animate the bar shrinking.
     */
    private int displayedHp;
    private int displayedMp;
    /**
     * Cursor shared by the stats, equipment, skill and item menus, each with its own range (4, 3,
     * 8 rows and bag size).
     */
    private int menuIndex;
    private boolean buyConfirmOpen;
    private int quantity;
    /**
     * Item action submenu: 0 closed, 1 for potions, otherwise the type of the selected item (2, 3
     * or 4).
     */
    private int subMenu;

    /**
     * Selected row of the action submenu: 0 use, 1 equip, 2 sell.
     */
    private int subIndex;


    /**
     * True while the sell quantity panel is open on top of the item submenu.
     */
    private boolean sellMode;

    /**
     * Sets new-game defaults first and only then calls loadFromRms, which overwrites them when
     * GameCanvas.recordLoadPending is set. recalcStats has to run after the load so the derived
     * values match the loaded attributes and bonuses.
     */
    public Hero(DataLoader animDef, Image spriteSheet,
            GameCanvas game) {
        super(animDef, spriteSheet);
        this.game = game;
        Hero hero = this;

        level = 1;
        hero.strength = 10;
        hero.constitution = 10;
        hero.agility = 10;
        hero.innerPower = 10;
        // These HP and MP values are placeholders: on a new game they are replaced by maxHp and
        // maxMp below, and on a load by the saved values.
        hero.hp = 500 + (hero.constitution * 50);
        hero.mp = 250 + (hero.innerPower * 25);
        hero.actorId = 0;
        hero.moveSpeed = 8;
        hero.width = 24;
        hero.height = 20;
        hero.direction = 2;
        // Experience target for reaching level 2.
        hero.expToNext = GameBalance.calcExpToNext(hero.level + 1);
        hero.exp = 0;
        hero.money = 1000;
        hero.skillPoints = 100;
        hero.freePoints = 10;
        hero.setState(0);
        // Slots 0 to 2 are gear of type 1 with ids 0, 10 and 18. Slots 3 and 4 are ten potions
        // each, ids 0 and 5, marked equipped. The potions are also added to the bag, so using one
        // from the HUD lowers the count shown in the bag.
        hero.equipSlots = new Stat[5];
        hero.equipSlots[0] = new Stat(1, 0, 1);
        hero.equipSlots[1] = new Stat(1, 10, 1);
        hero.equipSlots[2] = new Stat(1, 18, 1);
        hero.equipSlots[3] = new Stat(0, 0, 10);
        hero.equipSlots[4] = new Stat(0, 5, 10);
        hero.equipSlots[3].setEquipped(true);
        hero.equipSlots[4].setEquipped(true);
        hero.attackBonus = 50;
        hero.defenseBonus = 30;
        hero.bag = new Inventory();
        hero.bag.add(hero.equipSlots[3]);
        hero.bag.add(hero.equipSlots[4]);
        // Collider matches the 24x20 body; getCollider moves it to the current position on every
        // call.
        hero.collider = new Rect(0, 0, hero.width, hero.height, -1);
        hero.attackBox = new Rect(0, 0, 20, 16, -1);
        hero.touchBox = new Rect(0, 0, 8, 8, -1);
        hero.recoverTimer = 0;
        // Loads the saved record only when a load was requested; an empty store leaves the
        // defaults above untouched.
        hero.loadFromRms(GameCanvas.recordLoadPending);
        hero.recalcStats();

        // Only a new game starts with full bars; a loaded game keeps the saved HP and MP.
        if (!GameCanvas.recordLoadPending) {
            hero.hp = hero.maxHp;
            hero.mp = hero.maxMp;
        }

        levelUpEffect = new AnimatedSprite(new DataLoader("/hero/lvup.sprite"),
                GameUi.loadImage("/hero/lvup"));
        skipImage = GameUi.loadImage("/hero/skip");
    }

    /**
     * Starts a six-frame arc drawn in paint, 16 pixels left of and 32 above the hero. The speed
     * goes 13, 10, 7, 4, 1, -2, so the image rises 33 pixels in total while drifting 12 pixels
     * left.
     */
    public final void startSkipEffect() {
        effectTimer = 6;
        effectSpeed = 16;
        effectX = x - 16;
        effectY = y - 32;
    }

    /**
     * Sets the weapon to id 9. applyEquipBonus then removes the bonus row of id 8 and adds that of
     * id 9.
     */
    public final void boostWeapon() {
        equipSlots[0].setId(9);
        applyEquipBonus(9);
    }

    /**
     * Creates the partner record the first time and updates it in place afterwards, so an existing
     * PartnerInfo object keeps its identity.
     */
    public final void setPartner(String partnerName, String partnerTitle,
            String partnerNote) {
        if (partner == null) {
            partner = new PartnerInfo(partnerName, partnerTitle, partnerNote);
            return;
        }
        partner.set(partnerName, partnerTitle, partnerNote);
    }

    public final Inventory getBag() {
        return bag;
    }

    /**
     * Rebuilds every derived stat from base attributes, bonuses and upgrade values. Example with
     * all attributes 10, zero attribute bonuses, attackBonus 50 and defenseBonus 30: attack = 60 +
     * 100 + 40 + upgrade + 50, defense = 30 + 50 + 20 + 30 = 130, maxHp = 1000 + upgrade, maxMp =
     * 500 + upgrade.
     */
    private void recalcStats() {
        // Upgrades.getUpgradeValue receives the attack value held before this assignment, as do
        // the other upgrade terms below.
        attack = 60 + ((strength + strengthBonus) * 10) + (agility << 2) + Upgrades.getUpgradeValue(attack, 6) + attackBonus;
        if (attack > 9999) {
            attack = 9999;
        }
        defense = 30 + ((constitution + constitutionBonus) * 5) + (innerPower << 1) + defenseBonus;
        if (defense > 9999) {
            defense = 9999;
        }
        dodgeRate = 5 + ((agility + agilityBonus) >> 1) + Upgrades.getUpgradeValue(attack, 7) + dodgeBonus;
        if (dodgeRate > 90) {
            dodgeRate = 90;
        }
        if (dodgeRate < 5) {
            dodgeRate = 5;
        }
        maxHp = 500 + ((constitution + constitutionBonus) * 50) + Upgrades.getUpgradeValue(attack, 4);
        if (maxHp > 99999) {
            maxHp = 99999;
        }
        maxMp = 250 + ((innerPower + innerPowerBonus) * 25) + Upgrades.getUpgradeValue(attack, 5);
        if (maxMp > 99999) {
            maxMp = 99999;
        }
    }

    // An exit tile matching the facing direction leads to another map, unless the story blocks it.
    public final void interactWithMap(Level stage, byte[][] tiles) {
        // While a story scene runs or an event is pending, exits do nothing, so a scene cannot be
        // left mid-script.
        if (GameCanvas.storyPaused || GameCanvas.eventFlag) {
            return;
        }
        byte tile = 0;
        // Grid size in 16-pixel tiles, used to clamp the probe position into the tile array.
        int cols = stage.getPixelWidth() >> 4;
        int rows = stage.getPixelHeight() >> 4;
        int yOffset = 0;
        // Only walking (1) and moving while hovering (10) can trigger an exit.
        if (state != 1 && state != 10) {
            return;
        }
        if (state == 10) {
            // In state 10 the sideways probes look one tile higher.
            yOffset = 16;
        }
        {
            // Picks the tile just ahead of the hero, clamped to the grid. Example facing down at x
            // = 40, y = 100: row (100 - 8) >> 4 = 5, column 40 >> 4 = 2.
            switch (direction) {
                case 1:
                    tile = tiles[(y + 8 - 16) >> 4 > rows - 1 ? rows - 1 : (y + 8 - 16) >> 4][x >> 4];
                    break;
                case 2:
                    tile = tiles[(y - 8) >> 4 < 0 ? 0 : (y - 8) >> 4][x >> 4];
                    break;
                case 3:
                    tile = tiles[(y - yOffset) >> 4 > rows - 1 ? rows - 1 : (y - yOffset) >> 4][(x + 8) >> 4 > cols - 1 ? cols - 1 : (x + 8) >> 4];
                    break;
                case 4:
                    tile = tiles[(y - yOffset) >> 4 > rows - 1 ? rows - 1 : (y - yOffset) >> 4][(x - 8) >> 4 < 0 ? 0 : (x - 8) >> 4];
                    break;
            }
        }
        // Zero or negative tiles are not exits.
        if (tile <= 0) {
            return;
        }
        // An exit tile stores the direction it must be entered in (1 up, 2 down, 3 left, 4 right),
        // so brushing past it from another side does nothing.
        if (direction != tile) {
            return;
        }
        int mapId;
        // Per-map story gates. A return blocks the exit, sometimes with a hint. Setting
        // storyPaused lets the map change but leaves positioning to the script that starts.
        switch (mapId = stage.getMapId()) {
            case 0:
                if (GameCanvas.progressFlags[5] < 152 && tile == 2) {
                        GameCanvas.showMessage("向上走，追击霍休");
                    return;
                }
                break;
            case 1:
                switch (GameCanvas.progressFlags[1]) {
                    case 1:
                        if (tile == 1) {
                                GameCanvas.showMessage("不行！不能再去霍休家，不然绝对要赔家具钱了");
                            // Pushes the hero back one tile so the blocked exit is not hit again
                            // on the next frame.
                            y -= 16;
                            return;
                        } else if (tile == 2) {
                            // Reaching this exit starts a scene; the map still changes below, but
                            // the hero is not moved to the spawn point.
                            GameCanvas.storyPaused = true;
                        }
                }
                break;
            case 2:
                switch (tile) {
                    case 1:
                        if (!GameCanvas.lastChapterStarted) {
                                GameCanvas.showMessage("不行！不能再去霍休家，不然绝对要赔家具钱了");
                            y -= 16;
                            return;
                        } else if (GameCanvas.progressFlags[5] == 1) {
                            GameCanvas.storyPaused = true;
                        }
                        break;
                    case 2:
                        if (GameCanvas.progressFlags[1] == 44) {
                            GameCanvas.storyPaused = true;
                        }
                        break;
                }
                break;
            case 3:
                if (tile == 4 && GameCanvas.progressFlags[1] == 55) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 5:
                if (tile == 3 && GameCanvas.progressFlags[1] == 63) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 6:
                if (tile == 2 && GameCanvas.progressFlags[1] == 78) {
                    // eventFlag is set together with storyPaused, which also keeps interactWithMap
                    // returning early until the event clears it.
                    GameCanvas.eventFlag = true;
                    GameCanvas.storyPaused = true;
                }
                break;
            case 7:
                if (tile == 4 && GameCanvas.progressFlags[1] == 134) {
                    // Without unlockFlag the exit opens a dialog, drops the hero to idle and steps
                    // 12 pixels back from the edge instead of changing maps.
                    if (GameCanvas.unlockFlag) {
                        GameCanvas.storyPaused = true;
                        break;
                    }
                    GameCanvas.openSendDialog(0);
                    setState(0);
                    x -= 12;
                    return;
                }
                break;
            case 8:
                if (GameCanvas.progressFlags[1] == 142) {
                    if (tile == 1) {
                        GameCanvas.storyPaused = true;
                        break;
                    }
                        GameCanvas.showMessage("向上走，去见大金鹏王");
                    return;
                }
                break;
            case 10:
                if (GameCanvas.progressFlags[2] == 1) {
                    if (tile == 4) {
                        GameCanvas.eventFlag = true;
                        GameCanvas.storyPaused = true;
                    }
                }
                break;
            case 13:
                if (GameCanvas.progressFlags[2] == 12 && tile == 4) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 14:
                // Before progress 20 only the upward exit works, and it starts a scene; every
                // other exit shows a hint.
                if (GameCanvas.progressFlags[2] < 20) {
                    if (tile == 1) {
                        GameCanvas.storyPaused = true;
                        break;
                    }
                        GameCanvas.showMessage("向上走，先去寒梅山庄里找那个人吧");
                    return;
                } else if (GameCanvas.progressFlags[2] < 140) {
                    if (tile == 1 && GameCanvas.progressFlags[2] == 139) {
                        GameCanvas.storyPaused = true;
                        break;
                    }
                    if (tile != 1 && tile != 3) {
                        break;
                    }
                        if (GameCanvas.progressFlags[2] < 100) {
                        GameCanvas.showMessage("去后山，向上走");
                        return;
                    }
                        GameCanvas.showMessage("先去找西门交差吧。");
                    return;
                }
                break;
            case 16:
                if (GameCanvas.progressFlags[2] == 74) {
                    if (tile == 1) {
                        GameCanvas.storyPaused = true;
                    }
                    break;
                } else if (GameCanvas.progressFlags[2] < 140) {
                    if (tile == 2) {
                        if (GameCanvas.progressFlags[2] < 100) {
                            GameCanvas.showMessage("去后山，向上走");
                            return;
                        }
                            GameCanvas.showMessage("先去找西门交差吧。");
                        return;
                    }
                }
                break;
            case 17:
                if (GameCanvas.progressFlags[2] == 77) {
                    if (tile == 1) {
                        GameCanvas.storyPaused = true;
                    }
                }
                break;
            case 20:
                if (GameCanvas.progressFlags[2] == 86) {
                    if (tile == 1) {
                        GameCanvas.eventFlag = true;
                        GameCanvas.storyPaused = true;
                    }
                }
                break;
            case 27:
                if (GameCanvas.progressFlags[3] == 57 && tile == 4) {
                    GameCanvas.eventFlag = true;
                    GameCanvas.storyPaused = true;
                }
                break;
            case 29:
                if (GameCanvas.progressFlags[3] == 63 && tile == 4) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 30:
                if (GameCanvas.progressFlags[3] == 75 && tile == 1) {
                    GameCanvas.storyPaused = true;
                }
                if (GameCanvas.progressFlags[3] < 76 && (tile == 4 || tile == 2)) {
                        GameCanvas.showMessage("去悦来客栈找欧阳");
                    return;
                }
                break;
            case 32:
                if (GameCanvas.progressFlags[4] == 71 && tile == 1) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 33:
                // Until the chapter-4 flag is set, the left exit is refused with a hint.
                if (GameCanvas.progressFlags[4] < 1 && tile == 4) {
                        GameCanvas.showMessage("去珠光宝气阁讨债，向上走");
                    return;
                }
                if (GameCanvas.progressFlags[3] == 150) {
                    if (tile == 1) {
                        GameCanvas.storyPaused = true;
                    }
                } else if (GameCanvas.progressFlags[4] == 53) {
                    if (tile == 3) {
                            GameCanvas.showMessage("去练功坪找霍天青决斗，向右走");
                        return;
                    }
                    if (tile == 4) {
                        GameCanvas.storyPaused = true;
                    }
                }
                break;
            case 35:
                if (GameCanvas.progressFlags[4] == 1) {
                    if (tile == 2) {
                        GameCanvas.storyPaused = true;
                    }
                }
                break;
            case 41:
                if (GameCanvas.progressFlags[3] == 157 && tile == 1) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 44:
                if (GameCanvas.progressFlags[4] == 109 && tile == 1) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 47:
                if (GameCanvas.progressFlags[4] == 116 && tile == 2) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 51:
                if (GameCanvas.progressFlags[5] == 53 && tile == 4) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 55:
                if (GameCanvas.progressFlags[5] == 66 && tile == 4) {
                    GameCanvas.storyPaused = true;
                }
                break;
            case 57:
                if (GameCanvas.progressFlags[5] == 74 && tile == 4) {
                    GameCanvas.storyPaused = true;
                }
                break;
        }
        // stageTable[mapId][tile - 1] holds the target map and spawn tile coordinates; shifting by
        // 4 turns tiles into pixels. Example: entry {3, 5, 10} loads map 3 with the spawn at pixel
        // (80, 160).
        stage.loadMap(ByteTable.stageTable[mapId][tile - 1][0]);
        int targetX = ByteTable.stageTable[mapId][tile - 1][1] << 4;
        int targetY = ByteTable.stageTable[mapId][tile - 1][2] << 4;
        stage.centerCamera(targetX, targetY);
        // During a scene the camera moves to the spawn point but the hero stays where the script
        // expects.
        if (!GameCanvas.storyPaused) {
            setPosition(targetX, targetY);
        }
    }

    /**
     * Centres the box on x and lifts it 4 pixels. Example: x = 100, y = 50 with a 24x20 body gives
     * a box at (88, 36).
     */
    public final Rect getCollider() {
        collider.setX(x - (width >> 1));
        collider.setY((y - (height >> 1)) - 4);
        return collider;
    }

    /**
     * An 8x8 box centred on x, spanning y - 12 to y - 4. Example: x = 100, y = 50 gives (96, 38).
     */
    public final Rect getTouchBox() {
        touchBox.setX(x - 4);
        touchBox.setY(y - 12);
        return touchBox;
    }

    /**
     * On overlap the hero goes back to the position stored by savePosition on the previous frame
     * and keys are cleared. The state drops to idle unless the hero is hovering (7).
     */
    private boolean collideWithTiles(TileMap map) {
        if (getTouchBox().overlapsTiles(map)) {
            restorePosition();

            if (state != 7) {
                setState(0);
            }

            GameCanvas.clearKeys();
            return true;
        }
        return false;
    }

    /**
     * Tests the touch box against enabled stationary actors and stops at the first hit, after
     * restoring the previous position. Walking stops, but attacks and other states continue.
     */
    public final boolean collideWith(Level level) {
        Actor[] actors = level.getSprites();
        int mapId = level.getMapId();

        for (int i = 0; i < level.getSpriteCount(); i++) {
            if (actors[i].enabled && actors[i].isStationary()) {
                if (getTouchBox().intersects(actors[i].getCollider())) {
                    GameCanvas.clearKeys();
                    restorePosition();

                    if (state == 1) {
                        setState(0);
                    }

                    // signposts tell where the road leads
                    if (actors[i].getActorId() == 61) {
                        // The hint depends on the map and on which half of it the hero stands in;
                        // maps not listed show nothing.
                        switch (mapId) {
                            case 8:
                                if (x < 100) {
                                        GameCanvas.showMessage("通往霍休宅");
                                } else {
                                        GameCanvas.showMessage("通往寒梅山庄");
                                }
                                break;
                            case 10:
                                    GameCanvas.showMessage("通往金鹏山庄");
                                break;
                            case 14:
                                if (x < 100) {
                                        GameCanvas.showMessage("通往金鹏山庄");
                                } else {
                                        GameCanvas.showMessage("通往寒梅后山、洛阳");
                                }
                                break;
                            case 16:
                                if (y < 120) {
                                        GameCanvas.showMessage("通往鬼哭洞");
                                } else {
                                        GameCanvas.showMessage("通往洛阳");
                                }
                                break;
                            case 29:
                                if (x < 100) {
                                        GameCanvas.showMessage("通往寒梅山庄");
                                } else {
                                        GameCanvas.showMessage("通往洛阳");
                                }
                                break;
                            case 30:
                                if (x < 480) {
                                        GameCanvas.showMessage("通往珠光宝气阁");
                                } else {
                                        GameCanvas.showMessage("通往玄灵洞");
                                }
                                break;
                        }
                    }

                    // The result is used by the hover exit check, which refuses to leave state 7
                    // on a hit.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Ids 0 to 4 restore HP and 5 to 9 restore MP; ids 4 and 9 restore the full maximum, which
     * changeHp or changeMp clamps. One unit of type 0 is then removed from the bag, and any other
     * id consumes a unit without healing.
     */
    private void usePotion(int potionId) {
        warnCount = 0;

        switch (potionId) {
            case 0:
                changeHp(200);
                break;
            case 1:
                changeHp(500);
                break;
            case 2:
                changeHp(1500);
                break;
            case 3:
                changeHp(5000);
                break;
            case 4:
                changeHp(maxHp);
                break;
            case 5:
                changeMp(100);
                break;
            case 6:
                changeMp(300);
                break;
            case 7:
                changeMp(1000);
                break;
            case 8:
                changeMp(3000);
                break;
            case 9:
                changeMp(maxMp);
                break;
        }

        bag.consume(this, 0, potionId, 1);
    }

    /**
     * Per-frame movement and action logic. During a story scene, scripted steps are chosen from
     * the highest chapter whose progress flag is non-zero. Otherwise keys are read in idle,
     * collisions and bounds are resolved, the camera follows, and the state machine advances.
     * Companion hits are applied at the end unless a charged attack started this frame.
     */
    public final void update(Level level, TileMap map, Actor[] actors, Vector vector) {
        if (recoverTimer > 0) {
            recoverTimer--;
        }

        if (!enabled) {
            return;
        }

        int cameraX = level.getCameraX();
        int cameraY = level.getCameraY();
        int extra = 0;
        int pressed = 0;

        // Each per-state branch leaves through this labelled block, so only walking and hover
        // movement reach the step-and-accelerate code near its end.
        frameLogic: {
            if (GameCanvas.storyPaused) {
                // scripted moves while a story scene is running
                if (GameCanvas.progressFlags[5] > 0) {
                    // Steps that turn the hero also advance the flag so they run once. Steps that
                    // call startMove leave the flag alone; updateMove below carries the motion
                    // out.
                    switch (GameCanvas.progressFlags[5]) {
                        case 1:
                            startMove(x, 176, 1);
                            break;
                        case 7:
                            setDirection(2);
                            GameCanvas.progressFlags[5]++;
                            break;
                        case 22:
                            startMove(x, y - 16, 1);
                            break;
                        case 24:
                            startMove(x, y - 32, 1);
                            break;
                        case 74:
                            startMove(200, 176, 1);
                            break;
                        case 107:
                            startMove(x, 144, 1);
                            break;
                        case 113:
                            startMove(64, 272, 3);
                            break;
                        case 142:
                            setDirection(3);
                            GameCanvas.progressFlags[5]++;
                    }
                } else if (GameCanvas.progressFlags[4] > 0) {
                    switch (GameCanvas.progressFlags[4]) {
                        case 6:
                            startMove(x - 16, y, 3);
                            break;
                        case 53:
                            startMove(192, 208, 1);
                            break;
                        case 71:
                            startMove(x, 400, 1);
                            break;
                        case 83:
                            setDirection(4);
                            GameCanvas.progressFlags[4]++;
                            break;
                        case 95:
                            setDirection(2);
                            GameCanvas.progressFlags[4]++;
                            break;
                    }
                } else if (GameCanvas.progressFlags[3] > 0) {
                    switch (GameCanvas.progressFlags[3]) {
                        case 75:
                            startMove(136, 192, 1);
                            break;
                        case 166:
                            setDirection(2);
                            GameCanvas.progressFlags[3]++;
                            break;
                        case 211:
                            startMove(x, y - 16, 1);
                            break;
                    }
                } else if (GameCanvas.progressFlags[2] > 0) {
                    switch (GameCanvas.progressFlags[2]) {
                        case 14:
                            startMove(x, 240, 1);
                            break;
                        case 72:
                            startMove(x, 384, 2);
                            break;
                        case 74:
                            startMove(64, 128, 1);
                            break;
                        case 111:
                            setPosition(x, y - 32);
                            GameCanvas.progressFlags[2]++;
                            break;
                        case 145:
                            setDirection(2);
                            GameCanvas.progressFlags[2]++;
                            break;
                        case 161:
                            setDirection(1);
                            GameCanvas.progressFlags[2]++;
                            break;
                        case 179:
                        case 182:
                            x -= 2;
                            GameCanvas.progressFlags[2]++;
                            break;
                        case 180:
                        case 181:
                            x += 2;
                            GameCanvas.progressFlags[2]++;
                            break;
                        case 189:
                            setDirection(4);
                            GameCanvas.progressFlags[2]++;
                            break;
                        case 200:
                            startMove(x + 32, y, 4);
                            break;
                        case 206:
                            x -= 32;
                            setState(13);
                            GameCanvas.progressFlags[2]++;
                            break;
                        case 219:
                            setState(0);
                            GameCanvas.progressFlags[2]++;
                            setDirection(1);
                            break;
                    }
                } else if (GameCanvas.progressFlags[1] > 0) {
                    switch (GameCanvas.progressFlags[1]) {
                        case 2:
                            startMove(x, 160, 3);
                            break;
                        case 14:
                            setDirection(3);
                            GameCanvas.progressFlags[1]++;
                            break;
                        case 18:
                        case 113:
                            setDirection(4);
                            GameCanvas.progressFlags[1]++;
                            break;
                        case 22:
                            setDirection(2);
                            GameCanvas.progressFlags[1]++;
                            break;
                        case 80:
                            startMove(x, 128, 2);
                            break;
                        case 142:
                            startMove(x, 192, 1);
                            break;
                        case 200:
                            startMove(x, 304, 1);
                            break;
                        case 224:
                            startMove(x, 400, 2);
                            break;
                    }
                } else {
                    switch (GameCanvas.progressFlags[0]) {
                        case 39:
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                            setDirection(3);
                            GameCanvas.progressFlags[0]++;
                            break;
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                            setDirection(4);
                            GameCanvas.progressFlags[0]++;
                            break;
                        case 49:
                        case 88:
                        case 130:
                            setDirection(2);
                            GameCanvas.progressFlags[0]++;
                            break;
                        case 58:
                            setState(2);
                            GameCanvas.progressFlags[0]++;
                            break;
                        case 60:
                            setDirection(4);
                            setState(4);
                            GameCanvas.progressFlags[0]++;
                            break;
                        case 63:
                            summonCompanion();
                            GameCanvas.progressFlags[0]++;
                            level.shake(16);
                            break;
                        case 75:
                        case 113:
                            setDirection(3);
                            GameCanvas.progressFlags[0]++;
                            break;
                        case 142:
                            startMove(x, 296, 2);
                            break;
                        case 148:
                            startMove(x, 336, 2);
                            break;
                        case 157:
                            startMove(x, 432, 2);
                            break;
                        case 161:
                            startMove(x, 240, 2);
                            break;
                    }
                }

                // Animation during scenes. Idle uses 2 frames per direction, walking 4 and attacks
                // 6. Example idle facing left (3): frames 4 and 5, and 5 + 1 = 6 > 5 wraps back to
                // 4.
                switch (state) {
                    case 0:
                        if (GameCanvas.shakeIndex == 0) {
                            // Idle frames only advance when shakeIndex is 0, which slows the
                            // breathing animation.
                            frame = ++frame > (direction << 1) - 1 ? (direction - 1) << 1 : frame;
                        }

                        break;
                    case 1:
                        // Scripted walking moves 8 pixels per frame in the facing direction.
                        frame = ++frame > (direction << 2) - 1 ? (direction - 1) << 2 : frame;

                        switch (direction) {
                            case 1:
                                y -= 8;
                                break;
                            case 2:
                                y += 8;
                                break;
                            case 3:
                                x -= 8;
                                break;
                            case 4:
                                x += 8;
                                break;
                        }

                        break;
                    case 2:
                        frame++;

                        // A scripted attack lasts six frames, advances the chapter-0 flag when
                        // done and hits on its third frame; for direction 2 that is frames 6 to 11
                        // with the hit on frame 8.
                        if (frame > direction * 6 - 1) {
                            setState(0);
                            GameCanvas.progressFlags[0]++;
                        }

                        if (frame == (direction - 1) * 6 + 2) {
                            applyAttackHits(level, actors);
                        }

                        break;
                    case 4:
                        frame++;

                        // The skill fires two spreading bullets on the fourth of its six frames.
                        // Example facing down (2): frame 9 within 6 to 11. The break skips the end
                        // test for that frame.
                        if (frame == direction * 6 - 3) {
                            int spareX = 0;
                            int spareY = 0;
                            int damage = Upgrades.getUpgradeValue(attack, 1);

                            switch (direction) {
                                case 1:
                                    vector.addElement(new Bullet(GameUi.skill1Image, x - 28, y - 48, -2, -10, 0, damage, 20, direction));
                                    vector.addElement(new Bullet(GameUi.skill1Image, x, y - 48, 2, -10, 0, damage, 20, direction));
                                    break;
                                case 2:
                                    vector.addElement(new Bullet(GameUi.skill1Image, x - 28, y, -2, 10, 0, damage, 20, direction));
                                    vector.addElement(new Bullet(GameUi.skill1Image, x, y, 2, 10, 0, damage, 20, direction));
                                    break;
                                case 3:
                                    vector.addElement(new Bullet(GameUi.skill1Image, x - 36, y - 32, -10, -2, 0, damage, 20, direction));
                                    vector.addElement(new Bullet(GameUi.skill1Image, x - 36, y - 4, -10, 2, 0, damage, 20, direction));
                                    break;
                                case 4:
                                    vector.addElement(new Bullet(GameUi.skill1Image, x + 8, y - 32, 10, -2, 0, damage, 20, direction));
                                    vector.addElement(new Bullet(GameUi.skill1Image, x + 8, y - 4, 10, 2, 0, damage, 20, direction));
                                    break;
                            }

                            break;
                        }

                        if (frame > direction * 6 - 1) {
                            setState(0);
                            GameCanvas.progressFlags[0]++;
                            setDirection(2);
                        }
                        break;
                }

                updateMove();

                // While the level is scrolling on its own, the camera is not snapped back to the
                // hero.
                if (!level.isScrolling()) {
                    level.centerCamera(x, y);
                }
            } else {
                // Action keys are read only when idle: 16 attack, 32 companion skill, 64 take-off,
                // 8192 charge toggle and 32768 bullet skill.
                if (state == 0) {
                    switch (pressed = GameCanvas.getKeyState()) {
                        case 16:
                            // A running script (scriptId 0 or above) blocks the attack key, which
                            // leaves that key free for talking.
                            if (GameCanvas.scriptId < 0) {
                                setState(2);
                            }
                            break;
                        case 32:
                            GameCanvas.clearKeys();

                            // The companion skill needs a learned level, a zero cooldown and
                            // enough MP, in that order; each failed check shows its own uiMessages
                            // entry (11, 12 or 13).
                            if (Upgrades.getLevel(2) > 0) {
                                if (skillCooldown2 == 0) {
                                    if (mp >= Upgrades.getMpCost(2, this)) {
                                        skillCooldown2 = Upgrades.getCooldown(2);
                                        setState(0);
                                        summonCompanion();
                                        changeMp(-Upgrades.getMpCost(2, this));
                                        break;
                                    } else {
                                        GameCanvas.showMessage(GameData2.uiMessages[13]);
                                    }
                                } else {
                                    GameCanvas.showMessage(GameData2.uiMessages[12]);
                                }
                            } else {
                                GameCanvas.showMessage(GameData2.uiMessages[11]);
                            }
                            break;
                        case 64:
                            GameCanvas.clearKeys();

                            if (Upgrades.getLevel(3) > 0) {
                                if (mp >= Upgrades.getMpCost(3, this)) {
                                    // Taking off costs MP up front; state 8 then plays its lead-in
                                    // and switches to hovering.
                                    setState(8);
                                    changeMp(-Upgrades.getMpCost(3, this));
                                } else {
                                    GameCanvas.showMessage(GameData2.uiMessages[13]);
                                }
                            } else {
                                GameCanvas.showMessage(GameData2.uiMessages[11]);
                                GameCanvas.openSendDialog(5);
                            }
                            break;
                        case 8192:
                            GameCanvas.clearKeys();
                            // Pressing the key again disarms the charge. Arming only checks MP;
                            // the cost is paid when an attack actually becomes charged.
                            if (chargingSkill) {
                                chargingSkill = false;
                                break;
                            } else {
                                if (Upgrades.getLevel(0) > 0) {
                                    if (mp >= Upgrades.getMpCost(0, this)) {
                                        chargingSkill = true;
                                        break;
                                    }
                                    GameCanvas.showMessage(GameData2.uiMessages[13]);
                                    break;
                                }
                                GameCanvas.showMessage(GameData2.uiMessages[11]);
                                break;
                            }
                        case 32768:
                            GameCanvas.clearKeys();

                            if (Upgrades.getLevel(1) > 0) {
                                if (skillCooldown1 == 0) {
                                    if (mp >= Upgrades.getMpCost(1, this)) {
                                        skillCooldown1 = Upgrades.getCooldown(1);
                                        setState(4);
                                        changeMp(-Upgrades.getMpCost(1, this));
                                        break;
                                    }
                                    GameCanvas.showMessage(GameData2.uiMessages[13]);
                                    break;
                                }
                                GameCanvas.showMessage(GameData2.uiMessages[12]);
                                break;
                            }
                            GameCanvas.showMessage(GameData2.uiMessages[11]);
                            break;
                    }
                }


                // Hovering and hover movement ignore walls and actors, which is what lets the hero
                // cross blocked tiles in the air.
                if (state != 10 && state != 7) {
                    collideWithTiles(map);
                    collideWith(level);
                }

                Level level2 = level;
                Hero hero2 = this;

                // Keeps the hero at least 8 pixels inside the left, right and bottom edges and 24
                // from the top. Hitting an edge stops walking but keeps hover movement going.
                if (hero2.x < 8) {
                    hero2.x = 8;

                    if (hero2.state != 10) {
                        hero2.setState(0);
                    }

                    GameCanvas.clearKeys();
                }

                if (hero2.y < 24) {
                    hero2.y = 24;

                    if (hero2.state != 10) {
                        hero2.setState(0);
                    }

                    GameCanvas.clearKeys();
                }

                if (hero2.x > level2.getPixelWidth() - 8) {
                    hero2.x = level2.getPixelWidth() - 8;

                    if (hero2.state != 10) {
                        hero2.setState(0);
                    }

                    GameCanvas.clearKeys();
                }

                if (hero2.y > level2.getPixelHeight() - 8) {
                    hero2.y = level2.getPixelHeight() - 8;

                    if (hero2.state != 10) {
                        hero2.setState(0);
                    }

                    GameCanvas.clearKeys();
                }

                // Stores the position after collision and clamping, so the next frame's collision
                // can restore this point.
                savePosition();

                switch (state) {
                    case 0:
                        // Direction keys 1, 2, 4 and 8 map to directions left (3), right (4), up
                        // (1) and down (2).
                        switch (pressed) {
                            case 1:
                                direction = 3;
                                setState(1);
                                break;
                            case 2:
                                direction = 4;
                                setState(1);
                                break;
                            case 4:
                                direction = 1;
                                setState(1);
                                break;
                            case 8:
                                direction = 2;
                                setState(1);
                                break;
                        }
                        break;
                    case 1:
                        // While walking, releasing all keys stops the hero, a new direction moves
                        // the frame into that direction's range, and the skill keys cancel the
                        // walk.
                        switch (GameCanvas.getKeyState()) {
                            case 0:
                                setState(0);
                                break;
                            case 1:
                                direction = 3;

                                // Walking frames are 4 per direction: up 0 to 3, down 4 to 7, left
                                // 8 to 11 and right 12 to 15.
                                if (frame < 8 || frame > 11) {
                                    frame = 8;
                                }
                                break;
                            case 2:
                                direction = 4;

                                if (frame < 12) {
                                    frame = 12;
                                }
                                break;
                            case 4:
                                direction = 1;

                                if (frame > 3) {
                                    frame = 0;
                                }
                                break;
                            case 8:
                                direction = 2;

                                if (frame < 4 || frame > 7) {
                                    frame = 4;
                                }
                                break;
                            case 16:
                                setState(2);
                                break;
                            case 32:
                            case 64:
                            case 8192:
                            case 32768:
                                setState(0);
                                break;
                        }
                        break;
                    case 7:
                        // From hovering, a direction key starts hover movement with the first
                        // frame of that direction.
                        switch (GameCanvas.getKeyState()) {
                            case 1:
                                direction = 3;
                                setState(10);
                                frame = (direction - 1) << 2;
                                break;
                            case 2:
                                direction = 4;
                                setState(10);
                                frame = (direction - 1) << 2;
                                break;
                            case 4:
                                direction = 1;
                                setState(10);
                                frame = (direction - 1) << 2;
                                break;
                            case 8:
                                direction = 2;
                                setState(10);
                                frame = (direction - 1) << 2;
                                break;
                            case 64:
                                GameCanvas.clearKeys();

                                // Leaving the air is refused while standing on a wall or an actor;
                                // both checks restore the previous position if they hit.
                                if (!collideWithTiles(map) && !collideWith(level)) {
                                    setState(9);
                                } else {
                                        GameCanvas.showMessage("此处不能降落");
                                }
                                break;
                        }
                        break;
                    case 10:
                        switch (GameCanvas.getKeyState()) {
                            case 1:
                                direction = 3;

                                if (frame < 8 || frame > 11) {
                                    frame = 8;
                                }
                                break;
                            case 2:
                                direction = 4;

                                if (frame < 12) {
                                    frame = 12;
                                }
                                break;
                            case 4:
                                direction = 1;

                                if (frame > 3) {
                                    frame = 0;
                                }
                                break;
                            case 8:
                                direction = 2;

                                if (frame < 4 || frame > 7) {
                                    frame = 4;
                                }
                                break;
                            case 64:
                                setState(7);
                                break;
                            // Any key other than a direction, including none, returns hover
                            // movement to plain hovering.
                            default:
                                setState(7);
                        }
                }

                int spareP = 0;
                int spareQ = 0;

                // let the camera follow the hero
                switch (state) {
                    case 1:
                    case 10: {
                        int distance;
                        int step;

                        if ((distance = Math.abs(x - cameraX - 120)) > moveSpeed >> 1) {
                            if (distance > moveSpeed << 1) {
                                step = 4;
                            } else if (distance > moveSpeed) {
                                step = 2;
                            } else {
                                step = 1;
                            }

                            if (x - cameraX < 120) {
                                // While moving, the camera is not eased on the side the hero is
                                // heading toward, because the acceleration code below handles that
                                // side.
                                if (direction != 3) {
                                    level.setCameraX(level.getCameraX() - step);
                                }
                            } else if (x - cameraX > 120) {
                                if (direction != 4) {
                                    level.setCameraX(level.getCameraX() + step);
                                }
                            }
                        }

                        if ((distance = Math.abs(y - cameraY - 160)) > moveSpeed >> 1) {
                            if (distance > moveSpeed << 1) {
                                step = 4;
                            } else if (distance > moveSpeed) {
                                step = 2;
                            } else {
                                step = 1;
                            }

                            if (y - cameraY < 160) {
                                if (direction != 1) {
                                    level.setCameraY(level.getCameraY() - step);
                                }
                            } else if (y - cameraY > 160) {
                                if (direction != 2) {
                                    level.setCameraY(level.getCameraY() + step);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        int distance;
                        int step;

                        if ((distance = Math.abs(x - cameraX - 120)) > moveSpeed >> 1) {
                            if (distance > moveSpeed << 1) {
                                step = 4;
                            } else if (distance > moveSpeed) {
                                step = 2;
                            } else {
                                step = 1;
                            }

                            if (x - cameraX < 120) {
                                level.setCameraX(level.getCameraX() - step);
                            } else if (x - cameraX > 120) {
                                level.setCameraX(level.getCameraX() + step);
                            }
                        }

                        if ((distance = Math.abs(y - cameraY - 160)) > moveSpeed >> 1) {
                            if (distance > moveSpeed << 1) {
                                step = 4;
                            } else if (distance > moveSpeed) {
                                step = 2;
                            } else {
                                step = 1;
                            }

                            if (y - cameraY < 160) {
                                level.setCameraY(level.getCameraY() - step);
                            } else if (y - cameraY > 160) {
                                level.setCameraY(level.getCameraY() + step);
                            }
                        }
                    }
                }

                switch (state) {
                    case 0:
                        if (GameCanvas.shakeIndex == 0) {
                            frame = ++frame > (direction << 1) - 1 ? (direction - 1) << 1 : frame;
                        }
                        // Breaking out of the labelled block skips the movement code; only states
                        // 1 and 10 carry on to it.
                        break frameLogic;
                    case 1:
                        if (GameCanvas.blinkFrame % 3 == 0) {
                            // Walking leaves a wave effect every third blink frame.
                            WaveEffects.spawn(x, y, direction);
                        }
                        break;
                    case 2:
                        // When charged and MP suffices, the attack becomes a charged attack and
                        // the MP is paid. The return skips companion hits for this frame.
                        // chargingSkill stays set, so later attacks keep being charged until MP
                        // runs short.
                        if (chargingSkill) {
                            if (mp >= Upgrades.getMpCost(0, this)) {
                                setState(3);
                                changeMp(-Upgrades.getMpCost(0, this));
                                return;
                            }
                            chargingSkill = false;
                        }

                        frame++;

                        if (frame > direction * 6 - 1) {
                            setState(0);
                        }

                        // The plain attack hits once, on the third of its six frames.
                        if (frame == (direction - 1) * 6 + 2) {
                            applyAttackHits(level, actors);
                        }
                        break frameLogic;
                    case 3:
                        frame++;

                        if (frame > direction * 6 - 1) {
                            setState(0);
                        }

                        // Charged attacks hit on several frames. Below level 6 that is positions 2
                        // and 3 of each six-frame cycle; from level 6 it is positions 2 to 4.
                        // Example facing left at level 8: frames 14, 15 and 16.
                        if (Upgrades.getLevel(0) < 6) {
                            if (frame % 6 > 1 && frame % 6 < 4) {
                                applyAttackHits(level, actors);
                            }
                        } else if (frame % 6 > 1 && frame % 6 < 5) {
                            applyAttackHits(level, actors);
                        }
                        break frameLogic;
                    case 4:
                        frame++;

                        // The bullet skill always fires the two spreading bullets. Above level 5
                        // it adds one straight bullet, and above level 10 it adds two narrower
                        // bullets instead.
                        if (frame == direction * 6 - 3) {
                            byte skillLevel = Upgrades.getLevel(1);
                            int damage = Upgrades.getUpgradeValue(attack, 1);

                            if (skillLevel > 10) {
                                switch (direction) {
                                    case 1:
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 28 + 10, y - 48, -1, -10, 0, damage, 20, direction));
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 10, y - 48, 1, -10, 0, damage, 20, direction));
                                        break;
                                    case 2:
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 28 + 10, y, -1, 10, 0, damage, 20, direction));
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 10, y, 1, 10, 0, damage, 20, direction));
                                        break;
                                    case 3:
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 36, y - 32 + 10, -10, -1, 0, damage, 20, direction));
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 36, y - 4 - 10, -10, 1, 0, damage, 20, direction));
                                        break;
                                    case 4:
                                        vector.addElement(new Bullet(GameUi.skill1Image, x + 8, y - 32 + 10, 10, -1, 0, damage, 20, direction));
                                        vector.addElement(new Bullet(GameUi.skill1Image, x + 8, y - 4 - 10, 10, 1, 0, damage, 20, direction));
                                        break;
                                }
                            } else if (skillLevel > 5) {
                                switch (direction) {
                                    case 1:
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 14, y - 48, 0, -10, 0, damage, 20, direction));
                                        break;
                                    case 2:
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 14, y, 0, 10, 0, damage, 20, direction));
                                        break;
                                    case 3:
                                        vector.addElement(new Bullet(GameUi.skill1Image, x - 36, y - 18, -10, 0, 0, damage, 20, direction));
                                        break;
                                    case 4:
                                        vector.addElement(new Bullet(GameUi.skill1Image, x + 8, y - 18, 10, 0, 0, damage, 20, direction));
                                        break;
                                }
                            }

                            switch (direction) {
                                case 1:
                                    vector.addElement(new Bullet(GameUi.skill1Image, x - 28, y - 48, -2, -10, 0, damage, 20, direction));
                                    vector.addElement(new Bullet(GameUi.skill1Image, x, y - 48, 2, -10, 0, damage, 20, direction));
                                    break;
                                case 2:
                                    vector.addElement(new Bullet(GameUi.skill1Image, x - 28, y, -2, 10, 0, damage, 20, direction));
                                    vector.addElement(new Bullet(GameUi.skill1Image, x, y, 2, 10, 0, damage, 20, direction));
                                    break;
                                case 3:
                                    vector.addElement(new Bullet(GameUi.skill1Image, x - 36, y - 32, -10, -2, 0, damage, 20, direction));
                                    vector.addElement(new Bullet(GameUi.skill1Image, x - 36, y - 4, -10, 2, 0, damage, 20, direction));
                                    break;
                                case 4:
                                    vector.addElement(new Bullet(GameUi.skill1Image, x + 8, y - 32, 10, -2, 0, damage, 20, direction));
                                    vector.addElement(new Bullet(GameUi.skill1Image, x + 8, y - 4, 10, 2, 0, damage, 20, direction));
                                    break;
                            }

                            break frameLogic;
                        }

                        if (frame > direction * 6 - 1) {
                            setState(0);
                        }
                        break frameLogic;
                    case 6:
                        // The hit reaction set by tick lasts a single frame.
                        setState(0);
                        break frameLogic;
                    case 7:
                        frame = ++frame > (direction << 2) - 1 ? (direction - 1) << 2 : frame;
                        break frameLogic;
                    case 8:
                        frame++;

                        // Lead-in frames 0 to 8, then hovering.
                        if (frame > 8) {
                            setState(7);
                        }
                        break frameLogic;
                    case 9:
                        frame++;

                        if (frame > 5) {
                            setState(0);
                        }
                        break frameLogic;
                    case 10:
                        break;
                    case 12:
                        frame++;

                        // The death animation plays 14 frames and then enters the final state.
                        if (frame > 13) {
                            setState(13);
                        }
                        break frameLogic;
                    case 13:
                        GameCanvas.clearKeys();
                        // The final state hands control to game state 12.
                        GameCanvas.setGameState((byte) 12);
                        break frameLogic;
                    default:
                        break frameLogic;
                }

                // walking and flying: move one step and let the camera speed up behind the hero
                switch (direction) {
                    case 1:
                        accelDown = 0;
                        holdLeft = 0;
                        holdDown = 0;
                        holdRight = 0;
                        // Moves one step and clamps at the map edge. Once the hero is past the
                        // screen anchor for two frames, the camera accelerates by 1, then 2, then
                        // steps of 2 up to moveSpeed. With moveSpeed 8 the camera speeds are 1, 2,
                        // 4, 6, 8, 8 and so on.
                        y = y - moveSpeed < 0 ? 0 : y - moveSpeed;

                        if (y - cameraY < 160) {
                            if (holdUp < 2) {
                                holdUp++;
                            }

                            if (holdUp > 1) {
                                if (accelUp < 2) {
                                    accelUp++;
                                } else if (accelUp < moveSpeed) {
                                    accelUp += 2;
                                }

                                level.setCameraY(level.getCameraY() - accelUp);
                            }
                        }
                        break;
                    case 2:
                        accelUp = 0;
                        holdLeft = 0;
                        holdUp = 0;
                        holdRight = 0;
                        y = y + moveSpeed >= level.getPixelHeight() - 1 ? level.getPixelHeight() - 1 : y + moveSpeed;

                        if (y - cameraY > 160) {
                            if (holdDown < 2) {
                                holdDown++;
                            }

                            if (holdDown > 1) {
                                if (accelDown < 2) {
                                    accelDown++;
                                } else if (accelDown < moveSpeed) {
                                    accelDown += 2;
                                }

                                level.setCameraY(level.getCameraY() + accelDown);
                            }
                        }
                        break;
                    case 3:
                        accelRight = 0;
                        holdRight = 0;
                        holdUp = 0;
                        holdDown = 0;
                        x = x - moveSpeed < 0 ? 0 : x - moveSpeed;

                        if (x - cameraX < 120) {
                            if (holdLeft < 2) {
                                holdLeft++;
                            }

                            if (holdLeft > 1) {
                                if (accelLeft < 2) {
                                    accelLeft++;
                                } else if (accelLeft < moveSpeed) {
                                    accelLeft += 2;
                                }

                                level.setCameraX(level.getCameraX() - accelLeft);
                            }
                        }
                        break;
                    case 4:
                        accelLeft = 0;
                        holdLeft = 0;
                        holdUp = 0;
                        holdDown = 0;
                        // Example on a 320-pixel map with moveSpeed 8: x = 312 gives 312 + 9 ≥
                        // 320, so x is clamped to 319.
                        x = x + moveSpeed + 1 >= level.getPixelWidth() ? level.getPixelWidth() - 1 : x + moveSpeed;

                        if (x - cameraX > 120) {
                            if (holdRight < 2) {
                                holdRight++;
                            }

                            if (holdRight > 1) {
                                if (accelRight < 2) {
                                    accelRight++;
                                } else if (accelRight < moveSpeed) {
                                    accelRight += 2;
                                }

                                level.setCameraX(level.getCameraX() + accelRight);
                            }
                        }
                }

                // Advances the four-frame walk cycle for the current direction.
                frame = ++frame > (direction << 2) - 1 ? (direction - 1) << 2 : frame;
            }
        }

        // Companion damage is applied every frame while the companion is out, whatever the hero's
        // own state is.
        if (companionActive) {
            applyAttackHits(level, actors);
        }

    }

    /**
     * For plain (2) and charged (3) attacks, places attackBox from the tables and damages every
     * eligible actor inside it. The companion then hits on its own box. Actors with id 0,
     * disabled, invulnerable or off screen are skipped.
     */
    private void applyAttackHits(Level level, Actor[] actors) {
        int spriteCount = level.getSpriteCount();

        switch (state) {
            case 2:
            case 3:
                // Knockback is passed through shared globals and points 10 pixels the way the hero
                // faces.
                GameData2.knockbackX = 0;
                GameData2.knockbackY = 0;

                switch (direction) {
                    case 1:
                        GameData2.knockbackY = -10;
                        break;
                    case 2:
                        GameData2.knockbackY = 10;
                        break;
                    case 3:
                        GameData2.knockbackX = -10;
                        break;
                    case 4:
                        GameData2.knockbackX = 10;
                }

                int dirIndex = direction - 1;

                if (state == 3) {
                    byte skillLevel;

                    // The charged box table is indexed by the frame within the cycle. Above level
                    // 10 the index is offset by 1, otherwise by 2, matching the hit frames chosen
                    // in update. Example: frame 15 at level 8 gives index 15 % 6 - 2 = 1.
                    if ((skillLevel = Upgrades.getLevel(0)) > 10) {
                        int frameIdx = frame % 6 - 1;
                        attackBox.setX(x + ByteTable.chargedAttackBoxes[dirIndex][frameIdx][0]);
                        attackBox.setY(y + ByteTable.chargedAttackBoxes[dirIndex][frameIdx][1]);
                        attackBox.setWidth(ByteTable.chargedAttackBoxes[dirIndex][frameIdx][2]);
                        attackBox.setHeight(ByteTable.chargedAttackBoxes[dirIndex][frameIdx][3]);
                    } else if (skillLevel > 5) {
                        int frameIdx = frame % 6 - 2;
                        attackBox.setX(x + ByteTable.chargedAttackBoxes[dirIndex][frameIdx][0]);
                        attackBox.setY(y + ByteTable.chargedAttackBoxes[dirIndex][frameIdx][1]);
                        attackBox.setWidth(ByteTable.chargedAttackBoxes[dirIndex][frameIdx][2]);
                        attackBox.setHeight(ByteTable.chargedAttackBoxes[dirIndex][frameIdx][3]);
                    } else {
                        int frameIdx = frame % 6 - 2;
                        attackBox.setX(x + ByteTable.chargedAttackBoxes[dirIndex][frameIdx][0]);
                        attackBox.setY(y + ByteTable.chargedAttackBoxes[dirIndex][frameIdx][1]);
                        attackBox.setWidth(ByteTable.chargedAttackBoxes[dirIndex][frameIdx][2]);
                        attackBox.setHeight(ByteTable.chargedAttackBoxes[dirIndex][frameIdx][3]);
                    }
                } else {
                    attackBox.setX(x + ByteTable.attackBoxes[dirIndex][0]);
                    attackBox.setY(y + ByteTable.attackBoxes[dirIndex][1]);
                    attackBox.setWidth(ByteTable.attackBoxes[dirIndex][2]);
                    attackBox.setHeight(ByteTable.attackBoxes[dirIndex][3]);
                }

                Rect attackRect = attackBox;

                for (int idx = 0; idx < spriteCount; idx++) {
                    if (actors[idx].getActorId() != 0 && actors[idx].enabled && !actors[idx].isInvulnerable() && actors[idx].isInView(level) && attackRect.intersects(actors[idx].getCollider())) {
                        if (state == 2) {
                            // Plain attacks deal attack; charged ones deal upgrade value 0
                            // computed from attack.
                            actors[idx].tick(level, attack);
                        } else {
                            actors[idx].tick(level, Upgrades.getUpgradeValue(attack, 0));
                        }

                        // Each hit sets a two-frame hit stop.
                        GameData2.hitStopTimer = 2;
                    }
                }
        }

        if (companionActive) {
            // When the companion's ticks run out, the skill is ended here.
            if (Companion.getTicksLeft() == 0) {
                stopSkill();
                return;
            }

            Rect attackRect = Companion.getBox();

            for (int i = 0; i < spriteCount; i++) {
                // Each eligible actor in the companion box has a 50 percent chance to be hit each
                // frame, or 100 percent during scenes. Knockback is 32 pixels against the target's
                // own facing.
                if (actors[i].getActorId() != 0 && actors[i].enabled && !actors[i].isInvulnerable() && GameUi.rollPercent(GameCanvas.storyPaused ? 100 : 50) && attackRect.intersects(actors[i].getCollider())) {
                    int targetDir = actors[i].direction;
                    GameData2.knockbackX = 0;
                    GameData2.knockbackY = 0;

                    switch (targetDir) {
                        case 1:
                            GameData2.knockbackY = 32;
                            break;
                        case 2:
                            GameData2.knockbackY = -32;
                            break;
                        case 3:
                            GameData2.knockbackX = 32;
                            break;
                        case 4:
                            GameData2.knockbackX = -32;
                    }

                    actors[i].tick(level, Upgrades.getUpgradeValue(attack, 2));
                }
            }
        }
    }

    /**
     * Maximum quantity the player can buy. It returns 0 if the owned stack is at its limit. Type 0
     * is paid in money and returns -1 when unaffordable; other types use skill points and return
     * -2. The result is capped so that owned plus bought is at most 99. Example: money 1000, price
     * 30, owning 80 gives 33 + 80 > 99, so 19.
     */
    public final int getMaxBuyCount(int type, int id) {
        int unitValue;
        int owned = 0;
        int slotCount = bag.size();

        for (int i = 0; i < slotCount; i++) {
            Stat stat;
            // owned is assigned only for the matching type and id, because && stops before the
            // assignment otherwise.
            if ((stat = bag.getSlot(i)).getType() == type && stat.getId() == id && (owned = stat.getValue()) >= stat.getLimit()) {
                return 0;
            }
        }

        unitValue = GameUi.getItemPrice(type, id);

        int maxCount;

        switch (type) {
            case 0:
                if (money < unitValue) {
                    return -1;
                }

                if ((maxCount = money / unitValue) + owned > 99) {
                    return 99 - owned;
                }

                return maxCount;
            default:
                if (skillPoints < unitValue) {
                    return -2;
                }

                if ((maxCount = skillPoints / unitValue) + owned > 99) {
                    return 99 - owned;
                }

                return maxCount;
        }
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getLevel() {
        return level;
    }

    public final int getMoney() {
        return money;
    }

    public final int getSkillPoints() {
        return skillPoints;
    }

    public final int getMaxHp() {
        return maxHp;
    }

    public final int getMaxMp() {
        return maxMp;
    }

    /**
     * Saves the old value so the HUD can animate the drain, then clamps. Gains show a popup of the
     * amount actually gained. Example: mp 450 of 500 plus 100 gives 500 and a popup of 50.
     */
    public final void changeMp(int amount) {
        displayedMp = mp;
        mp += amount;

        if (mp < 0) {
            mp = 0;
        } else if (mp > maxMp) {
            mp = maxMp;
        }

        if (amount > 0) {
            HitEffect2.spawn(x, y - 32, mp - displayedMp, 1);
        }

    }

    /**
     * Same as changeMp for HP. Losses only move displayedHp, so renderHud shows the red drain.
     */
    public final void changeHp(int amount) {
        displayedHp = hp;
        hp += amount;

        if (hp < 0) {
            hp = 0;
        } else if (hp > maxHp) {
            hp = maxHp;
        }

        if (amount > 0) {
            HitEffect2.spawn(x, y - 32, hp - displayedHp, 0);
        }

    }

    /**
     * Damage taken is incoming damage minus defense, with a floor of 10. Example: 120 against
     * defense 130 still costs 10. At 0 HP the death state starts and the scene manager stops the
     * player; otherwise a hit reaction and effects play.
     */
    public final void tick(Level level, int damage) {
        count = damage - defense;

        if (count < 10) {
            count = 10;
        }

        changeHp(-count);

        if (hp <= 0) {
            setState(12);
            GameCanvas.sceneManager.stopPlayer();
        } else {
            setState(6);
            HitEffect.spawn(savedX, savedY);
            Dust.spawn(getX(), getY() - 28, count);
        }

    }

    /**
     * Runs only when exp exactly equals expToNext, which gainExp guarantees by clamping. Each
     * level gives 100 skill points, +1 to each attribute, 6 free points and full HP and MP. At
     * level 99 nothing happens and exp stays full.
     */
    private void levelUp() {
        if (exp != expToNext) {
            return;
        }

        if (level < 99) {
            level++;
            levelUpTimer = 10;
            skillPoints += 100;

            if (skillPoints > 9999) {
                skillPoints = 9999;
            }

            strength = ++strength > 999 ? 999 : strength;
            constitution = ++constitution > 999 ? 999 : constitution;
            agility = ++agility > 999 ? 999 : agility;
            innerPower = ++innerPower > 999 ? 999 : innerPower;
            freePoints += 6;
            recalcStats();
            hp = maxHp;
            mp = maxMp;
            exp = 0;
            expToNext = GameBalance.calcExpToNext(level + 1);
            return;
        }
    }

    /**
     * Ignored during scenes. Experience beyond the target is dropped, so one call gives at most
     * one level. Example: exp 90 of 100 plus 50 levels up and leaves exp at 0, not 40.
     */
    public final void gainExp(int amount) {
        if (GameCanvas.storyPaused) {
            return;
        }

        GameCanvas.pickupLog.push(new StringBuffer("获得经验").append(amount).toString());

        if (exp + amount >= expToNext) {
            exp = expToNext;
        } else {
            exp += amount;
        }

        levelUp();
    }

    /**
     * Once dying (12), only the final state 13 is accepted. Every other state sets its animation
     * and the first frame for the current direction; for example, an attack facing left starts at
     * frame 12.
     */
    public final void setState(int newState) {
        if (newState != 13 && state == 12) {
            return;
        }

        prevState = state;
        state = newState;

        switch (newState) {
            case 0:
            case 6:
                holdRight = 0;
                holdLeft = 0;
                holdDown = 0;
                holdUp = 0;
                moveSpeed = 8;
                setAnimation(0);
                frame = direction - 1 << 1;
                return;
            case 1:
                setAnimation(1);
                frame = direction - 1 << 2;
                return;
            case 2:
                int weaponId;

                // Weapon id chooses the attack animation: above 7 uses set 4, 5 to 7 set 3, and
                // lower ids set 2.
                if ((weaponId = equipSlots[0].getId()) > 7) {
                    setAnimation(4);
                } else if (weaponId > 4) {
                    setAnimation(3);
                } else {
                    setAnimation(2);
                }

                frame = (direction - 1) * 6;
                return;
            case 3:
                // Charged attack animation steps every five levels: levels 1 to 5 use 8, 6 to 10
                // use 9 and 11 to 15 use 10.
                setAnimation(8 + (Upgrades.getLevel(0) - 1) / 5);
                frame = (direction - 1) * 6;
                stopSkill();
                return;
            case 4:
                setAnimation(5);
                frame = (direction - 1) * 6;
                stopSkill();
                return;
            case 7:
                setAnimation(12);
                frame = direction - 1 << 2;
                return;
            case 8:
                stopSkill();
                setAnimation(11);
                frame = 0;
                return;
            case 9:
                setAnimation(14);
                frame = 0;
                moveSpeed = 8;
                break;
            case 10:
                setAnimation(13);
                frame = direction - 1 << 2;
                moveSpeed = 10;
                break;
            case 12:
                setAnimation(15);
                frame = 0;
                break;
            case 13:
                setAnimation(16);
                frame = 0;
        }

    }

    /**
     * Ending the skill zeroes the companion's ticks as well as the flag, so the companion stops
     * acting and drawing.
     */
    public final void stopSkill() {
        companionActive = false;
        Companion.setTicksLeft(0);
    }

    /**
     * During scenes the companion lasts 5 ticks. Otherwise it lasts 54 + 6 per level, plus 6 more
     * per full 15 levels. Example: level 15 gives 54 + 90 + 6 = 150.
     */
    private void summonCompanion() {
        companionActive = true;
        byte skillLevel = Upgrades.getLevel(2);

        if (GameCanvas.storyPaused) {
            Companion.setTicksLeft(5);
            return;
        }

        Companion.setTicksLeft(54 + (skillLevel * 6) + (skillLevel / 15) * 6);
    }

    /**
     * Adds and clamps at 99999. A result below zero is undone and false is returned, so callers
     * can charge first and check afterwards. Example: 50 minus 80 is reverted to 50. Gains are
     * logged unless silent.
     */
    public final boolean addMoney(int amount, boolean silent) {
        money += amount;

        if (amount > 0 && !silent) {
            GameCanvas.pickupLog.push(new StringBuffer("获得银两").append(amount).toString());
        }

        if (money > 99999) {
            money = 99999;
        } else if (money < 0) {
            money -= amount;
            return false;
        }

        return true;
    }

    /**
     * Same pattern as addMoney with a 9999 cap, except every positive amount is logged.
     */
    public final boolean addSkillPoints(int amount) {
        skillPoints += amount;

        if (amount > 0) {
            GameCanvas.pickupLog.push(new StringBuffer("获得心法").append(amount).toString());
        }

        if (skillPoints > 9999) {
            skillPoints = 9999;
        } else if (skillPoints < 0) {
            skillPoints -= amount;
            return false;
        }

        return true;
    }

    /**
     * Clears the matching potion shortcut when an equipped potion leaves the bag: ids below 5 use
     * slot 3, the rest slot 4.
     */
    public final void removeEquipped(Stat item) {
        if (item.isEquipped()) {
            if (item.getId() < 5) {
                equipSlots[3] = null;
            } else {
                equipSlots[4] = null;
            }

        }
    }

    /**
     * Full bars, clears the level-up overlay, returns to game state 3 and gives 30 frames of
     * invulnerability.
     */
    public final void revive() {
        hp = maxHp;
        mp = maxMp;
        levelUpTimer = 0;
        enabled = true;
        GameCanvas.setGameState((byte) 3);
        setState(0);
        recoverTimer = 30;
    }

    /**
     * Draws wave effects beneath the sprite, then the companion, a talk icon when scriptId is 0,
     * and the overlays. The two overlay timers are advanced here, so they depend on paint running
     * once per frame.
     */
    public final void paint(Graphics graphics, Level level) {
        if (!enabled) {
            return;
        }

        int cameraX = level.getCameraX();
        int cameraY = level.getCameraY();
        WaveEffects.draw(graphics, level);
        paint(graphics, x - cameraX, y - cameraY);

        if (companionActive) {
            Companion.draw(graphics, level, x, y);
        }

        if (GameCanvas.scriptId == 0) {
            GameUi.drawTalkIcon(graphics, x - cameraX, y - cameraY - 36);
        }

        if (levelUpTimer > 0) {
            levelUpTimer--;
            // levelUpTimer counting down from 10 shows overlay frames 0 to 9.
            levelUpEffect.setFrame(9 - levelUpTimer);
            levelUpEffect.paint(graphics, x - cameraX, y - cameraY);
        }

        if (effectTimer > 0) {
            effectTimer--;
            effectX -= 2;
            effectSpeed -= 3;
            effectY -= effectSpeed;
            graphics.drawImage(skipImage, effectX - cameraX, effectY - cameraY, 0);
        }
    }

    public final void resetLevelUpTimer() {
        levelUpTimer = 0;
    }

    /**
     * Writes the hero to record 3 of the store for the current save slot. The field order here
     * must match loadFromRms exactly. Any exception prints a message and closes the store.
     */
    public final void saveToRms() {

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(new StringBuffer("lxf").append(game.getSaveSlot()).toString(), true);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dataOut;
            (dataOut = new DataOutputStream(buffer)).writeInt(strength);
            dataOut.writeInt(constitution);
            dataOut.writeInt(agility);
            dataOut.writeInt(innerPower);
            dataOut.writeInt(x);
            dataOut.writeInt(y);
            dataOut.writeInt(direction);
            dataOut.writeInt(frame);
            dataOut.writeInt(level);
            dataOut.writeInt(hp);
            dataOut.writeInt(mp);
            dataOut.writeInt(defenseBonus);
            dataOut.writeInt(attackBonus);
            dataOut.writeInt(dodgeBonus);
            dataOut.writeInt(strengthBonus);
            dataOut.writeInt(constitutionBonus);
            dataOut.writeInt(agilityBonus);
            dataOut.writeInt(innerPowerBonus);
            dataOut.writeInt(exp);
            dataOut.writeInt(money);
            dataOut.writeInt(skillPoints);
            dataOut.writeInt(freePoints);

            // Only the three gear ids are written; the potion shortcuts are rebuilt on load from
            // the bag items' equipped flags.
            for (int i = 0; i < 3; i++) {
                dataOut.writeInt(equipSlots[i].getId());
            }

            for (int i = 0; i < skillCount; i++) {
                dataOut.writeInt(Upgrades.getLevel(i));
            }

            int itemTotal = bag.size();
            dataOut.writeInt(itemTotal);

            // Each bag item takes type, id, count and the equipped flag.
            for (int i = 0; i < itemTotal; i++) {
                Stat item = bag.getSlot(i);
                dataOut.writeInt(item.getType());
                dataOut.writeInt(item.getId());
                dataOut.writeInt(item.getValue());
                dataOut.writeBoolean(item.isEquipped());
            }

            // A flag comes first so the loader knows whether three strings follow.
            if (partner != null) {
                dataOut.writeBoolean(true);
                dataOut.writeUTF(partner.getName());
                dataOut.writeUTF(partner.getTitle());
                dataOut.writeUTF(partner.getNote());
            } else {
                dataOut.writeBoolean(false);
            }

            byte[] bytes = buffer.toByteArray();

            // the hero data lives in record 3
            if (store.getNumRecords() < 3) {
                // With fewer than three records, a new record is appended instead of overwriting
                // record 3.
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(3, bytes, 0, bytes.length);
            }

            buffer.close();
            dataOut.close();
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save hero rms error");
            GameCanvas.closeStore(store);
        }
    }

    /**
     * Reads the record written by saveToRms in the same order. An empty store leaves the new-game
     * defaults. On any exception it prints a message and closes the store, keeping whatever was
     * read before the failure.
     */
    private void loadFromRms(boolean load) {
        if (!load) {
            return;
        }


        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(new StringBuffer("lxf").append(game.getSaveSlot()).toString(), true))
                    .getNumRecords() == 0) {
                store.closeRecordStore();
                return;
            }

            byte[] record = store.getRecord(3);
            ByteArrayInputStream buffer = new ByteArrayInputStream(record);
            DataInputStream dataIn = new DataInputStream(buffer);
            strength = dataIn.readInt();
            constitution = dataIn.readInt();
            agility = dataIn.readInt();
            innerPower = dataIn.readInt();
            // The saved position also becomes the restore point used by collision.
            savedX = x = dataIn.readInt();
            savedY = y = dataIn.readInt();
            direction = dataIn.readInt();
            frame = dataIn.readInt();
            level = dataIn.readInt();
            hp = dataIn.readInt();
            mp = dataIn.readInt();
            defenseBonus = dataIn.readInt();
            attackBonus = dataIn.readInt();
            dodgeBonus = dataIn.readInt();
            strengthBonus = dataIn.readInt();
            constitutionBonus = dataIn.readInt();
            agilityBonus = dataIn.readInt();
            innerPowerBonus = dataIn.readInt();
            exp = dataIn.readInt();
            money = dataIn.readInt();
            skillPoints = dataIn.readInt();
            freePoints = dataIn.readInt();

            for (int i = 0; i < 3; i++) {
                equipSlots[i].setId(dataIn.readInt());
            }

            for (int i = 0; i < skillCount; i++) {
                Upgrades.setLevel(dataIn.readInt(), i);
            }

            int bagSize = dataIn.readInt();
            // The bag is emptied and both shortcuts cleared before the items are read back, so
            // only items saved as equipped reattach.
            bag.clear(this);
            equipSlots[4] = null;
            equipSlots[3] = null;

            for (int i = 0; i < bagSize; i++) {
                // Java evaluates the three reads left to right, matching the type, id and count
                // order in which they were written.
                Stat item = new Stat(dataIn.readInt(), dataIn.readInt(), dataIn.readInt());
                bag.add(item);
                item.setEquipped(dataIn.readBoolean());

                if (item.isEquipped()) {
                    equipSlots[item.getId() < 5 ? 3 : 4] = item;
                }
            }

            // Without a saved partner, any partner already set stays in place.
            if (dataIn.readBoolean()) {
                partner = new PartnerInfo(dataIn.readUTF(), dataIn.readUTF(), dataIn.readUTF());
            }

            // expToNext is not saved, so it is recomputed from the loaded level.
            expToNext = GameBalance.calcExpToNext(level + 1);
            enabled = true;
            setState(0);
            buffer.close();
            dataIn.close();
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("load hero rms error");
            GameCanvas.closeStore(store);
        }

    }

    /**
     * Potion keys, cooldown ticking and automatic potions. It does nothing in the dying and final
     * states. Key 256 drinks from the HP shortcut and key 1024 from the MP shortcut. Returning
     * early on a cooldown or full-bar message also skips this frame's cooldown decrements.
     */
    public final void update(Level level, Hero hero, TileMap map, Vector vector) {
        if (state > 10) {
            return;
        }

        int hpPotionCount = 0;
        int mpPotionCount = 0;
        switch (GameCanvas.getKeyState()) {
            case 256:
                GameCanvas.clearKeys();

                // While the HP cooldown is running, the key only shows a message.
                if ((hpPotionCooldown > 0 || hp == maxHp) && hpPotionCooldown > 0) {
                        GameCanvas.showMessage("冷却中");
                    return;
                } else if (hp >= maxHp) {
                        GameCanvas.showMessage("血槽已满");
                    return;
                } else {
                    // The cooldown starts even when the shortcut is empty, which keeps the
                    // no-potion message from repeating every frame.
                    hpPotionCooldown = 16;

                    if (equipSlots[3] != null) {
                        hpPotionCount = equipSlots[3].getValue();
                    }

                    if (hpPotionCount > 0) {
                        usePotion(equipSlots[3].getId());
                        hpPotionCount = 0;
                    } else {
                        GameCanvas.showMessage(GameData2.uiMessages[10]);
                    }
                    break;
                }
            case 1024:
                GameCanvas.clearKeys();

                if (mpPotionCooldown > 0) {
                        GameCanvas.showMessage("冷却中");
                    return;
                } else if (mp >= maxMp) {
                        GameCanvas.showMessage("魔法已满");
                    return;
                } else {
                    mpPotionCooldown = 16;

                    if (equipSlots[4] != null) {
                        mpPotionCount = equipSlots[4].getValue();
                    }

                    if (mpPotionCount > 0) {
                        usePotion(equipSlots[4].getId());
                        mpPotionCount = 0;
                    } else {
                        GameCanvas.showMessage(GameData2.uiMessages[10]);
                    }
                    break;
                }
        }

        if (hpPotionCooldown > 0) {
            hpPotionCooldown--;
        }

        if (mpPotionCooldown > 0) {
            mpPotionCooldown--;
        }

        if (skillCooldown1 > 0) {
            skillCooldown1--;
        }

        if (skillCooldown2 > 0) {
            skillCooldown2--;
        }

        // automatic potion use below half hp or mp
        if (GameData2.autoPotion) {
            // Automatic use triggers below half of the maximum. Example: maxHp 1000 triggers at
            // 499 or less. A running HP cooldown returns before the MP check is reached.
            if (hp < maxHp >> 1) {
                if (hpPotionCooldown > 0) {
                    return;
                }

                hpPotionCooldown = 16;

                if (equipSlots[3] != null) {
                    hpPotionCount = equipSlots[3].getValue();
                }

                if (hpPotionCount > 0) {
                    usePotion(equipSlots[3].getId());
                } else if (++warnCount < 3) {
                        GameCanvas.showMessage(GameData2.uiMessages[10]);
                }
            }

            if (mp < maxMp >> 1) {
                if (mpPotionCooldown > 0) {
                    return;
                }

                mpPotionCooldown = 16;

                if (equipSlots[4] != null) {
                    mpPotionCount = equipSlots[4].getValue();
                }

                if (mpPotionCount > 0) {
                    usePotion(equipSlots[4].getId());
                    return;
                }

                if (++warnCount < 3) {
                        GameCanvas.showMessage(GameData2.uiMessages[10]);
                }

            }
        }
    }

    /**
     * Only type 3 with stat 1 to 6 has an effect. Stats 1 to 4 add 5 per unit to one attribute, 5
     * adds 3 to all four, and 6 grants whole levels. Example: stat 1 with amount 2 adds 10
     * strength. Attributes are capped at 999 and derived stats rebuilt.
     */
    public final void applyStatBoost(int type, int stat, int amount) {
            if (type == 3 && stat > 0) {
            switch (stat) {
                case 1:
                    strength += amount * 5;
                        GameCanvas.showMessage(new StringBuffer("力量提高了").append(amount * 5).toString());
                    break;
                case 2:
                    constitution += amount * 5;
                        GameCanvas.showMessage(new StringBuffer("筋骨提高了").append(amount * 5).toString());
                    break;
                case 3:
                    agility += amount * 5;
                        GameCanvas.showMessage(new StringBuffer("身法提高了").append(amount * 5).toString());
                    break;
                case 4:
                    innerPower += amount * 5;
                        GameCanvas.showMessage(new StringBuffer("内力提高了").append(amount * 5).toString());
                    break;
                case 5:
                    strength += amount * 3;
                    constitution += amount * 3;
                    agility += amount * 3;
                    innerPower += amount * 3;
                        GameCanvas.showMessage(new StringBuffer("全能力提高了").append(amount * 3).toString());
                    break;
                case 6:
                    for (int i = 0; i < amount; i++) {
                        // Filling exp for each unit makes levelUp run once per unit; at level 99
                        // nothing changes.
                        exp = expToNext;
                        levelUp();
                    }

                        GameCanvas.showMessage(new StringBuffer("等级提高了").append(amount).toString());
                    break;
            }

            if (strength > 999) {
                strength = 999;
            }

            if (constitution > 999) {
                constitution = 999;
            }

            if (agility > 999) {
                agility = 999;
            }

            if (innerPower > 999) {
                innerPower = 999;
            }

            recalcStats();
        }

    }

    // cost table: low 16 bits hold the price, high bits the material id
    public final int enhanceEquip(int slot) {
        // Returns 3 at the top of a gear line (ids 9, 17, 25). It returns 0 when unaffordable, 1
        // when the material is missing (the money is refunded) and 2 on success. Example: an entry
        // whose low 16 bits are 500 and high bits 3 costs 500 silver and one unit of material 3.
        int equipId;

        switch (equipId = equipSlots[slot].getId()) {
            case 9:
            case 17:
            case 25:
                return 3;
        }

        // Money is taken first; addMoney's false result means the charge was undone and nothing
        // else changed.
        if (!addMoney(-(GameData2.enhanceCosts[equipId] & '\uffff'), false)) {
            if (equipId == 8) {
                GameCanvas.openSendDialog(6);
            } else {
                GameCanvas.openSendDialog(2);
            }

            return 0;
        } else {
            int materialId = GameData2.enhanceCosts[equipId] >> 16;

            if (bag.quantityOf(2, materialId) > 0) {
                // On success the slot moves to the next id, one unit of the material is consumed,
                // and the bonus rows are swapped.
                equipSlots[slot].setId(equipId + 1);
                bag.consume(this, 2, materialId, 1);
                applyEquipBonus(equipId + 1);
                    GameCanvas.showMessage(new StringBuffer("强化成功,获得").append(GameData2.equipmentStats[equipId + 1][0]).toString());
                return 2;
            } else {
                addMoney(GameData2.enhanceCosts[equipId] & '\uffff', true);
                    GameCanvas.showMessage(new StringBuffer("缺少材料").append(GameData2.materialInfo[materialId][0]).toString());
                if (equipId == 8) {
                    GameCanvas.openSendDialog(6);
                }

                return 1;
            }
        }
    }

    // swaps the bonuses of the previous equipment level for the new one
    private void applyEquipBonus(int itemLevel) {
        // Swaps the bonus row of id itemLevel - 1 for that of itemLevel, assuming the piece was
        // one step lower. Ids below 10 feed attack, strength, constitution, agility and inner
        // power. Ids 10 to 17 feed defense, dodge, strength, constitution and inner power. Higher
        // ids feed defense, dodge, strength, agility and inner power.
        if (itemLevel < 10) {
            attackBonus -= GameData2.equipmentBonuses[itemLevel - 1][0];
            strengthBonus -= GameData2.equipmentBonuses[itemLevel - 1][1];
            constitutionBonus -= GameData2.equipmentBonuses[itemLevel - 1][2];
            agilityBonus -= GameData2.equipmentBonuses[itemLevel - 1][3];
            innerPowerBonus -= GameData2.equipmentBonuses[itemLevel - 1][4];
            attackBonus += GameData2.equipmentBonuses[itemLevel][0];
            strengthBonus += GameData2.equipmentBonuses[itemLevel][1];
            constitutionBonus += GameData2.equipmentBonuses[itemLevel][2];
            agilityBonus += GameData2.equipmentBonuses[itemLevel][3];
            innerPowerBonus += GameData2.equipmentBonuses[itemLevel][4];
        } else if (itemLevel < 18) {
            defenseBonus -= GameData2.equipmentBonuses[itemLevel - 1][0];
            dodgeBonus -= GameData2.equipmentBonuses[itemLevel - 1][1];
            strengthBonus -= GameData2.equipmentBonuses[itemLevel - 1][2];
            constitutionBonus -= GameData2.equipmentBonuses[itemLevel - 1][3];
            innerPowerBonus -= GameData2.equipmentBonuses[itemLevel - 1][4];
            defenseBonus += GameData2.equipmentBonuses[itemLevel][0];
            dodgeBonus += GameData2.equipmentBonuses[itemLevel][1];
            strengthBonus += GameData2.equipmentBonuses[itemLevel][2];
            constitutionBonus += GameData2.equipmentBonuses[itemLevel][3];
            innerPowerBonus += GameData2.equipmentBonuses[itemLevel][4];
        } else {
            defenseBonus -= GameData2.equipmentBonuses[itemLevel - 1][0];
            dodgeBonus -= GameData2.equipmentBonuses[itemLevel - 1][1];
            strengthBonus -= GameData2.equipmentBonuses[itemLevel - 1][2];
            agilityBonus -= GameData2.equipmentBonuses[itemLevel - 1][3];
            innerPowerBonus -= GameData2.equipmentBonuses[itemLevel - 1][4];
            defenseBonus += GameData2.equipmentBonuses[itemLevel][0];
            dodgeBonus += GameData2.equipmentBonuses[itemLevel][1];
            strengthBonus += GameData2.equipmentBonuses[itemLevel][2];
            agilityBonus += GameData2.equipmentBonuses[itemLevel][3];
            innerPowerBonus += GameData2.equipmentBonuses[itemLevel][4];
        }

        recalcStats();
    }

    /**
     * Hidden during scenes. The bottom bar with potion and skill icons is drawn only when the hero
     * is more than 35 pixels above the map bottom, and the top bars only when y is above 64, so
     * neither covers the hero.
     */
    public final void renderHud(Graphics graphics, Level level) {
        if (GameCanvas.storyPaused) {
            return;
        }

        if (y < level.getPixelHeight() - 35) {
            graphics.drawImage(GameUi.redRectImage, 0, 319, 36);
            graphics.drawImage(GameUi.blueRectImage, 239, 319, 40);

            for (int i = 0; i < 4; i++) {
                graphics.drawImage(GameUi.skillRectImage, 59 + i * 32, 319, 36);
                graphics.drawImage(GameUi.keyImages[i], 69 + i * 32, 284, 0);
                graphics.drawImage(GameCanvas.skillImages[i], 62 + i * 32, 316, 36);
            }

            int hpPotionCount = 0;
            int mpPotionCount = 0;

            if (equipSlots[3] != null && (hpPotionCount = equipSlots[3].getValue()) > 0) {
                graphics.drawImage(GameCanvas.objImages[GameUi.remapIndex(0, equipSlots[3].getId())], GameData2.hudIconPositions[0][0], GameData2.hudIconPositions[0][1], 0);
                GameUi.drawNumberStartingAt(graphics, GameUi.numberImages, hpPotionCount, 35, 305);
            }

            if (equipSlots[4] != null) {
                mpPotionCount = equipSlots[4].getValue();

                if (equipSlots[4].getValue() > 0) {
                    graphics.drawImage(GameCanvas.objImages[GameUi.remapIndex(0, equipSlots[4].getId())], GameData2.hudIconPositions[1][0], GameData2.hudIconPositions[1][1], 0);
                    GameUi.drawNumberEndingAt(graphics, GameUi.numberImages, mpPotionCount, 204, 305);
                }
            }

            graphics.setColor(10526880);

            // Grey cooldown overlays shrink from the bottom: 16 frames of potion cooldown fill the
            // 16-pixel icon. The companion cooldown is divided by 18 before drawing.
            if (hpPotionCooldown > 0 && hpPotionCount > 0) {
                graphics.fillRect(GameData2.hudIconPositions[0][0], GameData2.hudIconPositions[0][1] + 16 - hpPotionCooldown, 16, hpPotionCooldown);
            }

            if (mpPotionCooldown > 0 && mpPotionCount > 0) {
                graphics.fillRect(GameData2.hudIconPositions[1][0], GameData2.hudIconPositions[1][1] + 16 - mpPotionCooldown, 16, mpPotionCooldown);
            }

            if (skillCooldown1 > 0) {
                graphics.fillRect(GameData2.hudIconPositions[2][0] + 32, GameData2.hudIconPositions[2][1] + 16 - skillCooldown1, 20, skillCooldown1);
            }

            if (skillCooldown2 > 0) {
                graphics.fillRect(GameData2.hudIconPositions[2][0] + 64, GameData2.hudIconPositions[2][1] + 16 - skillCooldown2 / 18, 20, skillCooldown2 / 18);
            }

            if (chargingSkill) {
                GameUi.drawImageClipped(graphics, GameCanvas.raoImage, 61, 295, 22 * (GameCanvas.shakeIndex >> 1), 0, 22, 21);
            }
        }

        if (y > 64) {
            graphics.drawImage(GameUi.uiLineImage, 0, 0, 0);
            // After a loss, displayedHp falls by four units of maxHp/150 each frame while it is
            // above hp. Example: maxHp 1500 drains 40 per frame. The pale fill shows the lost part
            // under the clipped bar image.
            int unitHp = maxHp / 150;
            graphics.setColor(15921906);
            int shownHp;

            if (displayedHp > hp) {
                displayedHp = shownHp = displayedHp - (unitHp << 2);
            } else {
                shownHp = hp;
            }

            graphics.fillRect(12, 2, shownHp * 150 / maxHp, 5);
            int unitMp = maxMp / 100;
            int shownMp;

            if (displayedMp > mp) {
                displayedMp = shownMp = displayedMp - (unitMp << 1);
            } else {
                shownMp = mp;
            }

            graphics.fillRect(12, 10, shownMp * 100 / maxMp, 4);
            // Clipping the bar images to the current ratios draws bars 80, 150 and 100 pixels wide
            // at full.
            graphics.setClip(12, 18, (exp * 80) / expToNext, 3);
            graphics.drawImage(GameUi.expBarImage, 12, 18, 0);
            graphics.setClip(12, 2, (hp * 150) / maxHp, 5);
            graphics.drawImage(GameUi.hpBarImage, 12, 2, 0);
            graphics.setClip(12, 10, (mp * 100) / maxMp, 4);
            graphics.drawImage(GameUi.mpBarImage, 12, 10, 0);
        }
    }

    /**
     * Draws level, silver, HP, MP and experience, then each attribute with its bonus after a
     * separator glyph when the bonus is positive.
     */
    public final void renderStats(Graphics graphics) {
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowA, level, 96, 84);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, money, 95, 117);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, hp, 155, 92);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, maxHp, 195, 92);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, mp, 155, 106);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, maxMp, 195, 106);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, exp, 155, 120);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, expToNext, 195, 120);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowA, strength, 108, 137);

        if (strengthBonus > 0) {
            graphics.drawImage(GameUi.numBottomRowA[10], 113, 137, 0);
            GameUi.drawNumberEndingAt(graphics, GameUi.numBottomRowA, strengthBonus, 137, 137);
        }

        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowA, constitution, 108, 152);

        if (constitutionBonus > 0) {
            graphics.drawImage(GameUi.numBottomRowA[10], 113, 152, 0);
            GameUi.drawNumberEndingAt(graphics, GameUi.numBottomRowA, constitutionBonus, 137, 152);
        }

        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowA, agility, 108, 167);

        if (agilityBonus > 0) {
            graphics.drawImage(GameUi.numBottomRowA[10], 113, 167, 0);
            GameUi.drawNumberEndingAt(graphics, GameUi.numBottomRowA, agilityBonus, 137, 167);
        }

        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowA, innerPower, 108, 182);

        if (innerPowerBonus > 0) {
            graphics.drawImage(GameUi.numBottomRowA[10], 113, 182, 0);
            GameUi.drawNumberEndingAt(graphics, GameUi.numBottomRowA, innerPowerBonus, 137, 182);
        }

        // unspent points blink
        if (freePoints <= 0 || GameCanvas.shakeIndex < 3) {
            GameUi.drawNumberEndingAt(graphics, GameUi.numBottomRowA, freePoints, 182, 181);
        }

        // The cursor row and hint text follow menuIndex over the four attributes.
        graphics.drawImage(GameUi.selectImage, 41, 131 + menuIndex * 15, 0);
        GameUi.drawScrollingText(graphics, ByteTable.hintTexts[menuIndex], GameData2.maxColumns - 1, 198, 3, true, 3396, 1882111, true);
    }

    public final void resetMenu() {
        menuIndex = 0;
    }

    /**
     * Up and down wrap over the four attributes. Confirm (16 or 65536) spends one free point on
     * the selected attribute unless it is at 999, then rebuilds derived stats. With no points left
     * it shows a message.
     */
    public final void handleStatsKey() {
        switch (GameCanvas.pollKey()) {
            case 4:
                GameUi.resetScroll();
                menuIndex = --menuIndex < 0 ? 3 : menuIndex;
                return;
            case 8:
                GameUi.resetScroll();
                menuIndex = ++menuIndex > 3 ? 0 : menuIndex;
                return;
            case 16:
            case 65536:
                if (freePoints > 0) {
                    switch (menuIndex) {
                        case 0:
                            if (strength < 999) {
                                strength++;
                                freePoints--;
                            }
                            break;
                        case 1:
                            if (constitution < 999) {
                                constitution++;
                                freePoints--;
                            }
                            break;
                        case 2:
                            if (agility < 999) {
                                agility++;
                                freePoints--;
                            }
                            break;
                        case 3:
                            if (innerPower < 999) {
                                innerPower++;
                                freePoints--;
                            }
                            break;
                    }

                    recalcStats();
                    return;
                }

                    GameCanvas.showMessage(GameData2.uiMessages[21]);
        }
    }

    /**
     * Shows the three gear pieces, the derived combat stats, and the extra description lines of
     * the selected piece; entry 0 of its equipmentStats row is the name.
     */
    public final void renderEquip(Graphics graphics) {
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, hp, 155, 92);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, maxHp, 195, 92);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, mp, 155, 106);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, maxMp, 195, 106);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, exp, 155, 120);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, expToNext, 195, 120);

        for (int i = 0; i < 3; i++) {
            graphics.drawImage(GameCanvas.objImages[GameUi.remapIndex(equipSlots[i].getType(), equipSlots[i].getId())], 43, 132 + i * 19, 0);
            GameUi.drawOutlinedText(graphics, GameData2.equipmentStats[equipSlots[i].getId()][0], 98, 132 + i * 19, 5246208, 16115596, 17, true);
        }

        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, attack, 198, 141);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, defense, 198, 160);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, dodgeRate, 198, 179);
        int length = GameData2.equipmentStats[equipSlots[menuIndex].getId()].length;
        graphics.setColor(0);

        for (int i = 0; i < length - 1; i++) {
            GameUi.drawOutlinedText(graphics, GameData2.equipmentStats[equipSlots[menuIndex].getId()][i + 1], 44, 191 + i * GameData2.fontHeight, 3396, 1882111, 0, true);
        }

        graphics.drawImage(GameUi.arrowImages[3], 32 + GameCanvas.shakeIndex + 28, 135 + menuIndex * 19, 0);
        graphics.drawImage(GameUi.arrowImages[2], 32 - GameCanvas.shakeIndex + 104, 135 + menuIndex * 19, 24);
    }

    /**
     * Up and down wrap over the three gear slots.
     */
    public final void handleEquipKey() {
        switch (GameCanvas.pollKey()) {
            case 4:
                menuIndex = --menuIndex < 0 ? 2 : menuIndex;
                return;
            case 8:
                menuIndex = ++menuIndex > 2 ? 0 : menuIndex;
                break;
        }
    }

    /**
     * Shows four of the eight skills. The window keeps the cursor on its second row except at the
     * ends. Example: menuIndex 4 shows skills 3 to 6, and menuIndex 7 shows 4 to 7.
     */
    public final void renderSkills(Graphics graphics) {
        int firstRow;

        if (menuIndex < 2) {
            firstRow = 0;
        } else if (menuIndex > 5) {
            firstRow = 4;
        } else {
            firstRow = menuIndex - 1;
        }

        for (int row = 0; row < 4; row++) {
            GameUi.drawOutlinedText(graphics, GameData2.skillNames[row + firstRow], 107, 91 + row * 23, 5246208, 16115596, 17, true);
            graphics.drawImage(GameCanvas.skillImages[row + firstRow], 44, 91 + row * 23, 0);
            GameUi.drawNumberStartingAt(graphics, GameUi.numTopRowA, Upgrades.getLevel(row + firstRow), 157, 96 + row * 23);
        }

        graphics.setColor(-1);
        graphics.fillRect(193, 97 + firstRow * 11, 3, 31);
        GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, skillPoints, 196, 201);

        // A skill at max level shows dashes instead of a price.
        if (Upgrades.getLevel(menuIndex) < Upgrades.getMaxLevel(menuIndex)) {
            GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, Upgrades.getPrice(menuIndex), 140, 194);
        } else {
            GameUi.drawOutlinedText(graphics, "--", 132, 191, 5246208, 16115596, 24, true);
        }

        if (menuIndex < 4) {
            GameUi.drawScrollingText(graphics, GameData2.skillDescriptions[menuIndex], GameData2.maxColumns, 214, 2, true, 3396, 1882111, true);
        } else {
            // Skills 4 to 7 append the bonus their current level gives, computed from attack like
            // recalcStats does.
            int bonus = Upgrades.getUpgradeValue(attack, menuIndex);

            switch (menuIndex) {
                case 4:
                    GameUi.drawScrollingText(graphics, new StringBuffer(String.valueOf(GameData2.skillDescriptions[menuIndex])).append("，最大生命＋").append(bonus).toString(), GameData2.maxColumns, 214, 2, true, 3396, 1882111, true);
                    break;
                case 5:
                    GameUi.drawScrollingText(graphics, new StringBuffer(String.valueOf(GameData2.skillDescriptions[menuIndex])).append("，最大真气＋").append(bonus).toString(), GameData2.maxColumns, 214, 2, true, 3396, 1882111, true);
                    break;
                case 6:
                    GameUi.drawScrollingText(graphics, new StringBuffer(String.valueOf(GameData2.skillDescriptions[menuIndex])).append("，攻击力＋").append(bonus).toString(), GameData2.maxColumns, 214, 2, true, 3396, 1882111, true);
                    break;
                case 7:
                    GameUi.drawScrollingText(graphics, new StringBuffer(String.valueOf(GameData2.skillDescriptions[menuIndex])).append("，闪避率＋").append(bonus).toString(), GameData2.maxColumns, 214, 2, true, 3396, 1882111, true);
                    break;
            }
        }

        graphics.drawImage(GameUi.arrowImages[3], 32 + GameCanvas.shakeIndex + 31, 96 + (menuIndex - firstRow) * 23, 0);
        graphics.drawImage(GameUi.arrowImages[2], 32 - GameCanvas.shakeIndex + 118, 96 + (menuIndex - firstRow) * 23, 24);

        if (buyConfirmOpen) {
            GameUi.drawPanel(graphics, 32, 120, 176, 80, true, 0);
            GameUi.drawCenteredWrappedText(graphics, GameData2.uiMessages[0], GameData2.maxColumns, 140, 3396, 1882111, true);
        }

    }

    /**
     * With the confirm panel open, confirm pays the price, raises the skill level, rebuilds stats
     * and closes the panel, and 131072 closes it without buying. Otherwise the cursor moves over 0
     * to 7 without wrapping, and confirm checks max level and price before opening the panel.
     */
    public final void handleSkillKey() {
        if (buyConfirmOpen) {
            int key = GameCanvas.getKeyState();
            GameCanvas.clearKeys();

            switch (key) {
                case 16:
                case 65536:
                    skillPoints -= Upgrades.getPrice(menuIndex);
                    Upgrades.increaseLevel(menuIndex);
                    recalcStats();
                    buyConfirmOpen = false;
                    break;
                case 131072:
                    buyConfirmOpen = false;
                    return;
            }

            return;
        } else {
            switch (GameCanvas.pollKey()) {
                case 4:
                    menuIndex = --menuIndex < 0 ? 0 : menuIndex;
                    return;
                case 8:
                    menuIndex = ++menuIndex > 7 ? 7 : menuIndex;
                    return;
                case 16:
                case 65536:
                    GameCanvas.clearKeys();

                    if (Upgrades.getLevel(menuIndex) == Upgrades.getMaxLevel(menuIndex)) {
                        GameCanvas.showMessage(GameData2.uiMessages[14]);
                        return;
                    }

                    // Short on points, skill 3 opens dialog 5 and every other skill dialog 3.
                    if (Upgrades.getPrice(menuIndex) > skillPoints) {
                        GameCanvas.showMessage(GameData2.uiMessages[15]);
                        if (menuIndex != 3) {
                            GameCanvas.openSendDialog(3);
                            return;
                        }
                        if (menuIndex == 3) {
                            GameCanvas.openSendDialog(5);
                            return;
                        }
                        break;
                    }

                    buyConfirmOpen = true;
                    break;
            }
        }

    }

    /**
     * Shows three bag rows around the cursor using itemCount from the last key handling. Example:
     * 5 items with menuIndex 4 start at row 2. Also draws the potion shortcuts, a scrollbar above
     * three items, and the action submenu or sell panel when open.
     */
    public final void renderItemList(Graphics graphics) {
        if (bag.size() == 0) {
            GameUi.drawCenteredWrappedText(graphics, GameData2.uiMessages[8], GameData2.maxColumns, 236, 3396, 1882111, true);
            return;
        }

        int firstRow;

        if (menuIndex < 2) {
            firstRow = 0;
        } else if (menuIndex > itemCount - 2) {
            firstRow = itemCount - 3;
        } else {
            firstRow = menuIndex - 1;
        }

        graphics.setColor(0);
        Stat item;

        for (int row = 0; row < 3 && (item = bag.getSlot(row + firstRow)) != null; row++) {
            int kind = item.getType();
            int id = item.getId();
            graphics.drawImage(GameCanvas.objImages[GameUi.remapIndex(kind, id)], 43, 90 + row * 19, 0);
            GameUi.drawOutlinedText(graphics, GameUi.getItemName(kind, id), 96, 89 + row * 19, 5246208, 16115596, 17, true);
            GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, item.getValue(), 183, 95 + row * 19);

            if (menuIndex == row + firstRow) {
                GameUi.drawOutlinedText(graphics, GameUi.getCategoryName(kind, id), 79, 168, 3396, 1882111, 17, true);
                if (subMenu == 0) {
                    GameUi.drawScrollingText(graphics, GameUi.getItemDescription(kind, id), GameData2.maxColumns, 192, 3, true, 3396, 1882111, true);
                }
            }

            // Items of type 3 and 4 flash during the first blink frames.
            if ((kind == 4 || kind == 3) && GameCanvas.blinkFrame < 3) {
                GameUi.drawImageClipped(graphics, GameUi.effectFlashImage, 43, 90 + row * 19, (GameCanvas.blinkFrame >> 1) << 4, 0, 16, 16);
            }
        }

        for (int row = 0; row < 2; row++) {
            if (equipSlots[row + 3] != null) {
                graphics.drawImage(GameCanvas.objImages[GameUi.remapIndex(0, equipSlots[row + 3].getId())], 180, 151 + row * 21, 0);
            }
        }

        if (bag.size() > 3) {
            graphics.setColor(-1);
            graphics.fillRect(193, 97 + (firstRow << 1), 3, 4 + (21 - bag.size() << 1));
        }

        // All three actions are first drawn greyed. Then the usable ones are redrawn in black: all
        // three for potions, use and sell for type 4, and only sell otherwise.
        if (subMenu > 0) {
            for (int row = 0; row < 3; row++) {
                graphics.setColor(10575453);
                graphics.drawRect(42, 190 + row * 23, 75, 21);
                graphics.setColor(12895428);
                graphics.drawString(GameData2.uiMessages[row + 3], 79, 190 + row * 23 + (23 - GameData2.fontHeight >> 1), 17);
            }

            graphics.setColor(0);
            switch (subMenu) {
                case 1:
                    for (int row = 0; row < 3; row++) {
                        graphics.drawString(GameData2.uiMessages[row + 3], 79, 190 + row * 23 + (23 - GameData2.fontHeight >> 1), 17);
                    }
                    break;
                case 4:
                    for (int row = 0; row < 3; row++) {
                        if (row != 1) {
                            graphics.drawString(GameData2.uiMessages[row + 3], 79, 190 + row * 23 + (23 - GameData2.fontHeight >> 1), 17);
                        }
                    }
                    break;
                default:
                    graphics.drawString(GameData2.uiMessages[5], 79, 236 + (23 - GameData2.fontHeight >> 1), 17);
                    break;
            }

            graphics.drawImage(GameUi.arrowImages[3], 59, 93 + (menuIndex - firstRow) * 19, 0);
            graphics.drawImage(GameUi.arrowImages[2], 137, 93 + (menuIndex - firstRow) * 19, 24);
            // The sell panel shows the item, the chosen quantity and the total of quantity times
            // sell price.
            if (sellMode) {
                Stat selected;
                int kind = (selected = bag.getSlot(menuIndex)).getType();
                int id = selected.getId();
                graphics.drawImage(GameCanvas.shopingImage, 32, 104, 0);
                graphics.drawImage(GameCanvas.objImages[GameUi.remapIndex(kind, id)], 41, 116, 0);
                graphics.drawString(GameUi.getItemName(kind, id), 98, 116, 17);
                GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, quantity, 171, 119);
                int total = quantity * GameUi.getSellPrice(kind, id);
                GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, total, 185, 139);
                graphics.drawString(GameData2.uiMessages[23], 95, 136, 17);
                return;
            }

            graphics.drawImage(GameUi.arrowImages[3], 32 + GameCanvas.shakeIndex + 10, 196 + subIndex * 23, 0);
            graphics.drawImage(GameUi.arrowImages[2], 32 - GameCanvas.shakeIndex + 86, 196 + subIndex * 23, 24);
            return;
        }

        graphics.drawImage(GameUi.arrowImages[3], 32 + GameCanvas.shakeIndex + 27, 93 + (menuIndex - firstRow) * 19, 0);
        graphics.drawImage(GameUi.arrowImages[2], 32 - GameCanvas.shakeIndex + 105, 93 + (menuIndex - firstRow) * 19, 24);
    }

    /**
     * With the bag empty nothing happens. At the top level the cursor is clamped to the bag, and
     * confirm opens the action submenu by item type; type 1 gear opens nothing. Inside the submenu
     * the chosen action runs and the cursor is re-found, because consuming or moving items can
     * change slot positions.
     */
    public final void handleItemMenu() {
        int kind;

        if (bag.size() > 0) {
            if (subMenu > 0) {
                if (sellMode) {
                    // In sell mode, up and down cycle the quantity between 1 and the stack size
                    // with wrap-around. Confirm removes the items, pays quantity times sell price
                    // and closes everything; 131072 backs out.
                    int key = GameCanvas.getKeyState();
                    GameCanvas.clearKeys();
                    switch (key) {
                        case 4:
                            quantity++;

                            if (quantity > bag.getSlot(menuIndex).getValue()) {
                                quantity = 1;
                            }
                            break;
                        case 8:
                            quantity--;

                            if (quantity < 1) {
                                quantity = bag.getSlot(menuIndex).getValue();
                            }
                            break;
                        case 16:
                        case 65536:
                            GameCanvas.showMessage("卖出成功");
                            kind = bag.getSlot(menuIndex).getType();
                            int id = bag.getSlot(menuIndex).getId();
                            bag.consume(this, kind, id, quantity);
                            addMoney(quantity * GameUi.getSellPrice(kind, id), true);
                            subMenu = 0;
                            menuIndex = 0;
                            sellMode = false;
                            break;
                        case 131072:
                            subMenu = 0;
                            sellMode = false;
                            return;
                    }

                    return;
                }

                int key = GameCanvas.getKeyState();
                GameCanvas.clearKeys();
                switch (key) {
                    case 4:
                        switch (subMenu) {
                            case 1:
                                subIndex = --subIndex < 0 ? 2 : subIndex;
                                return;
                            case 4:
                                // Type 4 offers only use (0) and sell (2), so up and down toggle
                                // between those two.
                                subIndex = subIndex > 0 ? 0 : 2;
                                break;
                        }

                        return;
                    case 8:
                        switch (subMenu) {
                            case 1:
                                subIndex = ++subIndex > 2 ? 0 : subIndex;
                                return;
                            case 4:
                                subIndex = subIndex > 0 ? 0 : 2;
                                return;
                        }

                        return;
                    case 16:
                    case 65536:
                        Stat selected = bag.getSlot(menuIndex);
                        int id = selected.getId();
                        kind = selected.getType();
                        switch (subIndex) {
                            case 0:
                                int gold;

                                switch (kind) {
                                    case 0:
                                        // A potion is used only when the bar it restores is not
                                        // full; ids below 5 restore HP.
                                        if (id < 5 && hp < maxHp || id > 4 && mp < maxMp) {
                                            usePotion(id);
                                        }
                                        break;
                                    case 4:
                                        // opening a chest needs a key and gives a random reward

                                        if (bag.quantityOf(3, 0) > 0) {
                                            int roll;

                                            if ((roll = GameUi.randomInt(100, true)) < 42) {
                                                int tier = GameUi.randomInt(10, true) + 1;
                                                addMoney(gold = tier * tier * tier * 30, true);
                                                GameCanvas.showMessage(new StringBuffer("得到银两").append(gold).toString());
                                            } else if (roll < 76) {
                                                int foodId = GameUi.randomInt(10, true);
                                                bag.add(0, foodId, 10);
                                                GameCanvas.showMessage(new StringBuffer("得到").append(GameData2.potionInfo[foodId][0]).append(10).toString());
                                            } else if (roll < 95) {
                                                int specialId = GameUi.randomInt(6, true) + 1;
                                                GameCanvas.showMessage(new StringBuffer("得到").append(GameData2.specialItemInfo[specialId][0]).append(1).toString());
                                                applyStatBoost(3, specialId, 1);
                                            } else {
                                                int materialId = GameUi.randomInt(9, true);
                                                bag.add(2, materialId, 1);
                                                GameCanvas.showMessage(new StringBuffer("得到").append(GameData2.materialInfo[materialId][0]).append(1).toString());
                                            }

                                            bag.consume(this, 4, 0, 1);
                                            bag.consume(this, 3, 0, 1);
                                            break;
                                        }
                                        GameCanvas.showMessage(GameData2.uiMessages[6]);
                                        GameCanvas.openSendDialog(7);
                                }
                                break;
                            case 1:
                                // Equipping a potion moves the matching shortcut to it and clears
                                // the flag on the previous one.
                                int slot = id < 5 ? 3 : 4;

                                if (equipSlots[slot] != null) {
                                    equipSlots[slot].setEquipped(false);
                                }

                                equipSlots[slot] = selected;
                                selected.setEquipped(true);
                                break;
                            case 2:
                                // Selling only opens the quantity panel; the submenu stays open
                                // beneath it.
                                sellMode = true;
                                quantity = 1;
                                return;
                        }

                        int newIndex;

                        // The item may have been consumed or moved, so the cursor follows it or
                        // falls back to 0.
                        if ((newIndex = bag.indexOf(kind, id)) >= 0) {
                            menuIndex = newIndex;
                        } else {
                            menuIndex = 0;
                        }

                        subMenu = 0;
                        return;
                    case 131072:
                        subMenu = 0;
                        return;
                }

                return;
            } else {
                // Caches the bag size for the renderer and the cursor clamp.
                itemCount = bag.size();

                switch (GameCanvas.pollKey()) {
                    case 4:
                        menuIndex = --menuIndex < 0 ? 0 : menuIndex;
                        return;
                    case 8:
                        menuIndex = ++menuIndex > itemCount - 1 ? itemCount - 1 : menuIndex;
                        return;
                    case 16:
                    case 65536:
                        GameCanvas.clearKeys();
                        Stat selected;

                        switch (kind = (selected = bag.getSlot(menuIndex)).getType()) {
                            case 0:
                                subMenu = 1;
                                subIndex = 0;
                                return;
                            case 2:
                            // Types 2 and 3 can only be sold, so the submenu opens with sell
                            // selected.
                            case 3:
                                subMenu = kind;
                                subIndex = 2;
                                return;
                            case 4:
                                subMenu = kind;
                                subIndex = 0;
                        }
                }
            }
        }
    }

    /**
     * Expects partner to be set by setPartner or a loaded record before this menu is drawn.
     */
    public final void renderPartner(Graphics graphics) {
        GameUi.drawCenteredWrappedText(graphics, partner.getName(), 8, 92, 214016, 57198, true);
        GameUi.drawScrollingText(graphics, partner.getTitle(), GameData2.maxColumns, 112, 3, true, 0, 3939840, false);
        GameUi.drawScrollingText(graphics, partner.getNote(), GameData2.maxColumns, 184, 3, true, 0, 3939840, false);
    }

    /**
     * True when neither the skill confirm panel nor an item submenu is open.
     */
    public final boolean isIdle() {
        return !buyConfirmOpen && subMenu <= 0;
    }

    /**
     * Always invulnerable while the companion is out or after revive. Otherwise only in the bullet
     * skill, hovering, take-off and landing, and the death states.
     */
    public final boolean isInvulnerable() {
        if (!companionActive && recoverTimer <= 0) {
            switch (state) {
                case 4:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                    return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Always between 5 and 90 after recalcStats.
     */
    public final int getDodgeRate() {
        return dodgeRate;
    }
}
