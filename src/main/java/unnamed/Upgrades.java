/*
 * Holds the levels of eight upgrades in a static array and turns each level into an MP cost, an
 * effect value, a price and a cooldown. Every formula reads the level at call time, so calling
 * increaseLevel or setLevel changes all later results.
 */
package unnamed;

/**
 * Upgrade levels and the values derived from them.
 */
public final class Upgrades {

   /** Current level of each of the eight upgrades. */
   private static byte[] levels;

   static {
      // Every upgrade starts at level 1 except index 3, which stays at 0; its maximum is 1.
      levels = new byte[8];

      for(int i = 0; i < 8; ++i) {
         if(i != 3) {
            levels[i] = 1;
         }
      }

      levels[1] = 1;
   }

   /** Static utility class - prevent instantiation. */
   private Upgrades() {}

   /** Highest level of each upgrade. */
   private static final byte[] maxLevels = new byte[]{15, 15, 15, 1, 15, 15, 15, 15};

   public static final int getMaxLevel(int index) {
      return maxLevels[index];
   }

   public static final byte getLevel(int index) {
      return levels[index];
   }

   /**
    * The level comes first and the index second, and the level is stored as a byte.
    */
   public static final void setLevel(int level, int index) {
      levels[index] = (byte)level;
   }

   public static final int getMpCost(int index, Hero hero) {
      switch(index) {
      case 0:
         return levels[index] * 10;
      case 1:
         // The cost steps up at levels 5 and 10. At level 10: (1 + 2 + 1) * 150 = 600.
         return (1 + levels[index] / 5 + levels[index] / 10) * 150;
      case 2:
         return hero.getMaxMp() >> 1;
      case 3:
         return 50;
      default:
         return 0;
      }
   }

   public static final int getUpgradeValue(int base, int index) {
      byte level = levels[index];
      switch(index) {
      case 0:
         // Level 15 gets a 25-point bonus, so base is scaled by 200% (100 + 75 + 25).
         return base * (100 + level * 5 + level / 15 * 25) / 100;
      case 1:
         return base + level * 500 + level / 11 * 500;
      case 2:
         // At level 1 this returns half of base. It adds 25% at levels 6 and 11, reaching 100% at
         // level 11.
         return base * (50 + (level - 1) / 5 * 25 + (level - 1) / 10 * 25) / 100;
      case 3:
      default:
         return 0;
      case 4:
         // From level 10 on, each level adds double; level 12 gives 2400 + 400 = 2800.
         return level < 10?level * 200:level * 200 + (level - 10) * 200;
      case 5:
         return level < 10?level * 100:level * 100 + (level - 10) * 100;
      case 6:
         return level < 10?level * 50:level * 50 + (level - 10) * 50;
      case 7:
         return level < 10?level:level + level - 10;
      }
   }

   public static final int getPrice(int index) {
      switch(index) {
      case 0:
      case 1:
         // The price climbs by 200 every five levels, and level 15 adds 500. At level 6: 100 + 200
         // = 300.
         return 100 + (levels[index] - 1) / 5 * 200 + levels[index] / 15 * 500;
      case 2:
         return (1 + (levels[index] - 1) / 5 + (levels[index] - 1) / 10) * 200;
      case 3:
         return 9999;
      default:
         return (1 + (levels[index] - 1) / 5) * 200;
      }
   }

   public static final short getCooldown(int index) {
      switch(index) {
      case 1:
         return 20;
      case 2:
         return 360;
      default:
         return 0;
      }
   }

   public static final void increaseLevel(int index) {
      ++levels[index];
   }
}
