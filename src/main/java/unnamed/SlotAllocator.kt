/*
 * Hands out reusable slots from a growable array under the allocator's own lock, with subclasses
 * supplying the array and the slot objects. allocateSlot grows the array when every slot is
 * counted as taken, then scans round-robin from cursor until a slot's tryAcquire accepts this
 * allocator. freeSlot undoes the count and resumes the continuations the slot returns on release.
 * size and cursor change only inside synchronized blocks.
 */
package unnamed

import kotlin.Result
import kotlin.coroutines.Continuation

public abstract class SlotAllocator {
  /**
   * Null until the first allocateSlot; entries are created lazily, so a null entry has never been
   * used.
   */
  @JvmField public var slots: Array<AllocatedSlot?>? = null

  @JvmField public var size: Int = 0

  @JvmField public var cursor: Int = 0

  public abstract fun createSlotArray(): Array<AllocatedSlot?>

  public abstract fun createSlot(): AllocatedSlot

  public fun allocateSlot(): AllocatedSlot = synchronized(this) {
    val slots: Array<AllocatedSlot?>
    val current: Array<AllocatedSlot?>? = this.slots
    if (current == null) {
      slots = createSlotArray()
      this.slots = slots
    } else if (size >= current.size) {
      // When size reaches capacity the array doubles, for example from 4 to 8; copyOf fills the
      // new half with nulls, which the scan below turns into slots.
      val newSize: Int = current.size * 2
      slots = current.copyOf(newSize)
      this.slots = slots
    } else {
      slots = current
    }

    // The scan starts at cursor, wraps to 0 at the end and stops on the first slot that accepts;
    // cursor is then left just past that slot.
    var i = cursor
    var slot: AllocatedSlot
    do {
      slot = slots[i] ?: createSlot().also {
        slots[i] = it
      }

      if (++i >= slots.size) {
        i = 0
      }
    } while (!slot.tryAcquire(this))

    this.cursor = i
    size++
    slot
  }

  public fun freeSlot(slot: AllocatedSlot) {
    val releasedWaiters: Array<Continuation<Unit>?> = synchronized(this) {
      // When the last slot is freed, scanning restarts from index 0.
      if (--size == 0) {
        cursor = 0
      }
      slot.release(this)
    }

    // Resume waiters outside of the `synchronized` block
    val n: Int = releasedWaiters.size
    for (i in 0..<n) {
      // Null entries in the returned array are skipped; each waiter resumes with Unit.
      releasedWaiters[i]?.resumeWith(Result.success(Unit))
    }
  }
}
