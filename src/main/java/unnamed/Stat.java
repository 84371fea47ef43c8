package unnamed;

public final class Stat {

   private byte limit;
   private int value;
   private boolean capped;
   private int type;
   private int speed;
   private boolean paused;


   public Stat(int type, int speed, int value) {
      this.speed = speed;
      this.type = type;
      switch(this.type) {
      case 1:
         this.capped = false;
         break;
      default:
         this.capped = true;
      }

      if(this.capped) {
         this.limit = 99;
      }

      this.value = value;
   }

   public final int getValue() {
      return this.value;
   }

   public final void setValue(int value) {
      this.value = value;
      if(this.capped && this.value > this.limit) {
         this.value = this.limit;
      }

      if(this.value < 0) {
         this.value = 0;
      }

   }

   public final void addValue(int amount) {
      this.value += amount;
      if(this.capped && this.value > this.limit) {
         this.value = this.limit;
      }

      if(this.value < 0) {
         this.value = 0;
      }

   }

   public final int getType() {
      return this.type;
   }

   public final byte getLimit() {
      return this.limit;
   }

   public final int getSpeed() {
      return this.speed;
   }

   public final void setSpeed(int speed) {
      this.speed = speed;
   }

   public final boolean isPaused() {
      return this.paused;
   }

   public final void setPaused(boolean paused) {
      this.paused = paused;
   }
}
