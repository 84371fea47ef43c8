/*
 * Moves one projectile per update, resolves its hits and draws it. Kind 0 is a hero shot: it
 * carries a rectangular box and damages the enabled, vulnerable spawns it overlaps. Kinds 1 to 5
 * are enemy shots: each tests a single point against the hero's collider, may be dodged, and on a
 * hit knocks the hero back along the bullet's velocity. A bullet dies on its first hit against the
 * hero, on any update where its box meets a spawn, or after 20 updates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {

    private int x;
    private int y;
    private int dx;
    private int dy;
    private boolean alive;
    private int damage;
    /**
     * Remaining updates. It counts down once per update, and the bullet dies when it reaches zero.
     */
    private int life;
    /**
     * Selects the hit test, the knockback and the way the bullet is drawn. Kind 0 hits spawns;
     * kinds 1 to 5 hit the hero.
     */
    private int kind;
    private Image image;
    private Rect box;
    /**
     * Read only when drawing. For kind 2 it indexes markImages[direction - 1], so it must be at
     * least 1. For kind 4, values 1 and 3 draw top-left anchored and values 2 and 4 draw
     * bottom-right anchored.
     */
    private int direction;

    public Bullet( Image sprite, int startX, int startY, int velX, int velY, int bulletType, int bulletDamage, int lifeSpan, int direction ) {
        this.alive = true;
        this.image = sprite;
        this.x = startX;
        this.y = startY;
        this.dx = velX;
        this.dy = velY;
        this.kind = bulletType;
        this.damage = bulletDamage;
        // Life always starts at 20, so the bullet expires after 20 updates whatever its speed.
        this.life = 20;
        this.direction = direction;
        // Only kind 0 gets a collision box (24 by 16). Every other kind tests a point instead, so
        // its box stays null.
        switch ( this.kind ) {
        case 0:
            this.box = new Rect( 0, 0, 24, 16, -1 );
            break;
        default:
            break;
        }
    }

    public final void update(Level map, Hero player, Actor[] spawns) {
        if (!this.alive) {
            return;
        } else {
            this.x += this.dx;
            this.y += this.dy;
            switch (this.kind) {
                case 0:
                    // The box sits at (7, 23) from the bullet origin. It is refreshed on every
                    // update before the spawn test below uses it.
                    this.box.setX(this.x + 7);
                    this.box.setY(this.y + 23);
                    break;
                default:
                    break;
            }
            if (this.kind > 0) {
                if (!player.isInvulnerable()) {
                    // rollPercent is evaluated first on every update, even when the bullet is not
                    // overlapping the hero. On a successful roll with overlap, the bullet stays
                    // alive and only the skip effect starts, so the same bullet is rolled again on
                    // the next update.
                    if (GameUi.rollPercent(player.getDodgeRate()) && GameUi.isInside(this.x, this.y + 8, player.getCollider())) {
                        player.startSkipEffect();
                    } else {
                        switch (this.kind) {
                            case 1:
                            case 5:
                                // Kinds 1 and 5 hit when the point (x, y + 8) lies inside the hero
                                // collider. The hero is set to state 6, shoved by twice the
                                // velocity (dx 7 pushes 14 px), then damaged.
                                if (GameUi.isInside(this.x, this.y + 8, player.getCollider())) {
                                    this.alive = false;
                                    player.setState(6);
                                    player.setPosition(player.getX() + (this.dx << 1), player.getY() + (this.dy << 1));
                                    player.tick(map, this.damage);
                                }
                                break;
                            case 2:
                                if (GameUi.isInside(this.x, this.y + 8, player.getCollider())) {
                                    this.alive = false;
                                    player.setState(6);
                                    // Kind 2 shoves the hero by exactly one step of velocity.
                                    player.setPosition(player.getX() + this.dx, player.getY() + this.dy);
                                    player.tick(map, this.damage);
                                }
                                break;
                            case 3:
                                if (GameUi.isInside(this.x, this.y + 8, player.getCollider())) {
                                    this.alive = false;
                                    player.setState(6);
                                    player.setPosition(player.getX() + (this.dx << 1), player.getY() + (this.dy << 1));
                                    player.tick(map, this.damage);
                                }
                                break;
                            case 4:
                                // Kind 4 tests a point 4 px lower than the other kinds and shoves
                                // by four times the velocity. For example, dy -5 moves the hero 20
                                // px up.
                                if (GameUi.isInside(this.x, this.y + 12, player.getCollider())) {
                                    this.alive = false;
                                    player.setState(6);
                                    player.setPosition(player.getX() + (this.dx << 2), player.getY() + (this.dy << 2));
                                    player.tick(map, this.damage);
                                }
                        }
                    }
                }
            } else {
                if (this.box != null) {
                    // Only the first getSpriteCount() entries of spawns are scanned, so the array
                    // must be at least that long.
                    int spawnCount = map.getSpriteCount();
                    for (int i = 0; i < spawnCount; i++) {
                        // The hero itself is skipped, and so are disabled or invulnerable actors,
                        // such as dying enemies and broken pickups.
                        if (player != spawns[i] && spawns[i].enabled && !spawns[i].isInvulnerable()
                        ) {
                            // The loop does not stop after a hit, so every spawn overlapping the
                            // box in this update takes damage.
                            if (this.box.intersects(spawns[i].getCollider())) {
                                this.alive = false;
                                spawns[i].tick(map, this.damage);
                            }
                        }
                    }
                }
            }
            // Life is decremented after movement and hit tests, so a bullet can still hit on its
            // 20th update.
            this.life--;
            if (this.life <= 0) {
                this.alive = false;
            }
        }
    }

    public final void draw(Graphics g, Level level) {
        if (!this.alive) {
            return;
        } else {
            int drawX = this.x - level.getCameraX();
            int drawY = this.y - level.getCameraY();
            switch (this.kind) {
                case 0:
                    int w = this.image.getWidth();
                    int h = this.image.getHeight();
                    // Kind 0's image holds two frames side by side. The parity of shakeIndex picks
                    // the left or right half, so the shot alternates between them.
                    GameUi.drawImageClipped(g, this.image, drawX, drawY, (GameCanvas.shakeIndex % 2) * (w >> 1), 0, w >> 1, h);
                    break;
                case 1:
                case 5:
                    // Anchor 3 (HCENTER | VCENTER) centres the image on the bullet position.
                    g.drawImage(this.image, drawX, drawY, 3);
                    break;
                case 2:
                    g.drawImage(GameUi.markImages[this.direction - 1], drawX, drawY, 3);
                    break;
                case 3:
                    // Kind 3 uses 18 px frames, centred by the -9 offsets, and picks the column
                    // (shakeIndex / 3) * 18. For example, shakeIndex 7 draws the third frame, at x
                    // 36.
                    GameUi.drawImageClipped(g, this.image, drawX - 9, drawY - 9, (GameCanvas.shakeIndex / 3) * 18, 0, 18, 18);
                    break;
                case 4:
                    switch (this.direction) {
                        case 1:
                        case 3:
                            g.drawImage(this.image, drawX, drawY, 0);
                            break;
                        case 2:
                        case 4:
                            // Anchor 40 is BOTTOM | RIGHT, so for directions 2 and 4 the image
                            // extends up and left from the position. Anchor 0 draws it down and
                            // right.
                            g.drawImage(this.image, drawX, drawY, 40);
                    }
            }

        }
    }

    public final boolean isAlive() {
        return this.alive;
    }
}
