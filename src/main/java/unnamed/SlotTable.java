/*
 * Holds per-actor storage in one of two 70-element arrays, chosen once from the owner's type at
 * construction; the other array stays null. clearSlots tears everything down: it unlinks each
 * filled entry's owner, position and orientation, or nulls each slot's values, then drops both
 * arrays and the owner, which leaves the table unusable. count, head and lastSequence are left
 * untouched.
 */
package unnamed;

// Fixed 70-slot table owned by an actor: holds entries when the owner is a
// Driver, slots otherwise.
public final class SlotTable {

    public int count;
    public int head = -1;
    public int lastSequence = -1;

    public PendingQueues[] entries;
    public Quaternion[] slots;
    public Actor owner;

    public SlotTable(Actor owner) {
        this.owner = owner;
        if (owner instanceof Driver) {
            entries = new PendingQueues[70];
        } else {
            slots = new Quaternion[70];
        }
    }

    public final void clearSlots() {
        if (owner instanceof Driver) {
            for (int i = 0; i < 70; i++) {
                if (entries[i] != null) {
                    entries[i].owner = null;
                    entries[i].position.values = null;
                    entries[i].position = null;
                    entries[i].orientation.values = null;
                    entries[i].orientation = null;
                    entries[i] = null;
                }
            }
        } else {
            for (int i = 0; i < 70; i++) {
                if (slots[i] != null) {
                    slots[i].values = null;
                    slots[i] = null;
                }
            }
        }
        entries = null;
        slots = null;
        owner = null;
    }
}
