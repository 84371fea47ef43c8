/*
 * Runs a shop screen with two modes: mode 0 sells items for money, and the other mode, stored as
 * 3, spends skill points on entries that the hero either stores or applies as stat boosts.
 * Browsing moves a cursor through a five-row scrolling list. Confirming asks the hero how many it
 * can afford and, if any, switches to an amount picker. handleInput reads keys and changes the
 * hero, while paint draws the screen and computes the running total, which handleInput charges, so
 * the charge is always the total from the last paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu {
   private int mode;
   private int amount;
   private String moneyLabel = "持有银两";
   private int cursor;
   private String skillPointsLabel = "持有心法";
   private boolean selecting;
   private int maxAmount;
   private int itemCount;
   private Image background;
   private int total;

   public final void setBackground(Image image) {
      this.background = image;
   }

   /**
    * Any nonzero mode is stored as 3, the mode id later passed to getMaxBuyCount, applyStatBoost
    * and the GameUi item lookups. Mode 0 lists 10 entries, the other mode 7.
    */
   public final void setMode(int newMode) {
      this.mode = newMode;
      if (this.mode != 0) {
         this.mode = 3;
      }

      if (newMode == 0) {
         this.itemCount = 10;
      } else {
         this.itemCount = 7;
      }

   }

   /**
    * Leaves the cursor where it is, so after a purchase or a cancel the list stays on the same
    * entry.
    */
   private final void reset() {
      this.selecting = false;
      this.maxAmount = 0;
      this.amount = 0;
      this.total = 0;
   }

   public final void handleInput(Hero hero) {
      int key;
      if (this.selecting) {
         switch (GameCanvas.getKeyState()) {
            // Keys 4 and 8 step the amount and wrap inside 1..maxAmount, e.g. with maxAmount 3,
            // stepping up from 3 gives 1 and stepping down from 1 gives 3.
            case 4:
               ++this.amount;
               this.amount = this.amount > this.maxAmount ? 1 : this.amount;
               break;
            case 8:
               --this.amount;
               this.amount = this.amount < 1 ? this.maxAmount : this.amount;
               break;
            case 16:
            case 65536:
               GameCanvas.clearKeys();
               // Charges the total stored by the last paint, not amount times price worked out
               // here.
               switch (this.mode) {
                  case 0:
                     hero.getBag().add(0, this.cursor, this.amount);
                     hero.addMoney(-this.total, false);
                     break;
                  default:
                     // In the skill-point shop entry 0 goes into bag category 3, and every other
                     // entry is applied at once as a stat boost.
                     if (this.cursor == 0) {
                        hero.getBag().add(3, this.cursor, this.amount);
                     } else {
                        hero.applyStatBoost(this.mode, this.cursor, this.amount);
                     }

                     hero.addSkillPoints(-this.total);
               }

               this.reset();
               break;
            case 131072:
               GameCanvas.clearKeys();
               this.reset();
         }

      } else {
         key = GameCanvas.pollKey();
         switch (key) {
            case 4:
               --this.cursor;
               this.cursor = this.cursor < 0 ? 0 : this.cursor;
               break;
            case 8:
               ++this.cursor;
               this.cursor = this.cursor > this.itemCount - 1 ? this.itemCount - 1 : this.cursor;
               break;
            case 16:
            case 65536:
               GameCanvas.clearKeys();
               this.maxAmount = hero.getMaxBuyCount(this.mode, this.cursor);
               // Counts of zero or below are refusals: -2 and -1 show a message and also open send
               // dialog 3 or 2, and 0 only shows a message. Any positive count opens the picker at
               // amount 1.
               switch (this.maxAmount) {
                  case -2:
                     GameCanvas.showMessage(GameData2.uiMessages[18]);
                     GameCanvas.openSendDialog(3);
                     break;
                  case -1:
                     GameCanvas.showMessage(GameData2.uiMessages[17]);
                     GameCanvas.openSendDialog(2);
                     break;
                  case 0:
                     GameCanvas.showMessage(GameData2.uiMessages[16]);
                     break;
                  default:
                     this.selecting = true;
                     this.amount = 1;
               }
               break;
            case 131072:
               GameCanvas.clearKeys();
               // Leaving clears the background reference and requests a collection so the image
               // memory can be reclaimed, then resets cursor and picker state for the next visit.
               this.background = null;
               System.gc();
               this.cursor = 0;
               this.selecting = false;
               this.maxAmount = 0;
               this.amount = 0;
               GameCanvas.setGameState((byte)3);
         }

      }
   }

   public final void paint(Graphics graphics, Hero hero) {
      graphics.drawImage(this.background, 32, 56, 0);
      graphics.setColor(0);
      switch (this.mode) {
         case 0:
            graphics.drawString(this.moneyLabel, 84, 164, 17);
            GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, hero.getMoney(), 180, 167);
            break;
         default:
            graphics.drawString(this.skillPointsLabel, 84, 164, 17);
            GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, hero.getSkillPoints(), 180, 167);
      }

      // Chooses the first visible row so the cursor sits on the middle row except near the ends:
      // with 10 entries, cursor 5 gives top 3 (rows 3..7), cursor 8 gives top 5 (rows 5..9) and
      // cursor 1 gives top 0.
      int top;
      if (this.cursor < 3) {
         top = 0;
      } else if (this.cursor > this.itemCount - 4) {
         top = this.itemCount - 5;
      } else {
         top = this.cursor - 2;
      }

      for (int row = 0; row < 5; ++row) {
         int index = top + row;
         graphics.drawImage(GameCanvas.objImages[GameUi.remapIndex(this.mode, index)], 43, 68 + row * 19, 0);
         graphics.drawString(GameUi.getItemName(this.mode, index), 103, 68 + row * 19, 17);
         GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, GameUi.getItemPrice(this.mode, index), 179, 71 + row * 19);
         // Skill-point entries flash while blinkFrame is below 3, clipping a 16-pixel frame from
         // effectFlashImage: blinkFrame 0 and 1 use x 0, blinkFrame 2 uses x 16.
         if (this.mode != 0 && GameCanvas.blinkFrame < 3) {
            GameUi.drawImageClipped(graphics, GameUi.effectFlashImage, 43, 68 + row * 19, (GameCanvas.blinkFrame >> 1) << 4, 0, 16, 16);
         }
      }

      // The two arrows shift by shakeIndex in opposite directions, so they pulse toward and away
      // from the cursor row together.
      graphics.drawImage(GameUi.arrowImages[3], 32 + GameCanvas.shakeIndex + 27, 72 + (this.cursor - top) * 19, 0);
      graphics.drawImage(GameUi.arrowImages[2], 32 - GameCanvas.shakeIndex + 114, 72 + (this.cursor - top) * 19, 24);
      GameUi.drawScrollingText(graphics, GameUi.getItemDescription(this.mode, this.cursor), GameData2.maxColumns - 1, 188, 3, true, 214016, 57198, true);
      graphics.setColor(16777215);
      if (this.mode == 0) {
         // The scroll thumb moves 6 pixels per row in mode 0 and 10 in the other mode, so the
         // largest top (5 or 2) puts it 30 or 20 pixels down.
         graphics.fillRect(193, 19 + top * 6 + 56, 3, 49);
      } else {
         graphics.fillRect(193, 19 + top * 10 + 56, 3, 59);
      }

      graphics.setColor(0);
      if (this.selecting) {
         graphics.drawImage(GameCanvas.shopingImage, 32, 104, 0);
         graphics.drawImage(GameCanvas.objImages[GameUi.remapIndex(this.mode, this.cursor)], 41, 116, 0);
         graphics.drawString(GameUi.getItemName(this.mode, this.cursor), 98, 116, 17);
         GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, this.amount, 171, 119);
         // The charge is computed here, e.g. 3 of an entry priced 40 gives 120, and handleInput
         // deducts this stored value on confirm.
         this.total = this.amount * GameUi.getItemPrice(this.mode, this.cursor);
         GameUi.drawNumberEndingAt(graphics, GameUi.numTopRowB, this.total, 185, 139);
         graphics.drawString(GameData2.uiMessages[this.mode == 0 ? 19 : 20], 95, 136, 17);
      }

      GameUi.drawYesNoButtons(graphics);
   }
}
