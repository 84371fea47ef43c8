/*
 * An enemy that wanders the map in four directions, shoots at the player when near, and turns away
 * when the player enters its attack box. Each update runs a state machine: idle (0) and knockback
 * (6) look for the player, walk (1) moves until a countdown ends, and shoot (2) plays a 13-frame
 * strip and adds a Bullet to the shared effects vector. The code changes direction before calling
 * setState, so the frame resets to the start of the new direction's strip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ShooterEnemy extends Creature {

    /**
     * Counts down frames while disabled; when it reaches 6, a spawn effect plays at the saved
     * position.
     */
    private short respawnTimer;

    public ShooterEnemy(DataLoader sprites, Image image, int column, int row, int kind, int tier) {
        super(sprites, image, column, row, kind);

        this.width = GameData.deathFrames[0][2];
        this.height = GameData.idleFrames[0][3];
        this.actorId = -5;

        this.tier = tier;
        this.collider = new Rect(0, 0, this.width, this.height, -1);
        // Update moves this 90x90 box 45 pixels up and left of the enemy, so it reaches 45 pixels
        // out on each side.
        this.attackBox = new Rect(0, 0, 90, 90, -1);
        loadStats();
        setState(1);
    }

    public final void update(Level level, Hero player, TileMap layer, Vector effects) {
        if (!this.enabled) {
            if (GameCanvas.respawnEnabled) {
                // While the timer is positive it only counts down. At zero it is reset to 120 and
                // the state is set to idle.
                if (this.respawnTimer > 0) {
                    if (this.respawnTimer == 6) {
                        SpriteEffects.spawn(this, this.savedX, this.savedY);
                    }
                    respawnTimer--;
                    return;
                }
                this.respawnTimer = 120;
                setState(0);
                return;
            }
            return;
        }
        int velX, velY;
        touches(layer);
        collideWith(level);
        isOffscreen(level);
        // In knockback the saved position is not overwritten.
        if (this.state != 6) {
            savePosition();
        }
        if (this.reloadTimer > 0) {
            this.reloadTimer--;
        }
        switch (this.state) {
            case 0:
            case 6:
            {
                if (GameCanvas.shakeIndex % 2 == 0) {
                    this.frame++;
                    // Idle uses two frames per direction. For direction 3 these are frames 4 and
                    // 5, and frame 6 wraps back to 4. The frame advances only when shakeIndex is
                    // even.
                    this.frame = ((this.frame > (this.direction - 1 << 1) + 1) ? (this.direction - 1 << 1) : this.frame);
                }
                // Faces the player and asks to shoot. setState(2) keeps the current state if
                // reloading.
                if (isNear(player)) {
                    this.direction = directionTo(player);
                    setState(2);
                } else if (this.wanderTimer > 0) {
                    this.wanderTimer--;
                } else {
                    this.wanderTimer = GameUi.randomInt(20, true) + 1;
                    // Directions are 1 up, 2 down, 3 left and 4 right, as the walk case shows.
                    this.direction = GameUi.randomInt(4, true) + 1;
                    setState(1);
                }
                if (!player.isInvulnerable()) {
                    // Turn around and walk away when the player comes too close
                    this.attackBox.setX(this.x - 45);
                    this.attackBox.setY(this.y - 45);
                    if (this.attackBox.intersects(player.getTouchBox())) {
                        // Reverses the heading on the same axis: 1 and 2 swap, and 3 and 4 swap.
                        switch (this.direction) {
                            case 1:
                                this.direction = 2;
                                break;
                            case 2:
                                this.direction = 1;
                                break;
                            case 3:
                                this.direction = 4;
                                break;
                            case 4:
                                this.direction = 3;
                                break;
                        }
                        setState(1);
                        this.wanderTimer = GameUi.randomInt(10, true) + 1;
                    }
                }
            }
            break;

            case 1:
            {
                this.frame++;
                // Walk uses four frames per direction. For direction 2 these are frames 4 to 7,
                // and frame 8 wraps to 4.
                this.frame = ((this.frame > (this.direction << 2) - 1) ? (this.direction - 1 << 2) : this.frame);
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
                        break;
                }
                if (this.wanderTimer > 0) {
                    this.wanderTimer--;
                } else {
                    setState(0);
                }
            }
            break;

            case 2:
            {
                this.frame++;
                // Each direction's shoot strip has 13 frames. For direction 2 these are frames 13
                // to 25, and passing 25 returns to idle.
                if (this.frame > (this.direction * 13) - 1) {
                    setState(0);
                }
                // The bullet fires on the strip's seventh frame, which is frame 19 for direction
                // 2. It moves at 12 along the facing axis with a random sideways part.
                if (this.frame == ((this.direction - 1) * 13) + 6) {
                    this.reloadTimer = this.reloadTime;
                    velX = 0;
                    velY = 0;
                    switch (this.direction) {
                        case 1:
                            velX = GameUi.randomInt(8, false);
                            velY = -12;
                            break;
                        case 2:
                            velX = GameUi.randomInt(8, false);
                            velY = 12;
                            break;
                        case 3:
                            velX = -12;
                            velY = GameUi.randomInt(8, false);
                            break;
                        case 4:
                            velX = 12;
                            velY = GameUi.randomInt(8, false);
                            break;
                    }
                    effects.addElement(new Bullet(null, (this.x + GameData.deathFrames[this.direction][0]) + 11, (this.y + GameData.deathFrames[this.direction][1]) + 11, velX, velY, 2, this.attackPower, 20, this.direction));
                }
            }
            break;
        }
        // Collision is checked again after this frame's movement.
        touches(layer);
        collideWith(level);
    }

    @Override
    public final void setState(int state) {
        // State 2 uses the recorded previous state to fall back.
        this.prevState = this.state;
        this.state = state;
        switch (this.state) {
            case 0:
                setAnimation(0);
                this.frame = this.direction - 1 << 1;
                break;

            case 1:
                setAnimation(1);
                this.frame = this.direction - 1 << 2;
                break;

            case 2:
                // While reloading, the shoot request is dropped. Animation and frame are left
                // unchanged.
                if (this.reloadTimer > 0) {
                    this.state = this.prevState;
                } else {
                    setAnimation(2);
                    this.frame = (this.direction - 1) * 13;
                }
                break;

            case 6:
                // Knockback applies the shared offsets once and clears the reload, so the enemy
                // can shoot again at once.
                this.x += GameData2.knockbackX;
                this.y += GameData2.knockbackY;
                reloadTimer = 0;
                setAnimation(0);
                this.frame = this.direction - 1 << 1;
                break;
        }
    }

    @Override
    public final Rect getCollider() {
        this.collider.setX(this.x + GameData.deathFrames[0][0]);
        this.collider.setY(this.y + GameData.deathFrames[0][1]);
        return this.collider;
    }

    @Override
    public final boolean isInvulnerable() {
        // States 11 and 13 have no case in this class's setState.
        if (this.state != 11 && this.state != 13) {
            return false;
        }
        return true;
    }

    /**
     * Picks the axis with the larger distance, and ties go vertical. For example, an enemy at
     * (100,100) with the player at (40,90) has dx 60 greater than dy 10, and its x is greater, so
     * it returns 3 (left).
     */
    final byte directionTo(Hero player) {
        int playerX = player.getX();
        int playerY = player.getY();
        if (Math.abs(this.x - playerX) > Math.abs(this.y - playerY)) {
            if (this.x > playerX) {
                return 3;
            }
            return 4;
        } else if (this.y > playerY) {
            return 1;
        } else {
            return 2;
        }
    }
}
