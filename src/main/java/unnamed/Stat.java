/*
 * Holds a clamped count with type and id. Type 1 is uncapped; every other type caps at 99.
 * setValue and addValue clamp to 0 and, when capped, to 99: count 95 plus 10 gives 99, and count 3
 * minus 5 gives 0. The constructor stores count unclamped. getLimit returns 0 for type 1, because
 * maxCount is never set.
 */
package unnamed;

public final class Stat {

   private byte maxCount;
   private int count;
   private boolean capped;
   private int type;
   private int id;
   private boolean equipped;


   public Stat(int type, int id, int count) {
      this.id = id;
      this.type = type;
      switch(this.type) {
      case 1:
         this.capped = false;
         break;
      default:
         this.capped = true;
      }

      if(this.capped) {
         this.maxCount = 99;
      }

      this.count = count;
   }

   public final int getValue() {
      return this.count;
   }

   public final void setValue(int count) {
      this.count = count;
      if(this.capped && this.count > this.maxCount) {
         this.count = this.maxCount;
      }

      if(this.count < 0) {
         this.count = 0;
      }

   }

   public final void addValue(int amount) {
      this.count += amount;
      if(this.capped && this.count > this.maxCount) {
         this.count = this.maxCount;
      }

      if(this.count < 0) {
         this.count = 0;
      }

   }

   public final int getType() {
      return this.type;
   }

   public final byte getLimit() {
      return this.maxCount;
   }

   public final int getId() {
      return this.id;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final boolean isEquipped() {
      return this.equipped;
   }

   public final void setEquipped(boolean equipped) {
      this.equipped = equipped;
   }
}
