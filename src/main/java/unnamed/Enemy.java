/*
 * Drives one ranged enemy through its states: moving, aiming a single shot, firing an eight-way
 * burst, reacting to hits, dying and scattering drops. update runs a scripted sequence while the
 * story is paused, stepping progressFlags[2]; otherwise it runs the normal state machine, where
 * idle, moving and hit frames end by calling isNear to choose an attack from the distance to the
 * hero. tick applies bullet damage and starts the death path. setState resets the frame and picks
 * the animation for each state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Enemy extends Creature {

    private Image bulletImage;
    /**
     * Death countdown. It is set to 40 on a killing hit and decremented on every second frame in
     * state 11.
     */
    private byte timer;

    public Enemy(DataLoader loader, Image sprites, Image bulletSheet, int column, int row, int type, int tierValue) {
        super(loader, sprites, column, row, type);
        this.bulletImage = bulletSheet;
        // Width and height both come from spawnFrames[2], so the collider is square.
        this.width = GameData.spawnFrames[2];
        this.height = GameData.spawnFrames[2];
        this.actorId = 17;
        this.tier = tierValue;

        this.collider = new Rect(0, 0, this.width, this.height, -1);

        loadStats();

        this.setState(0);
    }

    public final void update(Level level, Hero player, TileMap tileMap, Vector bullets) {
        // In the scripted sequence, each recognised value of progressFlags[2] triggers one action
        // and advances the flag, so each action runs once. Value 105 enables the enemy, 112 starts
        // the aimed-shot animation, and 114 clears all bullets.
        if (GameCanvas.storyPaused) {
            switch (GameCanvas.progressFlags[2]) {
                case 105:
                    this.enabled = true;
                    GameCanvas.progressFlags[2]++;
                    break;
                case 112:
                    this.setState(2);
                    GameCanvas.progressFlags[2]++;
                    break;
                case 114:
                    this.timer = 0;
                    bullets.removeAllElements();
                    GameCanvas.progressFlags[2]++;
                    HitEffect.spawn(120, 272);
            }

            // While the story is paused, only the idle loop and the scripted shot animate; every
            // other state stays frozen.
            switch (this.state) {
                case 0:
                    if (GameCanvas.shakeIndex % 2 == 0) {
                        this.frame++;
                        this.frame = this.frame > 3 ? 0 : this.frame;
                    }
                    break;
                case 2:
                    this.frame++;
                    if (this.frame > 13) {
                        this.setState(0);
                        // Finishing the scripted shot also advances the flag, so the sequence
                        // continues.
                        GameCanvas.progressFlags[2]++;
                    } else if (this.frame == 7) {
                        // The scripted bullet always flies left at 8 px per update.
                        bullets.addElement(new Bullet(this.bulletImage, this.x, this.y - 32, -8, 0, 1, this.attackPower, 20, 0));
                    }
                    break;
            }

            return;
        }

        // A disabled enemy still updates in state 11, so its death countdown and drops keep
        // running.
        if (!this.enabled && this.state != 11) {
            return;
        }

        this.isOffscreen(level);
        this.savePosition();

        switch (this.state) {
            case 0:
            case 6:
                break;
            case 1:
                // Directions 1 to 4 move the enemy up, down, left and right, by speed pixels per
                // update.
                switch (this.direction) {
                    case 1:
                        this.y -= this.speed;
                        break;
                    case 2:
                        this.y += this.speed;
                        break;
                    case 3:
                        this.x -= this.speed;
                        break;
                    case 4:
                        this.x += this.speed;
                }
                break;
            case 2:
                this.frame++;
                // After frame 13 the enemy turns toward the hero and resumes moving.
                if (this.frame > 13) {
                    this.direction = directionTo(player);
                    this.setState(1);
                    return;
                } else {
                    // The shot leaves at frame 7 from 32 px above the origin and restarts the
                    // reload timer.
                    if (this.frame == 7) {
                        int velX = 0;
                        int velY = 0;
                        this.reloadTimer = this.reloadTime;

                        int diffX = player.getX() - this.x;
                        int diffY = player.getY() - (this.y - 32);
                        // The velocity aims at the hero with the major axis fixed at 10, or at 14
                        // when the hero is exactly in line on one axis. The minor axis is scaled
                        // by integer division, so diffX 30 and diffY -15 give (10, -5).
                        if (diffX == 0) {
                            velX = 0;
                            velY = diffY >= 0 ? 14 : -14;
                        } else if (diffY == 0) {
                            velY = 0;
                            velX = diffX >= 0 ? 14 : -14;
                        } else if (Math.abs(diffX) >= Math.abs(diffY)) {
                            velX = diffX > 0 ? 10 : -10;
                            velY = Math.abs(diffY * 10 / diffX);
                            if (diffY < 0) {
                                velY = -velY;
                            }
                        } else {
                            velY = diffY > 0 ? 10 : -10;
                            velX = Math.abs(diffX * 10 / diffY);
                            if (diffX < 0) {
                                velX = -velX;
                            }
                        }

                        bullets.addElement(new Bullet(this.bulletImage, this.x, this.y - 32, velX, velY, 1, this.attackPower, 20, 0));
                        return;
                    }
                    return;
                }
            case 3:
                this.frame++;
                if (this.frame > 9) {
                    this.direction = directionTo(player);
                    this.setState(1);
                    return;
                } else {
                    if (this.frame == 7) {
                        // Frame 7 of the burst emits eight bullets, using the offsets in
                        // directionOffsets.
                        for (int i = 0; i < 8; i++) {
                            bullets.addElement(new Bullet(this.bulletImage, this.x, this.y - 32, GameData2.directionOffsets[i][0], GameData2.directionOffsets[i][1], 1, this.attackPower, 20, 0));
                        }
                        return;
                    }
                    return;
                }
            case 11:
                // The countdown and drop spawning run only on even values of shakeIndex.
                if (GameCanvas.shakeIndex % 2 == 0) {
                    this.timer--;
                    // At zero the enemy returns to state 0 but stays disabled. If eventFlag was
                    // set, the scripted mode starts again with the flag advanced.
                    if (this.timer == 0) {
                        if (GameCanvas.eventFlag) {
                            GameCanvas.eventFlag = false;
                            GameCanvas.progressFlags[2]++;
                            GameCanvas.storyPaused = true;
                        }
                        this.setState(0);
                    }

                    // Drops spawn only while timer is 20 or more, which gives 20 rounds as the
                    // timer steps from 39 down to 20.
                    if (this.timer < 20) {
                        return;
                    }

                    // Each round drops experience first. One roll then adds at most one more drop:
                    // money below 40, skill points below 70, a material chance below 80, a chest
                    // below 85, and nothing otherwise. Drop's 20-slot pool caps the total.
                    int dropRoll = GameUi.randomInt(100, true);
                    Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.expDrop < 200 ? 0 : 1, this.expDrop);

                    if (dropRoll < 40) {
                        Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.moneyDrop < 30 ? 4 : 5, this.moneyDrop);
                    } else if (dropRoll < 70) {
                        Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.skillPointDrop < 3 ? 2 : 3, this.skillPointDrop);
                    } else if (dropRoll < 80) {
                        byte mapLevel = GameData2.mapTiers[level.getMapId()];
                        // The material chance grows within each group of five tiers. For example,
                        // tier 13 gives ((13 - 11) % 5 + 1) * 20 = 60 percent.
                        if (mapLevel > 10 && GameUi.rollPercent(((mapLevel - 11) % 5 + 1) * 20)) {
                            Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 6, 1);
                        }
                    } else if (dropRoll < 85) {
                        Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 7, 1);
                    }
                }
                return;
            case 13:
                if (GameCanvas.shakeIndex % 2 == 0) {
                    this.frame++;
                    if (this.frame > 1) {
                        this.enabled = false;
                        this.setState(11);
                    }
                }
                return;
            default:
                return;
        }

        if (GameCanvas.shakeIndex % 2 == 0) {
            this.frame++;
            this.frame = this.frame > 3 ? 0 : this.frame;
        }

        this.isNear(player);
    }

    public final void tick(Level level, int impactPower) {
        // The damage dealt is kept in count, which the floating number below also displays.
        this.count = GameBalance.calcDamage(impactPower, this.armor, level.getMapId());
        this.health -= this.count;

        if (this.health <= 0) {
            // Health is refilled on the killing hit rather than left at zero or below.
            this.health = this.maxHealth;
            Effects.spawn(this.x, this.y, 2);
            this.setState(13);
            GameCanvas.delayTimer = -5;
            this.timer = 40;
            return;
        }

        FloatingEffects.spawn(this.x, this.y - 28, this.count, 20);
        HitEffect.spawn(this.x, this.y);
        this.setState(6);
    }

    final boolean isNear(Hero player) {
        int targetState = player.state;
        // No attack starts while the hero is in state 10 or 7.
        if (targetState == 10 || targetState == 7) {
            return false;
        } else {
            int dx = Math.abs(this.x - player.getX());
            int dy = Math.abs(this.y - player.getY());
            // The value from evenSqrtBracket is compared with 80 for the burst and with 190 for
            // the aimed shot, so the nearer band takes priority.
            if (GameUi.evenSqrtBracket(dx * dx + dy * dy) <= 80) {
                this.setState(3);
                return true;
            } else if (GameUi.evenSqrtBracket(dx * dx + dy * dy) <= 190) {
                this.setState(2);
                return true;
            } else {
                return false;
            }
        }
    }

    public final Rect getCollider() {
        // The collider follows the position, offset by spawnFrames[0] and spawnFrames[1].
        this.collider.setX(this.x + GameData.spawnFrames[0]);
        this.collider.setY(this.y + GameData.spawnFrames[1]);
        return this.collider;
    }

    public final void setState(int newState) {
        this.prevState = this.state;
        this.state = newState;

        switch (newState) {
            case 0:
            case 1:
            case 6:
            case 11:
                this.frame = 0;
                this.setAnimation(0);
                break;
            case 2:
                this.frame = 0;
                this.setAnimation(1);
                break;
            case 3:
                this.frame = 0;
                this.setAnimation(2);
                break;
            case 13:
                this.frame = 0;
                this.setAnimation(3);
        }
    }

    public final boolean isInvulnerable() {
        // Both dying states ignore hits, so Bullet skips this enemy while it dies.
        if (this.state == 11 || this.state == 13) {
            return true;
        } else {
            return false;
        }
    }
}
