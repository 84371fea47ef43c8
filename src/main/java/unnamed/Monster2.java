/*
 * Drives one enemy type as a state machine stepped once per update. It idles, walks toward the
 * hero, lunges in melee, fires three aimed bullets from a gun sprite, or performs a teleporting
 * strike combo, and after death runs a dying, drop and dormant sequence. While the story is
 * paused, update skips combat and only plays scripted walks chosen by progressFlags[4]. tick
 * applies damage, pushHero decides whether a blow lands and shoves the hero, and setState sets up
 * each state's animation and frame range, refusing some changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster2 extends Creature {
   /**
    * Attack picked by the idle roll: 0 walk, 1 gun, 2 combo.
    */
   private byte attackChoice;
   /**
    * Drawing and hit offset for the lunge and the combo, reset to 0 at the start of every
    * non-scripted update.
    */
   private byte offsetX;
   private byte offsetY;
   private boolean shooting;
   /**
    * Gun overlay drawn at the body position while shooting is true. Its frame follows the state 3
    * frame counter.
    */
   private AnimatedSprite gunSprite;
   private Image gunImage;
   /**
    * Sub-step of combo state 4: 0 wind-up, 1 strike from the hero's right, 2 strike from the
    * hero's left, 3 recovery.
    */
   private byte phase;
   /**
    * Extra right-then-left strike pairs still to run in the current combo.
    */
   private int comboRepeats;

   /**
    * Body size and collider come from stateFrames row 5, and the walking contact probe from row 4.
    * setState(0) runs before setDirection(2), so the idle frame ends up set for facing 2.
    */
   public Monster2(DataLoader loader, Image image, int column, int row, int tier) {
      super(loader, image, column, row, 11);
      this.width = GameData.stateFrames[5][2];
      this.height = GameData.stateFrames[5][3];
      this.tier = tier;
      this.loadStats();
      this.actorId = 18;
      this.collider = new Rect(0, 0, this.width, this.height, -1);
      this.attackBox = new Rect(0, 0, GameData.stateFrames[4][2], GameData.stateFrames[4][3], -1);
      this.scratchBox = new Rect();
      this.gunSprite = new AnimatedSprite(new DataLoader("/spx/e11_0.sprite"), this.gunImage = GameUi.loadImage("/spx/e11_0"));
      this.setState(0);
      this.setDirection(2);
   }

   public final void update(Level level, Hero hero, TileMap tileMap, Vector bullets) {
      // A disabled enemy still updates in state 11, so its drop and end sequence can finish after
      // death.
      if (!this.enabled && this.state != 11) {
         return;
      } else if (GameCanvas.storyPaused) {
         // Scripted moves are chosen by story step: 16 and 47 start a walk, and 48 disables the
         // enemy.
         switch (GameCanvas.progressFlags[4]) {
            case 16:
               this.startMove(256, 304, 3);
               break;
            case 47:
               this.startMove(416, 304, 4);
               break;
            case 48:
               this.enabled = false;
         }

         switch (this.state) {
            case 0:
               break;
            case 1:
               ++this.frame;
               // Walking frames for direction d are 4(d-1)..4d-1, e.g. direction 3 cycles 8, 9,
               // 10, 11, 8.
               this.frame = this.frame > (this.direction << 2) - 1 ? (this.direction - 1 << 2) : this.frame;
               switch (this.direction) {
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
            case 12:
               if (GameCanvas.shakeIndex == 0) {
                  this.frame = this.frame == 0 ? 1 : 0;
               }

               this.updateMove();
               return;
            default:
               this.updateMove();
               return;
         }

         // A scripted walk advances a frame above and again here, so it animates faster than idle,
         // which only advances on even shakeIndex.
         if (GameCanvas.shakeIndex % 2 == 0) {
            ++this.frame;
            this.frame = this.frame > (this.direction << 2) - 1 ? (this.direction - 1 << 2) : this.frame;
         }

         this.updateMove();
      } else {
         // Offsets last for one update only, so the lunge and the combo rebuild them each tick
         // from the effect tables.
         this.offsetY = 0;
         this.offsetX = 0;
         this.isOffscreen(level);
         this.savePosition();
         if (this.reloadTimer > 0) {
            --this.reloadTimer;
         }

         switch (this.state) {
            case 0:
            case 6:
               ++this.frame;
               this.frame = this.frame > (this.direction << 2) - 1 ? (this.direction - 1 << 2) : this.frame;
               // While the hero is invulnerable the enemy stays idle and does not attack, and a
               // staggered enemy in state 6 is put back to 0.
               if (hero.isInvulnerable()) {
                  if (this.state != 0) {
                     this.setState(0);
                  }

                  return;
               } else {
                  if (this.reloadTimer == 0) {
                     int roll = GameUi.randomInt(100, true);
                     // Above half health the split is 50/30/20 for walk, gun and combo. At or
                     // below half it is 20/40/40 and the combo also rolls extra repeats. Otherwise
                     // comboRepeats keeps its last value, which a finished combo leaves at 0.
                     if (this.health > this.maxHealth >> 1) {
                        if (roll < 50) {
                           this.attackChoice = 0;
                        } else if (roll < 80) {
                           this.attackChoice = 1;
                        } else {
                           this.attackChoice = 2;
                        }
                     } else if (roll < 20) {
                        this.attackChoice = 0;
                     } else if (roll < 60) {
                        this.attackChoice = 1;
                     } else {
                        this.comboRepeats = GameUi.randomInt(3, true);
                        this.attackChoice = 2;
                     }

                     switch (this.attackChoice) {
                        case 0:
                           this.setState(1);
                           break;
                        case 1:
                           this.setState(3);
                           break;
                        case 2:
                           this.setState(4);
                     }
                  }
                  break;
               }
            case 1:
               ++this.frame;
               this.frame = this.frame > (this.direction << 2) - 1 ? (this.direction - 1 << 2) : this.frame;
               switch (this.direction) {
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
               }

               // Turning toward a nearby hero restarts the walk animation in the new direction.
               // Otherwise the walk lasts wanderTimer ticks, then the enemy idles with a freshly
               // rolled timer.
               if (this.direction != this.directionTo(hero) && this.isNear(hero)) {
                  this.direction = this.directionTo(hero);
                  this.setState(1);
               } else if (this.wanderTimer > 0) {
                  --this.wanderTimer;
               } else {
                  this.setState(0);
                  this.wanderTimer = GameUi.randomInt(10, true) + 1;
               }

               if (!hero.isInvulnerable()) {
                  this.attackBox.setX(this.x + GameData.stateFrames[4][0]);
                  this.attackBox.setY(this.y + GameData.stateFrames[4][1]);
                  // On contact the step just taken is undone and a lunge is requested. setState
                  // refuses it while reloadTimer is above 0, so in that case the walk goes on.
                  if (this.attackBox.intersects(hero.getTouchBox())) {
                     this.restorePosition();
                     this.setState(2);
                  }
               }
               break;
            case 2:
               // Lunge frames for direction d run 13(d-1)..13d-1, and frame % 13 picks the offset,
               // e.g. direction 2 runs frames 13..25 using offsets 0..12.
               int dirIndex = this.direction - 1;
               switch (this.direction) {
                  case 1:
                  case 2:
                     this.offsetY = GameData.effectFrames[dirIndex][this.frame % 13];
                     break;
                  case 3:
                  case 4:
                     this.offsetX = GameData.effectFrames[dirIndex][this.frame % 13];
               }

               ++this.frame;
               // At the end the last offset is added to x and y, so the enemy stays where the
               // lunge left it.
               if (this.frame > this.direction * 13 - 1) {
                  this.setState(0);
                  this.x += this.offsetX;
                  this.y += this.offsetY;
               }

               // The blow can land only on the seventh lunge frame, and that frame starts the
               // cooldown whether or not it hits.
               if (this.frame == (this.direction - 1) * 13 + 6) {
                  this.reloadTimer = this.reloadTime;
                  if (this.hitBox().intersects(hero.getCollider()) && this.pushHero(hero)) {
                     hero.tick(level, this.attackPower + GameUi.randomInt(5, false));
                  }
               }
               break;
            case 3:
               ++this.frame;
               if (this.frame > 51) {
                  this.reloadTimer = this.reloadTime;
                  this.setState(0);
               }

               // Frames 15, 23 and 31 each fire one bullet from a different muzzle point (above,
               // left, then right of the body), aimed 8 pixels above the hero's y.
               this.gunSprite.setFrame(this.frame - 1);
               if (this.frame < 32) {
                  int dx = 0;
                  int dy = 0;
                  int velX = 0;
                  int velY = 0;
                  int muzzleX = 0;
                  int muzzleY = 0;
                  switch (this.frame) {
                     case 15:
                        dx = hero.getX() - this.x;
                        dy = hero.getY() - 8 - (this.y - 67);
                        muzzleX = 0;
                        muzzleY = -67;
                        break;
                     case 23:
                        dx = hero.getX() - (this.x - 27);
                        dy = hero.getY() - 8 - (this.y - 20);
                        muzzleX = -27;
                        muzzleY = -20;
                        break;
                     case 31:
                        dx = hero.getX() - (this.x + 27);
                        dy = hero.getY() - 8 - (this.y - 20);
                        muzzleX = 27;
                        muzzleY = -20;
                  }

                  // fire a bullet toward the hero on these frames
                  switch (this.frame) {
                     case 15:
                     case 23:
                     case 31:
                        // Speed is 12 along a pure axis. Otherwise the longer axis gets 10 and the
                        // shorter gets 10*short/long, truncated toward zero: dx 30, dy -60 gives
                        // velY -10 and velX 5.
                        if (dx == 0) {
                           velX = 0;
                           velY = dy < 0 ? -12 : 12;
                        } else if (dy == 0) {
                           velY = 0;
                           velX = dx < 0 ? -12 : 12;
                        } else if (Math.abs(dx) < Math.abs(dy)) {
                           velY = dy < 0 ? -10 : 10;
                           velX = Math.abs(10 * dx / dy);
                           velX = dx < 0 ? -velX : velX;
                        } else {
                           velX = dx < 0 ? -10 : 10;
                           velY = Math.abs(10 * dy / dx);
                           velY = dy < 0 ? -velY : velY;
                        }

                        bullets.addElement(new Bullet(this.gunImage, this.x + muzzleX, this.y + muzzleY, velX, velY, 3, this.attackPower, 20, 0));
                     default:
                  }
               } else {
                  // From frame 32 the gun overlay is hidden, while the state runs on to frame 51
                  // and then idles with a cooldown.
                  this.shooting = false;
               }
               break;
            case 4:
               ++this.frame;
               switch (this.phase) {
                  case 0:
                     // After a 12-frame wind-up the enemy jumps to 20 pixels right of the hero and
                     // 6 below.
                     if (this.frame > 12) {
                        this.setAnimation(4);
                        this.frame = 0;
                        this.phase = 1;
                        this.x = hero.getX() + 20;
                        this.y = hero.getY() + 6;
                     }
                     break;
                  case 1:
                     // Each strike can land on frames 8 and 9 for four fifths of attackPower plus
                     // a random part, e.g. attackPower 50 gives 40. Phase 1 sets no cooldown,
                     // phase 2 does.
                     if ((this.frame == 8 || this.frame == 9) && this.hitBox().intersects(hero.getCollider()) && this.pushHero(hero)) {
                        hero.tick(level, (this.attackPower << 2) / 5 + GameUi.randomInt(5, false));
                     }

                     if (this.frame > 14) {
                        this.setAnimation(5);
                        this.frame = 0;
                        this.phase = 2;
                        this.x = hero.getX() - 20;
                        this.y = hero.getY() + 6;
                     } else {
                        this.offsetX = GameData.effectFrames[4][this.frame];
                     }
                     break;
                  case 2:
                     if ((this.frame == 8 || this.frame == 9) && this.hitBox().intersects(hero.getCollider())) {
                        this.reloadTimer = this.reloadTime;
                        if (this.pushHero(hero)) {
                           hero.tick(level, (this.attackPower << 2) / 5 + GameUi.randomInt(5, false));
                        }
                     }

                     if (this.frame > 14) {
                        // Each remaining repeat jumps back to the hero's right for another strike
                        // pair. When none remain, the recovery animation plays.
                        if (this.comboRepeats > 0) {
                           this.comboRepeats--;
                           this.setAnimation(4);
                           this.frame = 0;
                           this.phase = 1;
                           this.x = hero.getX() + 20;
                           this.y = hero.getY() + 6;
                        } else {
                           this.setAnimation(6);
                           this.frame = 0;
                           this.phase = 3;
                        }
                     } else {
                        this.offsetX = GameData.effectFrames[5][this.frame];
                     }
                     break;
                  case 3:
                     // After recovery the phase returns to 0, so the next combo starts with the
                     // wind-up.
                     if (this.frame > 15) {
                        this.setState(0);
                        this.phase = 0;
                        this.x += this.offsetX;
                     }
               }
            // State 4 falls into this break, and the listed states need no per-update work.
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
            default:
               break;
            case 11:
               // State 11 counts 49 frames, advancing only on even shakeIndex. On each counted
               // frame up to 20 it spawns drops, and at the end it returns to state 0, which stays
               // dormant while enabled is false.
               if (GameCanvas.shakeIndex % 2 == 0) {
                  ++this.frame;
                  if (this.frame > 49) {
                     this.setState(0);
                     // A pending event flag advances a story counter: progressFlags[5] when it is
                     // positive, otherwise progressFlags[4] if positive. The story is paused first
                     // when that step is 63.
                     if (GameCanvas.eventFlag) {
                        GameCanvas.eventFlag = false;
                        if (GameCanvas.progressFlags[5] > 0) {
                           GameCanvas.progressFlags[5]++;
                        } else {
                           if (GameCanvas.progressFlags[4] == 63) {
                              GameCanvas.storyPaused = true;
                           }

                           if (GameCanvas.progressFlags[4] > 0) {
                              GameCanvas.progressFlags[4]++;
                           }
                        }
                     }
                  } else if (this.frame <= 20) {
                     // Every drop tick yields experience. The roll then adds money under 40, skill
                     // points at 40..69, a map-tier chance of kind 6 at 70..79, kind 7 at 80..84,
                     // and nothing from 85. Small and large amounts use different kinds, split at
                     // 200, 30 and 3.
                     int roll = GameUi.randomInt(100, true);
                     Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.expDrop < 200 ? 0 : 1, this.expDrop);
                     if (roll < 40) {
                        Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.moneyDrop < 30 ? 4 : 5, this.moneyDrop);
                     } else if (roll < 70) {
                        Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.skillPointDrop < 3 ? 2 : 3, this.skillPointDrop);
                     } else if (roll < 80) {
                        byte mapTier = GameData2.mapTiers[level.getMapId()];
                        // Only map tiers above 10 can drop kind 6, with a chance of 20, 40, 60,
                        // 80, 100 percent that repeats every five tiers: tier 11 gives 20, tier 15
                        // gives 100 and tier 16 gives 20 again.
                        if (mapTier > 10 && GameUi.rollPercent(((mapTier - 11) % 5 + 1) * 20)) {
                           Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 6, 1);
                           return;
                        }
                     } else if (roll < 85) {
                        Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 7, 1);
                        return;
                     }
                  }
               }
               break;
            case 13:
               // Dying lasts 21 frames, with an effect on frames 9 and 18. Then the enemy is
               // disabled and handed to state 11.
               ++this.frame;
               if (this.frame % 9 == 0) {
                  Effects.spawn(this.x, this.y, 2);
               }

               if (this.frame > 21) {
                  this.enabled = false;
                  this.setState(11);
               }
         }

      }
   }

   /**
    * The reduced damage is kept in count. A lethal hit refills health to maxHealth and starts
    * dying. Otherwise the hit shows the number and a hit effect and asks for a stagger, which
    * setState may refuse.
    */
   public final void tick(Level level, int damage) {
      this.count = GameBalance.calcDamage(damage, this.armor, level.getMapId());
      this.health -= this.count;
      if (this.health <= 0) {
         this.health = this.maxHealth;
         Effects.spawn(this.x, this.y, 2);
         this.setState(13);
         GameCanvas.delayTimer = -5;
      } else {
         FloatingEffects.spawn(this.x, this.y - 28, this.count, 20);
         HitEffect.spawn(this.x, this.y);
         this.setState(6);
      }
   }

   /**
    * Returns false when the hero dodges, so callers skip damage. Otherwise a combo strike shoves
    * the hero 40 pixels away from the side it comes from, and other attacks shove 24 pixels along
    * the enemy's facing.
    */
   public final boolean pushHero(Hero hero) {
      if (GameUi.rollPercent(hero.getDodgeRate())) {
         hero.startSkipEffect();
         return false;
      } else {
         if (this.state == 4) {
            switch (this.phase) {
               case 1:
                  hero.setX(hero.getX() - 40);
                  break;
               case 2:
                  hero.setX(hero.getX() + 40);
            }
         } else {
            switch (this.direction) {
               case 1:
                  hero.setY(hero.getY() - 24);
                  break;
               case 2:
                  hero.setY(hero.getY() + 24);
                  break;
               case 3:
                  hero.setX(hero.getX() - 24);
                  break;
               case 4:
                  hero.setX(hero.getX() + 24);
            }
         }

         return true;
      }
   }

   public final void setState(int newState) {
      // prevState is saved first so a refused change can restore the state. States 0, 1, 11 and an
      // accepted 6 reach the tail, which sets animation 0 and the first walking frame for the
      // facing.
      this.prevState = this.state;
      this.state = newState;
      switch (this.state) {
         case 0:
         case 1:
         case 11:
            break;
         case 2:
            // A lunge is refused during the cooldown.
            if (this.reloadTimer > 0) {
               this.state = this.prevState;
               return;
            }

            this.setAnimation(1);
            this.frame = (this.direction - 1) * 13;
            return;
         case 3:
            this.setAnimation(2);
            this.shooting = true;
            this.frame = 0;
            this.gunSprite.setFrame(0);
            return;
         case 4:
            this.setAnimation(3);
            this.frame = 0;
            this.phase = 0;
            return;
         case 6:
            // attack states 2, 3 and 4 are not interrupted by a hit
            boolean canStagger;
            switch (this.prevState) {
               case 2:
                  if (this.frame >= (this.direction - 1) * 13 + 4 && this.frame <= (this.direction - 1) * 13 + 6) {
                     canStagger = false;
                     break;
                  }
               case 3:
                  if (this.frame < 45) {
                     canStagger = false;
                     break;
                  }
               case 4:
                  canStagger = false;
                  break;
               default:
                  canStagger = true;
            }

            // A stagger saves the position, applies the knockback and clears the cooldown, so the
            // enemy may attack again at once.
            if (canStagger) {
               this.savePosition();
               this.x += GameData2.knockbackX;
               this.y += GameData2.knockbackY;
               this.reloadTimer = 0;
            } else {
               this.state = this.prevState;
               return;
            }
            break;
         case 12:
            this.shooting = false;
            this.setAnimation(8);
            this.frame = 0;
            return;
         case 13:
            this.shooting = false;
            this.setAnimation(7);
            this.frame = 0;
         default:
            return;
      }

      this.setAnimation(0);
      this.frame = this.direction - 1 << 2;
   }

   /**
    * Lunge boxes come from stateFrames rows 0..3 by direction, and combo boxes from rows 6..9 on
    * frames 8 and 9. At any other frame the shared box keeps its previous values, and the next
    * call overwrites what was returned.
    */
   private Rect hitBox() {
      int dirIndex = this.direction - 1;
      if (this.state == 2) {
         this.scratchBox.setX(this.x + GameData.stateFrames[dirIndex][0] + this.offsetX);
         this.scratchBox.setY(this.y + GameData.stateFrames[dirIndex][1] + this.offsetY);
         this.scratchBox.setWidth(GameData.stateFrames[dirIndex][2]);
         this.scratchBox.setHeight(GameData.stateFrames[dirIndex][3]);
      } else if (this.phase == 1) {
         if (this.frame == 8) {
            this.scratchBox.setX(this.x + GameData.stateFrames[6][0] + this.offsetX);
            this.scratchBox.setY(this.y + GameData.stateFrames[6][1] + this.offsetY);
            this.scratchBox.setWidth(GameData.stateFrames[6][2]);
            this.scratchBox.setHeight(GameData.stateFrames[6][3]);
         } else if (this.frame == 9) {
            this.scratchBox.setX(this.x + GameData.stateFrames[7][0] + this.offsetX);
            this.scratchBox.setY(this.y + GameData.stateFrames[7][1] + this.offsetY);
            this.scratchBox.setWidth(GameData.stateFrames[7][2]);
            this.scratchBox.setHeight(GameData.stateFrames[7][3]);
         }
      } else if (this.phase == 2) {
         if (this.frame == 8) {
            this.scratchBox.setX(this.x + GameData.stateFrames[8][0] + this.offsetX);
            this.scratchBox.setY(this.y + GameData.stateFrames[8][1] + this.offsetY);
            this.scratchBox.setWidth(GameData.stateFrames[8][2]);
            this.scratchBox.setHeight(GameData.stateFrames[8][3]);
         } else if (this.frame == 9) {
            this.scratchBox.setX(this.x + GameData.stateFrames[9][0] + this.offsetX);
            this.scratchBox.setY(this.y + GameData.stateFrames[9][1] + this.offsetY);
            this.scratchBox.setWidth(GameData.stateFrames[9][2]);
            this.scratchBox.setHeight(GameData.stateFrames[9][3]);
         }
      }

      return this.scratchBox;
   }

   /**
    * The collider keeps the size set in the constructor and is moved to the row 5 offset on each
    * call.
    */
   public final Rect getCollider() {
      this.collider.setX(this.x + GameData.stateFrames[5][0]);
      this.collider.setY(this.y + GameData.stateFrames[5][1]);
      return this.collider;
   }

   /**
    * Only an idle enemy has its frame reset to the first frame of the new facing.
    */
   public final void setDirection(int newDirection) {
      this.direction = newDirection;
      if (this.state == 0) {
         this.frame = this.direction - 1 << 2;
      }

   }

   /**
    * In the combo the enemy is invulnerable on wind-up frames 0..2 and from 9, on strike frames
    * 0..2 and from 13, and on the first three recovery frames. States 11, 12 and 13 are always
    * invulnerable.
    */
   public final boolean isInvulnerable() {
      if (this.state == 4) {
         switch (this.phase) {
            case 0:
               if (this.frame > 8) {
                  return true;
               }
            case 1:
            case 2:
               if (this.frame < 3 || this.frame > 12) {
                  return true;
               }
               break;
            case 3:
               if (this.frame < 3) {
                  return true;
               }
         }
      }

      return this.state == 11 || this.state == 13 || this.state == 12;
   }

   public final void paint(Graphics graphics, Level level) {
      if (this.enabled) {
         if (this.isInView(level)) {
            int screenX = this.x - level.getCameraX();
            int screenY = this.y - level.getCameraY();
            // The body is drawn with the lunge or combo offset, but the gun overlay without it.
            this.paint(graphics, screenX + this.offsetX, screenY + this.offsetY);
            if (this.shooting) {
               this.gunSprite.paint(graphics, screenX, screenY);
            }

            graphics.setColor(16711680);
            // The health bar shows outside the story pause and below state 6, and is 30 pixels
            // long at full health, e.g. 60 of 120 health draws 15.
            if (!GameCanvas.storyPaused && this.state < 6) {
               graphics.setColor(16777215);
               graphics.drawRect(screenX - 11, screenY - GameData2.headHeights[this.typeId], 32, 2);
               graphics.setColor(16711680);
               graphics.drawLine(screenX - 10, screenY - GameData2.headHeights[this.typeId] + 1, screenX - 10 + this.health * 30 / this.maxHealth, screenY - GameData2.headHeights[this.typeId] + 1);
            }

            // The talk icon shows when the running script targets this actor id 18, and in state
            // 12 it sits at a fixed height of 32 pixels.
            if (GameCanvas.scriptId == this.actorId) {
               if (this.state != 12) {
                  GameUi.drawTalkIcon(graphics, screenX, screenY - GameData2.headHeights[this.typeId]);
               } else {
                  GameUi.drawTalkIcon(graphics, screenX, screenY - 32);
               }
            }
         }

      }
   }
}
