/*
 * Represents a stationary, breakable map object with type ids starting at 70, placed from tile
 * coordinates. GameData.hitAreas[typeId - 70] gives its size and its collider offset and size. Any
 * hit switches it to state 6 permanently: it becomes invulnerable, may scatter money or skill
 * points, and plays a break animation, after which update disables it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pickup extends Actor {

    public Pickup(DataLoader loader, Image sprite, int tileX, int tileY, int typeId) {
        super(loader, sprite);
        this.width = GameData.hitAreas[typeId - 70][0];
        this.height = GameData.hitAreas[typeId - 70][1];
        this.stationary = true;
        // Tiles are 16 px, so x is the tile centre and y its bottom edge, because + binds tighter
        // than <<. For example, tile (3, 5) gives (56, 96).
        this.x = (tileX << 4) + 8;
        this.y = tileY + 1 << 4;
        this.actorId = typeId;
        // The collider is built once, here, because the object never moves.
        this.collider = new Rect(this.x + GameData.hitAreas[typeId - 70][2], this.y + GameData.hitAreas[typeId - 70][3], GameData.hitAreas[typeId - 70][4], GameData.hitAreas[typeId - 70][5], typeId);
    }

    public final Rect getCollider() {
        return this.collider;
    }

    public final boolean isInvulnerable() {
        if (this.state == 6) {
            return true;
        } else {
            return false;
        }
    }

    public final void update(Level map, Hero player, TileMap tileMap, Vector spawns) {
        if (!this.enabled) {
            return;
        } else {
            // The break animation lasts 5 frames for type 70, 7 for type 73, and 6 otherwise.
            int animLimit = 6;
            switch (this.actorId - 70) {
                case 0:
                    animLimit = 5;
                    break;
                case 1:
                case 2:
                case 4:
                    animLimit = 6;
                    break;
                case 3:
                    animLimit = 7;
            }

            if (this.state == 6) {
                this.frame++;
                if (this.frame > animLimit - 1) {
                    this.enabled = false;
                }
            }
        }
    }

    public final void paint(Graphics g, Level map) {
        if (this.isInView(map) && this.enabled) {
            this.paint(g, this.x - map.getCameraX(), this.y - map.getCameraY());
        }
    }

    public final void tick(Level level, int damage) {
        // setState runs before the drop roll, so the object breaks even during a story pause.
        this.setState(6);
        if (GameCanvas.storyPaused) {
            return;
        } else {
            int roll = GameUi.randomInt(100, true);
            // A quarter of hits drop money (kind 4), another quarter drop skill points (kind 2),
            // and the rest drop nothing.
            if (roll < 25) {
                Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 4, GameUi.randomInt(10, true) + 1);
            } else if (roll < 50) {
                Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 2, GameUi.randomInt(3, true) + 1);
            }

        }
    }

    public final void setState(int newState) {
        // State 6 is final, so later calls are ignored and repeated hits cannot restart the
        // animation.
        if (this.state == 6) {
            return;
        } else {
            this.state = newState;
            switch (this.state) {
                case 6:
                    this.frame = 0;
                    this.setAnimation(1);
                    break;
            }
        }
    }
}
