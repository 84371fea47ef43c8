package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite that composites several atlas rectangles per frame.
 *
 * The layout is described by {@link DataLoader}: the current animation and
 * frame select a part entry, and each part lists
 * {@code (rectIndex, dx, dy, extra)} records drawn in sequence.
 */
public class AnimatedSprite {

   /** Animation table: {size, count, layout, value, ...entries}. */
   private int[][] animations;
   /** Number of animations in {@link #animations}. */
   private int animationCount;
   /** Part table: {size, count1, count2, count3, four values, ...records}. */
   private int[][] parts;
   /** Source rectangles in the atlas: [x, y, width, height]. */
   private int[][] rects;
   /** Current animation index. */
   private int animation;
   /** Entry (frame) within the current animation. */
   protected int frame;
   /** Atlas image that holds the sprite sheet. */
   protected Image image;
   /** Flag for subclasses. */
   boolean mirrored;

   /**
    * Wraps an atlas image without loading a datafile.
    *
    * @param image source image
    */
   public AnimatedSprite(Image image) {
      // The tables stay null with this constructor, so paint must not be called on a sprite built
      // this way.
      this.image = image;
   }

   /**
    * Creates an animated sprite backed by a binary atlas description.
    *
    * @param loader parsed atlas metadata (rects, parts, frames)
    * @param image image atlas containing every rectangle referenced by parts
    */
   public AnimatedSprite(DataLoader loader, Image image) {
      // On a failure the fields set so far keep their values and animationCount may stay 0, which
      // makes every setAnimation call throw.
      try {
         this.rects = loader.getRects();
         this.parts = loader.getParts();
         this.animationCount = loader.getAnimationCount();
         this.animations = loader.getAnimations();
         this.image = image;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Sets the current animation index.
    *
    * @param animation index in {@code [0, animationCount)}
    */
   public final void setAnimation(int animation) {
      // The bound is animationCount, not animations.length; both come from the same loader.
      if(animation >= 0 && animation < this.animationCount) {
         this.animation = animation;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Returns the current animation index.
    *
    * @return current animation index
    */
   public final int getAnimation() {
      return this.animation;
   }

   /**
    * Sets the entry (frame) within the current animation.
    *
    * @param frame entry index
    */
   public final void setFrame(int frame) {
      // The frame is not range checked; paint reads entry 4 + frame, so the frame must stay below
      // the animation's entry count.
      this.frame = frame;
   }

   /**
    * Paints the current frame of this sprite to the supplied graphics context.
    *
    * Walks the records of the selected part and draws one atlas rectangle
    * per record.
    *
    * @param g target graphics context
    * @param originX frame origin x, in screen pixels
    * @param originY frame origin y, in screen pixels
    */
   public final void paint(Graphics g, int originX, int originY) {
      // Look up the part entry for the current animation and frame.
      int part = this.animations[this.animation][4 + this.frame];
      // Only the first section of a part is drawn; count2 and count3 records are never read here.
      int count = this.parts[part][1];
      // First record follows the 8-int header.
      int pos = 8;

      for(int i = 0; i < count; ++i) {
         int rect = this.parts[part][pos + 0];
         int drawX = this.parts[part][pos + 1] + originX;
         int drawY = this.parts[part][pos + 2] + originY;
         GameUi.drawImageClipped(g, this.image, drawX, drawY, this.rects[rect][0],
            this.rects[rect][1], this.rects[rect][2], this.rects[rect][3]);
         // Records are four ints wide and the fourth value is ignored. For example, record 2
         // starts at 8 + 2 * 4 = 16.
         pos += 4;
      }
   }
}
