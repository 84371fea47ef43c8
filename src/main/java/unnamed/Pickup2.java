/*
 * Places a stationary, always-invulnerable item on the tile grid. Its size and collider offset and
 * size come from GameData.anchors row (type - 60), so type must be at least 60. x is the tile's
 * horizontal center and y is its bottom edge, for example tile (3, 2) gives (56, 48). Drawing uses
 * anchor 33, which is bottom-center in lcdui, to match.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pickup2 extends Actor {

   public Pickup2(Image image, int tileX, int tileY, int type) {
      super(image);
      this.width = GameData.anchors[type - 60][0];
      this.height = GameData.anchors[type - 60][1];
      this.stationary = true;
      this.x = (tileX << 4) + 8;
      this.y = tileY + 1 << 4;
      this.actorId = type;
      this.collider = new Rect(this.x + GameData.anchors[type - 60][2], this.y + GameData.anchors[type - 60][3], GameData.anchors[type - 60][4], GameData.anchors[type - 60][5], type);
   }

   public final void paint(Graphics g, Level level) {
      if(this.isInView(level) && this.enabled) {
         g.drawImage(this.image, this.x - level.getCameraX(), this.y - level.getCameraY(), 33);
      }
   }

   public final void tick(Level level, int damage) {}

   public final void setState(int newState) {}

   public final void update(Level level, Hero hero, TileMap map, Vector entities) {}

   public final Rect getCollider() {
      return this.collider;
   }

   public final boolean isInvulnerable() {
      return true;
   }
}
