package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for enemies: detection, direction, damage and push helpers.
 *
 * Stats are derived from the type id and the tier ({@link #tier}) via
 * {@link GameBalance}. Subclasses implement their own update logic.
 */
public abstract class Creature extends Actor {

   /** Tier that scales the derived stats via {@link GameBalance}. */
   int tier;
   /** Movement step per tick, also the alignment threshold in {@link #directionTo(Hero)}. */
   int speed;
   /** Current health points. */
   int health;
   /** Maximum health points (target {@link #health} is reset to). */
   int maxHealth;
   /** Base health before tier scaling. */
   private int baseHealth;
   /** Attack value after tier scaling. */
   int attackPower;
   /** Base attack before tier scaling. */
   private int baseAttack;
   /** Armor value passed to the damage calculation. */
   int armor;
   /** Base armor before tier scaling. */
   private int baseArmor;
   /** Distance within which the hero is detected. */
   private int range;
   /** Ticks between attacks. */
   int reloadTime;
   /** Active attack reload countdown. */
   int reloadTimer;
   /** Drop amount for item types 4 and 5. */
   int moneyDrop;
   /** Drop amount for item types 2 and 3. */
   int skillPointDrop;
   /** Drop amount for item types 0 and 1. */
   int expDrop;
   /** Enemy type id used for stat and table lookups. */
   int typeId;
   /** Countdown before a new wander direction is picked. */
   int wanderTimer;
   /** Box that detects the hero before an attack. */
   Rect attackBox;
   /** Reused box for the attack hit area. */
   Rect scratchBox;
   short idleTime = 120;

   /**
    * Constructs a creature at the given tile.
    *
    * @param loader sprite data
    * @param image creature atlas
    * @param column spawn tile column
    * @param row spawn tile row
    * @param typeId enemy type id used for stat lookups
    */
   public Creature(DataLoader loader, Image image, int column, int row, int typeId) {
      super(loader, image);
      // No script id by default.
      this.actorId = -1;
      // Tiles are 16 px and x is the tile centre: column 3 gives 3 * 16 + 8 = 56.
      this.savedX = this.x = (column << 4) + 8;
      // Shift binds looser than +, so this is (row + 1) * 16, the bottom edge of the tile. Row 3
      // gives 64.
      this.savedY = this.y = row + 1 << 4;
      this.typeId = typeId;
   }

   /**
    * Pulls stat lookups from the shared balance tables and pre-computes
    * all per-tier scaled values. Called from subclass constructors.
    */
   final void loadStats() {
      // The tier must be set before this runs, because the drop amounts and scaled stats read it;
      // Soldier sets it just before calling.
      this.speed = GameBalance.getMoveStep(this.typeId);
      this.baseAttack = GameBalance.getBaseAttack(this.typeId);
      this.range = GameBalance.getDetectRange(this.typeId);
      this.baseArmor = GameBalance.getBaseArmor(this.typeId);
      this.baseHealth = GameBalance.getBaseHealth(this.typeId);
      this.reloadTime = GameBalance.getReloadTime(this.typeId);
      this.moneyDrop = GameBalance.calcMoneyDrop(this.tier);
      this.skillPointDrop = GameBalance.calcSkillPointDrop(this.tier);
      this.expDrop = GameBalance.calcExpDrop(this.tier);
      this.attackPower = GameBalance.calcAttack(this.tier, this.baseAttack);
      this.health = this.maxHealth = GameBalance.calcMaxHealth(this.tier, this.baseHealth);
      this.armor = GameBalance.calcArmor(this.tier, this.baseArmor);
      // During the story every creature starts facing 1 (up), so scripted scenes open the same way
      // each time.
      if(!GameCanvas.storyPaused) {
         this.direction = GameUi.randomInt(4, true) + 1;
      } else {
         this.direction = 1;
      }

      this.wanderTimer = GameUi.randomInt(20, true) + 1;
   }

   /**
    * Paints the creature, its health bar and its script marker when in view.
    *
    * @param g active graphics handle
    * @param level active level
    */
   public void paint(Graphics g, Level level) {
      if(this.isInView(level)) {
         // A matching script stage fires once.
         if(GameCanvas.emoteTargetId == this.actorId) {
            GameCanvas.emoteTargetId = -1;
            this.startEffect((byte)0, GameData2.headHeights[this.typeId]);
         }

         int screenX = this.x - level.getCameraX();
         int screenY = this.y - level.getCameraY();
         this.paint(g, screenX, screenY);
         if(!GameCanvas.storyPaused) {
            // The bar is hidden from state 6 on. It is 30 px wide: health 50 of 200 draws 50 * 30
            // / 200 = 7 px. maxHealth must not be 0.
            if(this.state < 6) {
               // setColor uses the low 24 bits, so -1 is white and 16711680 (0xFF0000) is red.
               g.setColor(-1);
               g.drawRect(screenX - 11, screenY - GameData2.headHeights[this.typeId], 32, 2);
               g.setColor(16711680);
               g.drawLine(screenX - 10, screenY - GameData2.headHeights[this.typeId] + 1, screenX - 10 + this.health * 30 / this.maxHealth, screenY - GameData2.headHeights[this.typeId] + 1);
            }
         }

         if(GameCanvas.scriptId == this.actorId) {
            // Marker above the creature when its script id is selected.
            GameUi.drawTalkIcon(g, screenX, screenY - GameData2.headHeights[this.typeId]);
         }
      }
   }

   /**
    * Checks map collision and restores the last position on contact.
    *
    * @param map active collision map
    * @return true when this creature hit the map this tick
    */
   final boolean touches(TileMap map) {
      // Restoring the saved position only helps if savePosition runs after this check each tick,
      // as Soldier.update does.
      if(this.getCollider().overlapsTiles(map)) {
         this.restorePosition();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reports whether this creature has left the level area and
    * restores its last position if so.
    *
    * @param level active level
    * @return true when this creature was outside this tick
    */
   final boolean isOffscreen(Level level) {
      int levelWidth = level.getPixelWidth(), levelHeight = level.getPixelHeight();

      // The margins differ per edge: 8 px on the left, right and bottom, 16 px above the top.
      if(this.x + 8 < 0 || this.y + 16 < 0 || this.x > levelWidth - 8 || this.y > levelHeight - 8) {
         this.restorePosition();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns true when the living hero is within {@link #range}.
    *
    * @param hero hero to detect
    * @return true when the hero is inside the detection ring
    */
   boolean isNear(Hero hero) {
      // An invulnerable hero is never detected, so creatures stop chasing it.
      if(hero.isInvulnerable()) {
         return false;
      } else {
         int dx = Math.abs(this.x - hero.getX()), dy = Math.abs(this.y - hero.getY());

         if(GameUi.evenSqrtBracket(dx * dx + dy * dy) <= this.range) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns the direction code (1 up, 2 down, 3 left, 4 right) towards the hero.
    *
    * Returns a random direction when the hero can not be hit.
    *
    * @param hero hero being followed
    * @return direction code {{@code 1..4}}
    */
   byte directionTo(Hero hero) {
      if(hero.isInvulnerable()) {
         return (byte)(GameUi.randomInt(4, true) + 1);
      } else {
         int heroX = hero.getX(), heroY = hero.getY();
         // Vertical moves win while the hero is at least speed px away vertically. Here |dy| >=
         // speed, so the half-speed test only checks the sign: with speed 4, dy = -4 gives 1 and
         // dy = 4 gives 2.
         if(Math.abs(heroY - this.y) >= this.speed) {
            // Vertical distance large enough: move vertically.
            if(heroY - this.y <= this.speed >> 1) {
               return 1;
            }
            return 2;
         } else {
            // With speed 4, x - heroX of 2 or more gives left. Anything less, including exact
            // alignment, gives right.
            if(this.x - heroX >= this.speed >> 1) {
               return 3;
            }
            return 4;
         }
      }
   }

   /**
    * Applies incoming damage and shows it. On a lethal hit the creature
    * is disabled and drops are rolled.
    *
    * @param level active level
    * @param damage incoming raw damage value
    */
   public void tick(Level level, int damage) {
      // count keeps the last computed damage so the floating number shows the value after armor.
      this.count = GameBalance.calcDamage(damage, this.armor, level.getMapId());
      this.health -= this.count;
      FloatingEffects.spawn(this.x, this.y - 28, this.count, 20);
      HitEffect.spawn(this.x, this.y);
      // A dead creature is reset to full health and disabled, not removed, so story code can
      // enable it again.
      if(this.health <= 0) {
         this.setState(0);
         this.health = this.maxHealth;
         this.enabled = false;
         Effects.spawn(this.x, this.y, 0);
         int roll = GameUi.randomInt(100, true);
         // Experience always drops; from 200 upwards it uses item type 1 instead of 0.
         Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), this.expDrop < 200?0:1, this.expDrop);
         // Roll bands: below 40 money, 40 to 69 skill points, 70 to 79 a chance of type 6, 80 to
         // 84 type 7, and nothing extra above that.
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
            // Only tiers above 10 qualify. Tier 13 gives ((13 - 11) % 5 + 1) * 20 = 60 percent;
            // tiers 11, 16 and 21 give 20.
            if((mapTier = GameData2.mapTiers[level.getMapId()]) > 10 && GameUi.rollPercent(((mapTier - 11) % 5 + 1) * 20)) {
               Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 6, 1);
               return;
            }
         } else if(roll < 85) {
            Drop.spawn(this.x, this.y, GameUi.randomInt(8, false), GameUi.randomInt(8, false), 7, 1);
         }

         return;
      }

      // A surviving creature enters state 6. Subclasses may refuse it while attacking.
      this.setState(6);
   }

   /**
    * Pushes the hero 5 pixels in this creature's facing direction.
    *
    * When the roll against the hero's rate succeeds, the hero gets the
    * skip effect instead and is not pushed.
    *
    * @param hero hero being attacked
    * @return true when the hero was pushed
    */
   public boolean pushHero(Hero hero) {
      // The dodge is rolled first. On success the hero is neither pushed nor, in Soldier, damaged,
      // because the caller checks the result.
      if(GameUi.rollPercent(hero.getDodgeRate())) {
         hero.startSkipEffect();
         return false;
      } else {
         switch(this.direction) {
         case 1:
            hero.setY(hero.getY() - 5);
            break;
         case 2:
            hero.setY(hero.getY() + 5);
            break;
         case 3:
            hero.setX(hero.getX() - 5);
            break;
         case 4:
            hero.setX(hero.getX() + 5);
            break;
         }

         return true;
      }
   }
}
