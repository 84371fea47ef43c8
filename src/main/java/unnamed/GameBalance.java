/*
 * Static balance formulas and per-enemy-type stat tables. The calc methods turn a level, tier or
 * reward into health, attack, armor, damage, experience, money and skill points, scaling by a
 * percent rate or by GameCanvas.expRate and adding GameUi.randomInt terms for damage and drops.
 * The get methods look up an enemy type in the parallel tables and fall back to fixed defaults
 * past their end.
 */
package unnamed;

public final class GameBalance {
    /**
     * Parallel tables indexed by enemy type: entry i of each array belongs to the same type, and
     * all six hold thirteen entries.
     */
    private static final int[] baseHealths = {150, 200, 100, 150, 200, 50, 200, 500, 450, 450, 700, 900, 1000};
    private static final int[] baseAttacks = {150, 200, 200, 250, 200, 150, 200, 200, 250, 200, 250, 300, 0};
    private static final int[] baseArmors = {100, 100, 50, 50, 50, 50, 0, 150, 200, 100, 200, 200, 100};
    private static final int[] detectRanges = {80, 90, 100, 150, 150, 150, 250, 160, 300, 200, 200, 200, 200};
    private static final int[] moveSteps = {4, 4, 6, 6, 0, 8, 0, 12, 4, 4, 4, 8, 0};
    private static final int[] reloadTimes = {18, 18, 18, 18, 18, 18, 0, 8, 18, 18, 18, 18, 120};

    public static final int calcMaxHealth(int level, int rate) {
        // Integer divisions add step bonuses every 5, 10 and 20 levels before the percent rate;
        // level 10 at rate 100 gives 500 + 500 + 1000 + 0 = 2000.
        return (50 * level + 250 * (level / 5) + 1000 * (level / 10) + 3000 * (level / 20)) * rate / 100;
    }

    public static final int calcAttack(int level, int rate) {
        // The second term shrinks as level grows, giving low levels a floor: level 0 gives 100 +
        // 100 = 200, level 10 at rate 100 gives 150 + 83 = 233.
        return (100 + (level * level) / 2) * rate / 100 + 50000 / ((level * level) + 500);
    }

    public static final int calcArmor(int level, int rate) {
        // Only the quadratic part is scaled by rate; level 10 at rate 100 gives 50 + 25 = 75.
        return 50 + (level * level) / 4 * rate / 100;
    }

    public static final int calcDamage(int attack, int defense, int rate) {
        int damage;
        // Any result under 10 is raised to 10, so every hit does at least 10 damage.
        if ((damage = attack - defense - GameUi.randomInt(rate, true) + GameUi.randomInt(5, false)) < 10) {
            damage = 10;
        }
        return damage;
    }

    public static final int calcMoneyDrop(int tier) {
        // Shift binds looser than +, so the whole sum including the random term is divided by 4
        // before expRate; tier 10 gives (70 + random) >> 2, which is 17 when the random term is 0.
        return (10 + 2 * tier + 10 * (tier / 5) + 20 * (tier / 10) + GameUi.randomInt(tier, true) >> 2) * GameCanvas.expRate;
    }

    public static final int calcSkillPointDrop(int reward) {
        // A zero result returns 1 without the expRate multiplier; reward 10 gives (8 + random) >>
        // 2, 2 when the random term is 0.
        if ((reward = 1 + 2 * (reward / 5) + 3 * (reward / 10) + GameUi.randomInt(4, true) >> 2) == 0) {
            return 1;
        }
        return reward * GameCanvas.expRate;
    }

    public static final int calcExpToNext(int level) {
        return 100 + level * level * level;
    }

    public static final int calcExpDrop(int tier) {
        // Tier 10 gives (20 + 100) >> 2 = 30 before expRate.
        return (20 + tier * tier >> 2) * GameCanvas.expRate;
    }

    public static final int getBaseHealth(int enemyType) {
        // Types at or past the table length get defaults: 100 here and in the next two getters, 4
        // for move step and reload time.
        if (enemyType < baseHealths.length) {
            return baseHealths[enemyType];
        }
        return 100;
    }

    public static final int getBaseAttack(int enemyType) {
        if (enemyType < baseAttacks.length) {
            return baseAttacks[enemyType];
        }
        return 100;
    }

    public static final int getBaseArmor(int enemyType) {
        if (enemyType < baseArmors.length) {
            return baseArmors[enemyType];
        }
        return 100;
    }

    public static final int getDetectRange(int enemyType) {
        if (enemyType < detectRanges.length) {
            return detectRanges[enemyType];
        }
        return 100;
    }

    public static final int getMoveStep(int enemyType) {
        if (enemyType < moveSteps.length) {
            return moveSteps[enemyType];
        }
        return 4;
    }

    public static final int getReloadTime(int enemyType) {
        if (enemyType < reloadTimes.length) {
            return reloadTimes[enemyType];
        }
        return 4;
    }
}
