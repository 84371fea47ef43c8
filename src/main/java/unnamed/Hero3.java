/*
 * Drives one creature through a state machine with two modes, selected by GameCanvas.storyPaused.
 * In play, it hides in state 9 and polls until level sprites 1 to 6 are all disabled. It then
 * sometimes reappears at a random spot (8), stays hittable for a time that depends on its health
 * (14), and returns through state 5, which spawns effects at those six sprites. tick applies
 * damage and starts knockback (6), which leads to the dying state 13 once health is zero or less.
 * In scripted mode, progressFlags[5], or otherwise progressFlags[0], selects one-off actions and
 * mostly advances that counter so each action fires once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Hero3 extends Creature {

   private byte waitTimer;
   private Actor[] levelSprites;
   private byte blinkTimer;

   /**
    * Size comes from tileLayouts[0] entries 2 and 3. The collider is built at the origin and
    * placed by getCollider. Building this creature also clears GameCanvas.respawnEnabled.
    */
   public Hero3(DataLoader loader, Image image, int column, int row, int tier) {
      super(loader, image, column, row, 12);
      this.width = GameData.tileLayouts[0][2];
      this.height = GameData.tileLayouts[0][3];
      this.actorId = 14;
      this.tier = tier;
      this.collider = new Rect(0, 0, this.width, this.height, -1);
      this.loadStats();
      GameCanvas.respawnEnabled = false;
      this.setState(0);
   }

   public final void update(Level level, Hero hero, TileMap map, Vector entities) {
      if(!GameCanvas.storyPaused) {
         // Only state 9 keeps updating while disabled. State 9 disables itself and stays in 9, so
         // it runs again every tick and acts as a polling loop.
         if(!this.enabled && this.state != 9) {
            return;
         }

         // Cached on first use. Indices 1 to 6 are the sprites watched in state 9 and targeted in
         // state 5.
         if(this.levelSprites == null) {
            this.levelSprites = level.getSprites();
         }

         this.savePosition();
         switch(this.state) {
         case 0:
         case 1:
            // The frame steps within the direction's frame pair on every other shakeIndex value.
            // For direction 2 the frames are 2 and 3. The state then drops straight into hiding.
            if(GameCanvas.shakeIndex % 2 == 0) {
               this.frame = ++this.frame > (this.direction - 1 << 1) + 1?this.direction - 1 << 1:this.frame;
            }

            this.setState(9);
            break;
         // After ten frames (0 to 9), it hides again and spawns an effect at each saved position
         // of sprites 1 to 6.
         case 5:
            ++this.frame;
            if(this.frame > 9) {
               this.setState(9);

               for(int i = 1; i < 7; ++i) {
                  SpriteEffects.spawn(this.levelSprites[i], this.levelSprites[i].savedX, this.levelSprites[i].savedY);
               }
            }
            break;
         case 6:
            // Knockback follows the hero's facing. Per tick it moves by tileLayouts[1][frame] for
            // frames 0 to 9, so that row needs at least ten entries.
            switch(hero.direction) {
            case 1:
               this.y -= GameData.tileLayouts[1][this.frame];
               break;
            case 2:
               this.y += GameData.tileLayouts[1][this.frame];
               break;
            case 3:
               this.x -= GameData.tileLayouts[1][this.frame];
               break;
            case 4:
               this.x += GameData.tileLayouts[1][this.frame];
            }

            ++this.frame;
            if(this.frame > 9) {
               // Health can go below zero after tick, so the death check uses less than or equal
               // to zero.
               if(this.health <= 0) {
                  this.setState(13);
                  GameCanvas.delayTimer = -5;
               } else {
                  this.setState(5);
               }
            }
            break;
         case 8:
            ++this.frame;
            if(this.frame > 9) {
               this.setState(14);
            }
            break;
         // The hide animation runs frames 0 to 4 and then holds frame 4 while the creature is
         // disabled.
         case 9:
            ++this.frame;
            if(this.frame > 4) {
               this.frame = 4;
               this.enabled = false;
               int index = 1;

               boolean allDisabled;
               // The flag becomes true only if index reaches 7 without finding an enabled sprite
               // among 1 to 6.
               while(true) {
                  if(index < 7) {
                     if(!this.levelSprites[index].enabled) {
                        ++index;
                        continue;
                     }

                     allDisabled = false;
                     break;
                  }

                  allDisabled = true;
                  break;
               }

               // once sprites 1 to 6 are all gone, sometimes reappear at a random spot away from the hero
               if(allDisabled && GameUi.rollPercent(15)) {
                  this.setState(8);
                  this.enabled = true;
                  int cameraX = level.getCameraX();
                  int cameraY = level.getCameraY();
                  // Each camera coordinate is raised to at least 16 before the random offset is
                  // added.
                  this.x = GameUi.randomInt(240, true) + (cameraX < 16?16:cameraX);
                  this.y = GameUi.randomInt(320, true) + (cameraY < 16?16:cameraY);

                  // Rerolls both coordinates until the spot has a distanceTier of at least 50 from
                  // the hero, x is at most 354, and y is between 128 and 288.
                  for(; GameUi.distanceTier(this.x, this.y, hero.getX(), hero.getY()) < 50 || this.x > 354 || this.y < 128 || this.y > 288; this.y = GameUi.randomInt(320, true) + (cameraY < 16?16:cameraY)) {
                     this.x = GameUi.randomInt(240, true) + (cameraX < 16?16:cameraX);
                  }
               }
            }
            break;
         case 13:
            // Dying: setState sets blinkTimer to 36, and an effect of kind 2 spawns whenever it is
            // divisible by 9 (36, 27, 18, 9), so four in all. At zero, the story pauses and
            // eventFlag clears, and this repeats every tick.
            if(GameCanvas.shakeIndex % 2 == 0) {
               this.frame = ++this.frame > 1?0:this.frame;
            }

            if(this.blinkTimer > 0) {
               if(this.blinkTimer % 9 == 0) {
                  Effects.spawn(this.x, this.y, 2);
               }

               --this.blinkTimer;
            } else {
               GameCanvas.storyPaused = true;
               GameCanvas.eventFlag = false;
            }
            break;
         case 14:
            if(GameCanvas.shakeIndex % 2 == 0) {
               this.frame = ++this.frame > 1?0:this.frame;
            }

            // The hittable window counts down the waitTimer chosen in setState, then it goes back
            // through state 5.
            if(this.waitTimer > 0) {
               --this.waitTimer;
            } else {
               this.setState(5);
            }
         }

         this.isOffscreen(level);
         return;
      } else {
         // A positive progressFlags[5] takes precedence over progressFlags[0]. Each matched value
         // is incremented past, so its action runs on one tick only. Value 113 here, and 36, 68,
         // 141 and 142 below, leave their counter unchanged in this method.
         if(GameCanvas.progressFlags[5] > 0) {
            switch(GameCanvas.progressFlags[5]) {
            case 26:
               this.startEffect((byte)0, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[5];
               break;
            case 36:
               this.startEffect((byte)6, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[5];
               break;
            case 40:
               this.setState(9);
               ++GameCanvas.progressFlags[5];
               break;
            case 79:
               this.setState(14);
               ++GameCanvas.progressFlags[5];
               break;
            case 90:
            case 161:
               this.startEffect((byte)10, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[5];
               break;
            case 105:
            case 123:
            case 163:
            case 165:
            case 167:
               this.startEffect((byte)2, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[5];
               break;
            case 113:
               this.startMove(64, 272, 3);
               break;
            default:
               break;
            }
         } else {
            switch(GameCanvas.progressFlags[0]) {
            case 14:
            case 109:
            case 154:
               this.startEffect((byte)11, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[0];
               break;
            case 21:
               hero.startEffect((byte)8, 36);
               hero.setDirection(2);
               this.startEffect((byte)8, GameData2.headHeights[this.typeId]);
               this.setDirection(2);
               ++GameCanvas.progressFlags[0];
               break;
            case 36:
               this.startMove(this.x, 352, 1);
               break;
            case 68:
               this.startMove(this.x, 240, 4);
               break;
            case 78:
               this.startEffect((byte)6, 36);
               ++GameCanvas.progressFlags[0];
               break;
            case 89:
               this.setDirection(2);
               this.startEffect((byte)7, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[0];
               break;
            case 114:
               this.setDirection(4);
               ++GameCanvas.progressFlags[0];
               break;
            case 123:
               this.setDirection(3);
               ++GameCanvas.progressFlags[0];
               break;
            case 141:
            case 142:
               this.setDirection(2);
            }
         }

         switch(this.state) {
         case 0:
            // In scripted mode, idle frames advance only while shakeIndex is exactly 0.
            if(GameCanvas.shakeIndex == 0) {
               this.frame = ++this.frame > (this.direction << 1) - 1?this.direction - 1 << 1:this.frame;
            }
            break;
         case 1:
            // Walking advances the direction's frame pair and moves 8 pixels per tick in the
            // facing direction.
            this.frame = ++this.frame > (this.direction << 1) - 1?this.direction - 1 << 1:this.frame;
            switch(this.direction) {
            case 1:
               this.y -= 8;
               break;
            case 2:
               this.y += 8;
               break;
            case 3:
               this.x -= 8;
               break;
            case 4:
               this.x += 8;
            }
            break;
         case 9:
            ++this.frame;
            // Unlike play mode, hiding ends by advancing progressFlags[5] and returning to idle
            // instead of polling.
            if(this.frame > 4) {
               this.frame = 4;
               this.enabled = false;
               ++GameCanvas.progressFlags[5];
               this.setState(0);
            }
            break;
         case 14:
            if(GameCanvas.shakeIndex % 2 == 0) {
               this.frame = ++this.frame > 1?0:this.frame;
            }

            if(this.waitTimer > 0) {
               --this.waitTimer;
            } else {
               this.setState(0);
               ++GameCanvas.progressFlags[5];
            }
         }

         this.updateMove();
      }
   }

   /**
    * Moves the one shared Rect to this position on each call. Callers keep the same object, not a
    * snapshot.
    */
   public final Rect getCollider() {
      this.collider.setX(this.x + GameData.tileLayouts[0][0]);
      this.collider.setY(this.y + GameData.tileLayouts[0][1]);
      return this.collider;
   }

   public final boolean isInvulnerable() {
      // Can be hit only in state 14.
      return this.state == 14?false:true;
   }

   public final void setState(int newState) {
      // prevState records the state being left before the switch changes animation and frame.
      this.prevState = this.state;
      this.state = newState;
      switch(this.state) {
      case 0:
      case 1:
         this.setAnimation(0);
         // The first frame of the direction's pair. For example, direction 3 gives (3 - 1) << 1 =
         // 4.
         this.frame = this.direction - 1 << 1;
         break;
      case 5:
         this.setAnimation(4);
         this.frame = 0;
         break;
      case 6:
         this.setAnimation(5);
         this.frame = 0;
         break;
      case 8:
         this.setAnimation(1);
         this.frame = 0;
         break;
      case 9:
         this.setAnimation(2);
         this.frame = 0;
         break;
      case 13:
         this.setAnimation(6);
         this.frame = 0;
         this.blinkTimer = 36;
         break;
      case 14:
         this.setAnimation(3);
         this.frame = 0;
         // The window shrinks as health drops. With maxHealth 100: above 75 it is 40 ticks, above
         // 25 it is 30, otherwise 20.
         if(this.health > this.maxHealth * 3 >> 2) {
            this.waitTimer = 40;
         } else if(this.health > this.maxHealth >> 2) {
            this.waitTimer = 30;
         } else {
            this.waitTimer = 20;
         }
      }

   }

   public final void tick(Level level, int damage) {
      // Damage is converted using armor and the map id. count holds it for the floating number
      // drawn 28 pixels above the creature.
      this.count = GameBalance.calcDamage(damage, this.armor, level.getMapId());
      this.health -= this.count;
      FloatingEffects.spawn(this.x, this.y - 28, this.count, 20);
      HitEffect.spawn(this.x, this.y);
      this.setState(6);
   }
}
