/*
 * Holds up to 21 item stacks, keyed by type and id, in a packed array. add merges into an existing
 * stack or appends a new one, and consume lowers a stack and removes it at zero. Removal unequips
 * the item on the hero, then shifts later slots down so that entries 0 to count - 1 stay non-null.
 */
package unnamed;

public final class Inventory {

    private Stat[] slots = new Stat[21];
    /**
     * Number of used slots; entries 0 to count - 1 are non-null.
     */
    private byte count = 0;

    public final Stat getSlot(int index) {
        return this.slots[index];
    }

    public final int size() {
        return this.count;
    }

    public final void add(Stat item) {
        int index;
        if ((index = this.indexOf(item.getType(), item.getId())) >= 0) {
            this.slots[index].addValue(item.getValue());
        } else {
            // New stacks are appended at index count.
            this.slots[this.count++] = item;
        }

    }

    public final void add(int type, int id, int amount) {
        int index;
        if ((index = this.indexOf(type, id)) >= 0) {
            this.slots[index].addValue(amount);
        } else {
            this.slots[this.count++] = new Stat(type, id, amount);
        }

    }

    private void removeAt(int index, Hero player) {
        // An equipped item is first taken off the hero, so the hero keeps no reference to a
        // removed stack.
        if (this.slots[index].isEquipped()) {
            player.removeEquipped(this.slots[index]);
            this.slots[index].setEquipped(false);
        }

        this.slots[index] = null;

        for (int i = index; i < this.count - 1; i++) {
            this.slots[i] = null;
            this.slots[i] = this.slots[i + 1];
        }

        this.slots[this.count - 1] = null;
        --this.count;
    }

    public final int quantityOf(int type, int id) {
        Stat item;

        for (int i = 0; i < this.count; i++) {
            item = this.slots[i];
            if (item.getType() == type && item.getId() == id) {
                return item.getValue();
            }
        }

        // -1 means the item is absent, which is distinct from a stack holding 0.
        return -1;
    }

    public final int indexOf(int type, int id) {
        Stat item;

        for (int i = 0; i < this.count; i++) {
            item = this.slots[i];
            if (item.getType() == type && item.getId() == id) {
                return i;
            }
        }

        return -1;
    }

    public final boolean consume(Hero player, int type, int id, int amount) {
        Stat item;

        for (int i = 0; i < this.count; i++) {
            item = this.slots[i];
            if (item.getType() == type && item.getId() == id) {
                // Returns true whenever a matching stack exists. The stack is removed only when
                // its value reaches exactly 0.
                item.setValue(item.getValue() - amount);
                if (item.getValue() == 0) {
                    this.removeAt(i, player);
                }

                return true;
            }
        }

        return false;
    }

    public final void clear(Hero player) {
        // removeAt shifts the remaining slots down, so always take the first one
        while (this.count > 0) {
            this.removeAt(0, player);
        }

        this.count = 0;
    }
}
