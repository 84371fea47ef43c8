package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Parses the binary atlas datafiles used by {@link AnimatedSprite}.
 *
 * The file holds a list of atlas rectangles, a list of parts and a list of
 * animations. All fields are read with {@link DataInputStream} (big-endian).
 */
public final class DataLoader {

   /** Number of rectangles in {@link #rects}. */
   private int rectCount;
   /** Source rectangles: each entry is {@code [x, y, w, h]}. */
   private int[][] rects;
   /** Number of parts in {@link #parts}. */
   private int partCount;
   /** Parts: {size, count1, count2, count3, four values, ...records}. */
   private int[][] parts;
   /** Number of animations in {@link #frames}. */
   private int frameCount;
   /** Animations: {size, count, layout, value, ...entries}. */
   private int[][] frames;

   /**
    * Loads and parses a binary atlas datafile from the application resources.
    *
    * @param path resource path of the datafile
    */
   public DataLoader(String path) {
      // Any read error is printed and swallowed. Tables read so far are kept; later ones stay null
      // and their counts stay 0.
      try {
         // Open the resource for reading.
         InputStream resourceStream = this.getClass().getResourceAsStream(path);
         // getResourceAsStream returns null for a missing path; the first read then throws and is
         // caught below.
         DataInputStream stream = new DataInputStream(resourceStream);

         // Header: an int and two bytes are skipped, then the rectangle count.
         stream.readInt();
         stream.readByte();
         stream.readByte();
         this.rectCount = stream.readInt();
         // The stride is fixed at 4 because each rectangle is x, y, w, h.
         this.rects = new int[this.rectCount][4];

         // Read each atlas rectangle as {x, y, w, h}.
         int index;
         for(index = 0; index < this.rectCount; ++index) {
            this.rects[index][0] = stream.readInt();
            this.rects[index][1] = stream.readInt();
            this.rects[index][2] = stream.readInt();
            this.rects[index][3] = stream.readInt();
         }

         this.partCount = stream.readInt();
         this.parts = new int[this.partCount][];

         for(index = 0; index < this.partCount; ++index) {
            // Record counts of the three sections.
            int firstCount = stream.readInt();
            int secondCount = stream.readInt();
            int pairCount = stream.readInt();
            // Size in ints: 8-int header, four ints per record in the first two sections, two per record in the third.
            int size = 8 + (firstCount << 2) + (secondCount << 2) + (pairCount << 1);
            // For example, counts 2, 1 and 3 give 8 + 8 + 4 + 6 = 26 ints.
            this.parts[index] = new int[size];

            // Slots 0 to 3 are filled from the counts just read, not from the file. AnimatedSprite
            // uses slot 1 as its draw count.
            this.parts[index][0] = size;
            this.parts[index][1] = firstCount;
            this.parts[index][2] = secondCount;
            this.parts[index][3] = pairCount;

            // Four more header ints.
            this.parts[index][4] = stream.readInt();
            this.parts[index][5] = stream.readInt();
            this.parts[index][6] = stream.readInt();
            this.parts[index][7] = stream.readInt();
            int pos = 8;

            // First section, four ints per record.
            for(int k = 0; k < firstCount; ++k) {
               this.parts[index][pos + 0] = stream.readInt();
               this.parts[index][pos + 1] = stream.readInt();
               this.parts[index][pos + 2] = stream.readInt();
               this.parts[index][pos + 3] = stream.readInt();
               pos += 4;
            }

            // Second section, four ints per record.
            for(int k = 0; k < secondCount; ++k) {
               this.parts[index][pos + 0] = stream.readInt();
               this.parts[index][pos + 1] = stream.readInt();
               this.parts[index][pos + 2] = stream.readInt();
               this.parts[index][pos + 3] = stream.readInt();
               pos += 4;
            }

            // Third section, two ints per record.
            for(int k = 0; k < pairCount; ++k) {
               this.parts[index][pos + 0] = stream.readInt();
               this.parts[index][pos + 1] = stream.readInt();
               pos += 2;
            }
         }

         this.frameCount = stream.readInt();
         this.frames = new int[this.frameCount][];

         for(index = 0; index < this.frameCount; ++index) {
            // Entry count and layout flag.
            int entryCount = stream.readInt();
            byte layout = stream.readByte();
            int size;
            if(layout == 1) {
               // Five entries give 4 + 10 = 14 ints with layout 1 and 4 + 5 = 9 otherwise.
               // AnimatedSprite reads slot 4 + frame in both cases.
               size = 4 + (entryCount << 1);
            } else {
               size = entryCount + 4;
            }

            this.frames[index] = new int[size];
            this.frames[index][0] = size;
            this.frames[index][1] = entryCount;
            this.frames[index][2] = layout;
            // A single int follows the layout byte for every animation, before its entries.
            this.frames[index][3] = stream.readInt();
            int pos = 4;
            // Layout 1 stores two ints per entry, otherwise one.
            if(layout == 1) {
               for(int k = 0; k < entryCount; ++k) {
                  this.frames[index][pos + 0] = stream.readInt();
                  this.frames[index][pos + 1] = stream.readInt();
                  pos += 2;
               }
            } else {
               for(int k = 0; k < entryCount; ++k) {
                  this.frames[index][pos + 0] = stream.readInt();
                  ++pos;
               }
            }
         }

         // Close the input stream after consuming every section.
         resourceStream.close();
         // System.gc is only a request to the VM after the parse buffers go out of scope.
         System.gc();
      } catch (Exception e) {
         System.out.println(e);
      }
   }

   /**
    * Returns the parsed animation table.
    *
    * @return array of {@code [size, count, layout, value, ...entries]} entries
    */
   final int[][] getAnimations() {
      return this.frames;
   }

   /**
    * Returns the number of animations in this datafile.
    *
    * @return animation count, &gt;= 0
    */
   final int getAnimationCount() {
      return this.frameCount;
   }

   /**
    * Returns the parsed part table.
    *
    * @return array of part entries: each is
    *         {@code [size, count1, count2, count3, four values, ...records]}
    */
   final int[][] getParts() {
      return this.parts;
   }

   /**
    * Returns the parsed atlas rectangle table.
    *
    * @return array of atlas rectangle entries: {@code [x, y, w, h]}
    */
   final int[][] getRects() {
      return this.rects;
   }
}
