/*
 * Holds a position and timing tuple whose field meaning depends on mode, with cell as the only
 * mutable value.
 */
package unnamed;

public final class Ticker {
    public final int mode;

    public final int start;

    public final int length;

    public final int slot;

    public final int time;

    public int cell;

    /**
     * Mode 1 keeps the arguments in order and sets cell to -1. Any other mode rotates them, so
     * length gets time, slot gets length and time gets slot, and cell is the argument sum length +
     * slot.
     */
    public Ticker(int start, int length, int slot, int time, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                cell = -1;
                this.start = start;
                this.length = length;
                this.slot = slot;
                this.time = time;
                return;
            default:
                this.start = start;
                this.length = time;
                this.slot = length;
                this.time = slot;
                cell = length + slot;
                return;
        }
    }

    public final boolean matches(int dis) {
        if (dis == -1) {
            return false;
        }
        // For example, dis = 5 gives (5 % 3) * 3 = 6, which matches only when slot is 6.
        return slot == (dis % 3) * 3;
    }

    public final void advance() {
        // For example, time 65 and slot 7 give cell = 2 * 3 + 2 = 8.
        cell = ((time / 30) * 3) + (slot / 3);
    }

    @Override
    public final String toString() {
        switch (mode) {
            case 1:
                return cell + "|" + time;
            default:
                return super.toString();
        }
    }
}
