/*
 * Axis-aligned box. intersects compares the distance between centers with the sum of half-sizes
 * and uses a strict less-than, so boxes that only touch do not count. For example, width 10 at x 0
 * and at x 10 gives centers 5 and 15, a difference of 10 against a sum of 10, so false. Halves
 * round down with >> 1. overlapsTiles samples only the four corners in 16-pixel tiles.
 */
package unnamed;

public final class Rect {

   private int x;
   private int y;
   private int width;
   private int height;

   public Rect(int x, int y, int width, int height, int tag) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public Rect() {}

   public final boolean intersects(Rect other) {
      return other == null?false:(Math.abs(this.x + (this.width >> 1) - other.x - (other.width >> 1)) < (this.width >> 1) + (other.width >> 1) && Math.abs(this.y + (this.height >> 1) - other.y - (other.height >> 1)) < (this.height >> 1) + (other.height >> 1)?true:false);
   }

   public final boolean overlapsTiles(TileMap map) {
      int left = this.x >> 4;
      int top = this.y >> 4;
      // (x + width) >> 4 is the tile holding the pixel just past the right edge.
      int right = this.x + this.width >> 4;
      int bottom = this.y + this.height >> 4;
      return map.getTile(left, top) > 0?true:(map.getTile(left, bottom) > 0?true:(map.getTile(right, top) > 0?true:map.getTile(right, bottom) > 0));
   }

   public final int getX() {
      return this.x;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final int getY() {
      return this.y;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final void setHeight(int height) {
      this.height = height;
   }

   public final void setWidth(int width) {
      this.width = width;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }
}
