package unnamed;

public final class GameBalance {
    private static final int[] baseValues = {150, 200, 100, 150, 200, 50, 200, 500, 450, 450, 700, 900, 1000};
    private static final int[] stepValues = {150, 200, 200, 250, 200, 150, 200, 200, 250, 200, 250, 300, 0};
    private static final int[] rangeValues = {100, 100, 50, 50, 50, 50, 0, 150, 200, 100, 200, 200, 100};
    private static final int[] weightValues = {80, 90, 100, 150, 150, 150, 250, 160, 300, 200, 200, 200, 200};
    private static final int[] countValues = {4, 4, 6, 6, 0, 8, 0, 12, 4, 4, 4, 8, 0};
    private static final int[] spanValues = {18, 18, 18, 18, 18, 18, 0, 8, 18, 18, 18, 18, 120};

    public static final int calcExp(int level, int rate) {
        return (50 * level + 250 * (level / 5) + 1000 * (level / 10) + 3000 * (level / 20)) * rate / 100;
    }

    public static final int calcGold(int level, int rate) {
        return (100 + (level * level) / 2) * rate / 100 + 50000 / ((level * level) + 500);
    }

    public static final int calcCost(int level, int rate) {
        return 50 + (level * level) / 4 * rate / 100;
    }

    public static final int calcDamage(int attack, int defense, int rate) {
        int hp;
        if ((hp = attack - defense - GameUi.randomInt(rate, true) + GameUi.randomInt(5, false)) < 10) {
            hp = 10;
        }
        return hp;
    }

    public static final int calcHealth(int health) {
        return (10 + 2 * health + 10 * (health / 5) + 20 * (health / 10) + GameUi.randomInt(health, true) >> 2) * GameCanvas.expRate;
    }

    public static final int calcReward(int reward) {
        if ((reward = 1 + 2 * (reward / 5) + 3 * (reward / 10) + GameUi.randomInt(4, true) >> 2) == 0) {
            return 1;
        }
        return reward * GameCanvas.expRate;
    }

    public static final int calcPrice(int price) {
        return 100 + price * price * price;
    }

    public static final int calcRepairCost(int effectIndex) {
        return (20 + effectIndex * effectIndex >> 2) * GameCanvas.expRate;
    }

    public static final int getBaseValue(int enemyType) {
        if (enemyType < baseValues.length) {
            return baseValues[enemyType];
        }
        return 100;
    }

    public static final int getStepValue(int enemyType) {
        if (enemyType < stepValues.length) {
            return stepValues[enemyType];
        }
        return 100;
    }

    public static final int getRangeValue(int enemyType) {
        if (enemyType < rangeValues.length) {
            return rangeValues[enemyType];
        }
        return 100;
    }

    public static final int getWeightValue(int enemyType) {
        if (enemyType < weightValues.length) {
            return weightValues[enemyType];
        }
        return 100;
    }

    public static final int getCountValue(int enemyType) {
        if (enemyType < countValues.length) {
            return countValues[enemyType];
        }
        return 4;
    }

    public static final int getSpanValue(int enemyType) {
        if (enemyType < spanValues.length) {
            return spanValues[enemyType];
        }
        return 4;
    }
}
