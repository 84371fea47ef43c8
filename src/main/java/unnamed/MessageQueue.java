package unnamed;

/**
 * Fixed-size FIFO queue of temporary messages.
 * Holds at most four pending messages and only displays the oldest one
 * for a duration relative to its text length.
 */
public final class MessageQueue {

   /** Ticks remaining until the head message rotates out. */
   private int timer = 0;
   /** FIFO storage slots, with {@code messages[0]} as the visible head. */
   private String[] messages = new String[4];

   /**
    * Enqueues a new message at the next free slot.
    *
    * When the timer is idle it is armed with
    * {@code 10 + message.length()} ticks. Messages identical to the
    * most recent slot are dropped.
    *
    * @param message message text
    */
   public final void enqueue(String message) {
      // The message goes into the first null slot; when all four slots are full it is dropped
      // silently.
      for(int i = 0; i < 4; ++i) {
         if(this.messages[i] == null) {
            if(this.timer == 0) {
               // An idle timer is armed based on the text length.
               this.timer = 10 + message.length();
            }

            // Only the immediately previous slot is compared; a repeat of an older entry is still
            // queued.
            if(i > 0 && message.equals(this.messages[i - 1])) {
               // Drop duplicates that match the previous slot.
               return;
            }

            this.messages[i] = message;
            break;
         }
      }
   }

   /**
    * Decrements the display timer and rotates messages when it elapses.
    *
    * When the timer hits 0, the head message is dropped and the next
    * is given a fixed 10-tick display window.
    */
   public final void update() {
      if(this.timer > 0) {
         // Count down only while the timer is running.
         --this.timer;
      } else {
         return;
      }

      if(this.timer == 0) {
         if(this.messages[1] == null) {
            // No more messages queued: clear the head and leave the timer idle.
            this.messages[0] = null;
         } else {
            // Shift each message down one slot, then null out the tail.
            for(int i = 0; i < 3; ++i) {
               this.messages[i] = null;
               this.messages[i] = this.messages[i + 1];
            }

            this.messages[3] = null;
            // Re-arm the timer for the next message rotating into view.
            this.timer = 10;
         }
      }
   }

   /**
    * Reports whether the display timer is idle.
    *
    * @return true when the display timer is 0
    */
   public final boolean isEmpty() {
      // This reflects the timer, not the slots: after resetTimer, queued messages remain but this
      // reports empty.
      if(this.timer == 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the length of the head message.
    *
    * @return number of characters in the head message
    */
   public final int getFirstLength() {
      // Throws NullPointerException when the head slot is null; use toString or isEmpty first.
      return this.messages[0].length();
   }

   /**
    * Returns the text of the head message, or {@code null} when the
    * head slot is empty.
    *
    * @return head message text
    */
   public final String toString() {
      return this.messages[0];
   }

   /**
    * Stops the display timer without rotating the queue.
    */
   public final void resetTimer() {
      this.timer = 0;
   }

   /**
    * Clears every queued message and disarms the timer.
    */
   public final void clear() {
      for(int i = 0; i < 4; ++i) {
         this.messages[i] = null;
      }

      this.timer = 0;
   }
}
