/*
 * Stores a byte grid indexed [row][col] with 16-pixel tiles. Tile 0 is empty and tile n draws
 * tileImages[n - 1]. getTile clamps coordinates, so reads outside the map return the nearest edge
 * tile. paint draws only a window of up to 16 columns and 22 rows, starting at the tile under the
 * screen origin after setOffset's shift. For example, offsetX -40 starts at column 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

   private byte[][] tiles;
   private int cols;
   private int rows;
   private Image[] tileImages;
   private int offsetX;
   private int offsetY;


   public TileMap(Image[] tileImages, byte[][] tiles, int cols, int rows) {
      this.tileImages = tileImages;
      this.tiles = tiles;
      this.cols = cols;
      this.rows = rows;
   }

   public final byte getTile(int col, int row) {
      row = row > this.rows - 1?this.rows - 1:(row < 0?0:row);
      col = col > this.cols - 1?this.cols - 1:(col < 0?0:col);
      return this.tiles[row][col];
   }

   public final void paint(Graphics g) {
      // A positive offset gives a negative start, which is clamped to 0 below.
      int startCol = -this.offsetX >> 4;
      int startRow = -this.offsetY >> 4;
      startCol = startCol < 0?0:startCol;
      startRow = startRow < 0?0:startRow;
      int endCol = startCol + 15 + 1;
      int endRow = startRow + 20 + 2;
      endCol = endCol > this.cols?this.cols:endCol;
      endRow = endRow > this.rows?this.rows:endRow;

      for(int col = startCol; col < endCol; ++col) {
         for(int row = startRow; row < endRow; ++row) {
            byte tile;
            if((tile = this.tiles[row][col]) > 0) {
               // Empty or negative tile values are skipped, and a tile is drawn at its cell plus
               // the scroll offset.
               g.drawImage(this.tileImages[tile - 1], this.offsetX + (col << 4), this.offsetY + (row << 4), 0);
            }
         }
      }

   }

   public final void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }
}
