/*
 * Runs one enemy type (id 9) through a state machine driven by update each tick. While
 * GameCanvas.storyPaused is set, it reacts to shared progress counters in GameCanvas.progressFlags
 * and advances them. Otherwise it wanders, chases and attacks the hero. setState picks the
 * animation and first frame for each state and can refuse a change. The soldier uses eight rows of
 * GameData.trapFrames for attack boxes (0..7) and two more for its body and detection boxes (8,
 * 9). tick turns incoming damage into a knockback or into a dying sequence (13, then 11) that ends
 * by advancing the story counters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Enemy of type 9: wanders, chases the hero and attacks with two strike
 * animations. While the story is running it follows the scripted progress steps.
 */
public final class Soldier extends Creature {

   /**
    * @param loader sprite data
    * @param image sprite atlas
    * @param column spawn tile column
    * @param row spawn tile row
    * @param scriptId script id of this creature
    * @param tier tier that scales the stats
    */
   public Soldier(DataLoader loader, Image image, int column, int row, int scriptId, int tier) {
      super(loader, image, column, row, 9);
      // Body and detection box sizes come from the frame table.
      this.width = GameData.trapFrames[8][2];
      this.height = GameData.trapFrames[8][3];
      this.actorId = scriptId;
      // The tier must be set before loadStats, because every per-tier value (attack, health,
      // armor, drops) is computed from it there.
      this.tier = tier;
      this.collider = new Rect(0, 0, this.width, this.height, -1);
      this.attackBox = new Rect(0, 0, GameData.trapFrames[9][2], GameData.trapFrames[9][3], -1);
      this.scratchBox = new Rect();
      this.loadStats();
      // Called after loadStats, because state 0 derives its first frame from the direction that
      // loadStats has just chosen.
      this.setState(0);
   }

   /**
    * Advances this soldier's AI by one tick.
    *
    * @param level active level
    * @param hero the hero
    * @param map active collision map
    * @param list object list (not used here)
    */
   public final void update(Level level, Hero hero, TileMap map, Vector list) {
      if(GameCanvas.storyPaused) {
         // Scripted story steps.
         if(GameCanvas.progressFlags[5] > 0) {
            // The counters are checked in a fixed priority (5, then 3, then 2, then 1). Each
            // handled step increments its counter, so it runs only once.
            switch(GameCanvas.progressFlags[5]) {
            case 59:
            case 60:
               if(!this.enabled) {
                  this.enabled = true;
                  ++GameCanvas.progressFlags[5];
               }
               break;
            }
         } else if(GameCanvas.progressFlags[3] > 0) {
            switch(GameCanvas.progressFlags[3]) {
            case 175:
               this.startEffect((byte)8, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[3];
               break;
            case 194:
            case 222:
               this.startEffect((byte)2, 30);
               ++GameCanvas.progressFlags[3];
               break;
            }
         } else if(GameCanvas.progressFlags[2] > 0) {
            switch(GameCanvas.progressFlags[2]) {
            case 7:
               this.startEffect((byte)4, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[2];
               break;
            default:
               break;
            }
         } else {
            switch(GameCanvas.progressFlags[1]) {
            case 91:
               this.startEffect((byte)6, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[1];
               break;
            case 105:
               this.startEffect((byte)11, GameData2.headHeights[this.typeId]);
               ++GameCanvas.progressFlags[1];
               break;
            case 109:
               // Step 109 only starts a move towards y 416 and does not advance the counter here,
               // so it is reissued on every tick while the counter stays at 109.
               this.startMove(this.x, 416, 2);
               break;
            case 110:
               this.enabled = false;
               ++GameCanvas.progressFlags[1];
               break;
            }
         }

         // Animate the current state during the story.
         switch(this.state) {
         case 0:
            if(GameCanvas.shakeIndex == 0) {
               // Idle uses two frames per direction, (d-1)*2 and (d-1)*2+1. For direction 3 the
               // frames are 4 and 5; the increment to 6 exceeds 5 and wraps back to 4.
               this.frame = ++this.frame > (this.direction - 1 << 1) + 1?this.direction - 1 << 1:this.frame;
            }
            break;
         case 1:
            // Walking uses four frames per direction. For direction 2 the frames run 4..7, and 8
            // wraps back to 4. During the story the soldier steps a fixed 8 pixels per tick
            // instead of its speed.
            this.frame = ++this.frame > (this.direction << 2) - 1?this.direction - 1 << 2:this.frame;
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
               break;
            }
            break;
         case 12:
            if(GameCanvas.shakeIndex == 0) {
               // Toggles between frames 0 and 1 of animation 4.
               this.frame = this.frame > 0?0:1;
            }
            break;
         }

         this.updateMove();
      } else {
         // State 11 keeps running after enabled is cleared at the end of state 13, so the final
         // animation and story step can finish.
         if(this.enabled || this.state == 11) {
            this.touches(map);
            this.collideWith(level);
            this.isOffscreen(level);
            // The collision checks run first and restore the position saved on the previous tick,
            // then the result is saved. A blocked move is therefore undone before it becomes the
            // new last-good position.
            this.savePosition();

            if(this.reloadTimer > 0) {
               --this.reloadTimer;
            }

            switch(this.state) {
            case 0:
            case 6:
               // Advancing only on even shakeIndex values halves the idle animation rate.
               if(GameCanvas.shakeIndex % 2 == 0) {
                  this.frame = ++this.frame > (this.direction - 1 << 1) + 1?this.direction - 1 << 1:this.frame;
               }

               if(this.isNear(hero)) {
                  // The hero is in range: walk towards it.
                  this.direction = this.directionTo(hero);
                  this.setState(1);
                  return;
               }

               if(this.wanderTimer > 0) {
                  --this.wanderTimer;
                  return;
               }

               // Pick a new wander time and direction.
               this.wanderTimer = GameUi.randomInt(20, true) + 1;
               this.direction = GameUi.randomInt(4, true) + 1;
               this.setState(1);
               return;
            case 1:
               this.frame = ++this.frame > (this.direction << 2) - 1?this.direction - 1 << 2:this.frame;
               switch(this.direction) {
               case 1:
                  this.y -= this.speed;
                  break;
               case 2:
                  this.y += this.speed;
                  break;
               case 3:
                  this.x -= this.speed;
                  break;
               case 4:
                  this.x += this.speed;
                  break;
               }

               // directionTo returns a random direction while the hero is invulnerable, so this
               // branch can also fire with no hero in reach.
               if(this.direction != this.directionTo(hero)) {
                  if(this.isNear(hero)) {
                     // Hero still in range: turn towards it.
                     this.direction = this.directionTo(hero);
                     this.setState(1);
                  } else if(this.wanderTimer > 0) {
                     --this.wanderTimer;
                  } else {
                     // Hero lost; return to idle.
                     this.setState(0);
                     this.wanderTimer = GameUi.randomInt(10, true) + 1;
                  }
               }

               // Start an attack once the detection box touches the hero.
               if(!hero.isInvulnerable()) {
                  this.attackBox.setX(this.x + GameData.trapFrames[9][0]);
                  this.attackBox.setY(this.y + GameData.trapFrames[9][1]);
                  if(this.attackBox.intersects(hero.getTouchBox())) {
                     // Undoes this tick's step so the soldier does not walk into the hero it is
                     // about to hit.
                     this.restorePosition();
                     if(GameUi.rollPercent(70)) {
                        // setState(2) or setState(3) keeps the old state while reloadTimer is
                        // above 0, so the soldier just keeps walking until the reload runs out.
                        this.setState(2);
                        return;
                     }

                     this.setState(3);
                  }
               }
               return;
            case 2:
               ++this.frame;
               // Attack one uses 13 frames per direction. For direction 2 the frames run 13..25,
               // with the strike at 19, and the attack ends after 25.
               if(this.frame > this.direction * 13 - 1) {
                  this.setState(0);
               }

               // Strike frame of the first attack.
               if(this.frame == (this.direction - 1) * 13 + 6) {
                  this.reloadTimer = this.reloadTime;
                  if(this.getAttackBox().intersects(hero.getCollider()) && this.pushHero(hero)) {
                     // The hero takes damage only if the box overlaps and pushHero succeeds; a
                     // successful dodge roll in pushHero cancels both the push and the damage.
                     hero.tick(level, this.attackPower + GameUi.randomInt(5, false));
                     return;
                  }
               }
               break;
            case 3:
               ++this.frame;
               if(this.frame > this.direction * 18 - 1) {
                  this.setState(0);
               }

               // The second attack has two strike frames.
               if(this.frame != (this.direction - 1) * 18 + 6 && this.frame != (this.direction - 1) * 18 + 11) {
                  break;
               }

               this.reloadTimer = this.reloadTime;
               if(this.getAttackBox().intersects(hero.getCollider()) && this.pushHero(hero)) {
                  hero.tick(level, this.attackPower + GameUi.randomInt(5, false));
                  return;
               }
               break;
            case 11:
               if(GameCanvas.shakeIndex % 2 != 0) {
                  return;
               }

               ++this.frame;
               // setState(11) takes the idle branch in setState, so counting starts at
               // (direction-1)*2 and runs up to 39. Frames advance only on even shakeIndex values.
               if(this.frame > 39) {
                  // Animation finished: advance the story progress.
                  if(GameCanvas.eventFlag) {
                     if(GameCanvas.progressFlags[5] <= 0) {
                        GameCanvas.eventFlag = false;
                     }

                     if(GameCanvas.progressFlags[5] > 0) {
                        ++GameCanvas.progressFlags[5];
                        if(GameCanvas.progressFlags[5] >= 66) {
                           GameCanvas.eventFlag = false;
                        }
                     }

                     if(GameCanvas.progressFlags[3] > 0) {
                        if(GameCanvas.progressFlags[3] == 181) {
                           GameCanvas.storyPaused = true;
                        }

                        ++GameCanvas.progressFlags[3];
                     } else if(GameCanvas.progressFlags[2] > 0) {
                        ++GameCanvas.progressFlags[2];
                     } else {
                        GameCanvas.storyPaused = true;
                        ++GameCanvas.progressFlags[1];
                     }
                  }

                  this.setState(0);
                  return;
               }

               // Drops during the first part of the animation.
               if(this.frame < 21) {
                  // A drop roll is made on every counted frame below 21, so this one soldier can
                  // produce many drops. Experience always drops, then one roll picks money, skill
                  // points, a tier-dependent item or item type 7.
                  int roll = GameUi.randomInt(100, true);
                  Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.expDrop < 200?0:1, this.expDrop);
                  if(roll < 40) {
                     Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.moneyDrop < 30?4:5, this.moneyDrop);
                     return;
                  }

                  if(roll < 70) {
                     Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.skillPointDrop < 3?2:3, this.skillPointDrop);
                     return;
                  }

                  if(roll < 80) {
                     byte mapTier;
                     if((mapTier = GameData2.mapTiers[level.getMapId()]) > 10 && GameUi.rollPercent(((mapTier - 11) % 5 + 1) * 20)) {
                        Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 6, 1);
                        return;
                     }
                     break;
                  }

                  if(roll < 85) {
                     Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 7, 1);
                  }
               }
               break;
            case 13:
               ++this.frame;
               // The dying animation (animation 5) plays frames 0..20, then the soldier hides and
               // hands over to state 11.
               if(this.frame > 20) {
                  this.enabled = false;
                  this.setState(11);
                  return;
               }
               break;
            default:
               break;
            }
         }

      }
   }

   /**
    * Switches the active animation state and sets its animation and frame.
    *
    * @param newState target state code
    */
   public final void setState(int newState) {
      this.prevState = this.state;
      this.state = newState;
      switch(this.state) {
      case 0:
      case 11:
         break;
      case 1:
         this.setAnimation(1);
         this.frame = this.direction - 1 << 2;
         return;
      case 2:
         // An attack that starts while reloading is refused: the state reverts and the current
         // animation and frame stay as they are.
         if(this.reloadTimer > 0) {
            // Still reloading: keep the previous state.
            this.state = this.prevState;
            return;
         }

         this.setAnimation(2);
         this.frame = (this.direction - 1) * 13;
         return;
      case 3:
         if(this.reloadTimer > 0) {
            this.state = this.prevState;
            return;
         }

         this.setAnimation(3);
         this.frame = (this.direction - 1) * 18;
         return;
      case 6:
         // Knockback saves the position and then shifts by the shared GameData2 offsets. Because
         // of the saved position, a shift into a wall is undone by the next collision check.
         // Resetting reloadTimer lets the soldier attack again at once.
         if(this.prevState != 2 && this.prevState != 3) {
            this.savePosition();
            this.x += GameData2.knockbackX;
            this.y += GameData2.knockbackY;
            this.reloadTimer = 0;
            break;
         }

         // Attacks are not interrupted.
         this.state = this.prevState;
         return;
      case 12:
         this.setAnimation(4);
         this.frame = 0;
         return;
      case 13:
         this.setAnimation(5);
         this.frame = 0;
      default:
         return;
      }

      // Reached by states 0, 11 and an accepted 6: the idle animation starting on the first frame
      // of the current direction.
      this.setAnimation(0);
      this.frame = this.direction - 1 << 1;
   }

   /**
    * Returns the world-space body box.
    *
    * @return current body rect
    */
   public final Rect getCollider() {
      this.collider.setX(this.x + GameData.trapFrames[8][0]);
      this.collider.setY(this.y + GameData.trapFrames[8][1]);
      return this.collider;
   }

   /**
    * Returns the hit area of the current attack.
    *
    * @return attack rect for the current animation
    */
   private Rect getAttackBox() {
      int index = this.direction - 1;
      if(this.state == 2) {
         this.scratchBox.setX(this.x + GameData.trapFrames[index][0]);
         this.scratchBox.setY(this.y + GameData.trapFrames[index][1]);
         this.scratchBox.setWidth(GameData.trapFrames[index][2]);
         this.scratchBox.setHeight(GameData.trapFrames[index][3]);
      } else if(this.frame < (this.direction - 1) * 18 + 8) {
         this.scratchBox.setX(this.x + GameData.trapFrames[index][0]);
         this.scratchBox.setY(this.y + GameData.trapFrames[index][1]);
         this.scratchBox.setWidth(GameData.trapFrames[index][2]);
         this.scratchBox.setHeight(GameData.trapFrames[index][3]);
      } else {
         // Second strike of the second attack uses the later table rows.
         this.scratchBox.setX(this.x + GameData.trapFrames[index + 4][0]);
         this.scratchBox.setY(this.y + GameData.trapFrames[index + 4][1]);
         this.scratchBox.setWidth(GameData.trapFrames[index + 4][2]);
         this.scratchBox.setHeight(GameData.trapFrames[index + 4][3]);
      }

      return this.scratchBox;
   }

   /**
    * Reports whether the soldier is in its dying state.
    *
    * @return true once {@code state &gt; 12}
    */
   public final boolean isInvulnerable() {
      // State 13 (dying) is the only state above 12 that this class sets.
      if(this.state > 12) {
         return true;
      }
      return false;
   }

   /**
    * Applies incoming damage and switches to the dying state on lethal hits.
    *
    * @param level active level
    * @param damage incoming raw damage value
    */
   public final void tick(Level level, int damage) {
      this.count = GameBalance.calcDamage(damage, this.armor, level.getMapId());
      this.health -= this.count;
      // Health is refilled at once so the soldier starts full if re-enabled. The dying state then
      // takes over, and delayTimer is set to -5.
      if(this.health <= 0) {
         this.health = this.maxHealth;
         Effects.spawn(this.x, this.y, 2);
         this.setState(13);
         GameCanvas.delayTimer = -5;
         return;
      }

      FloatingEffects.spawn(this.x, this.y - 28, this.count, 20);
      HitEffect.spawn(this.x, this.y);

      // setState(6) is ignored during an attack, so hits then only cost health.
      this.setState(6);
   }
}
