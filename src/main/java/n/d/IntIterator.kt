/*
 * Gives Int iteration a single next that advances the n.h.IntProgressionIterator state by its step
 * until the final element has been returned once.
 */
package n.d

import java.util.NoSuchElementException

public abstract class IntIterator : Iterator<Int> {
    // steps through the progression held by the subclass
    override fun next(): Int {
        // Throws ClassCastException unless the subclass is n.h.IntProgressionIterator.
        val progression = this as n.h.IntProgressionIterator
        val value = progression.nextValue
        // The flag hasMore lets the last value finalElement through once. With nextValue=1, step=2,
        // finalElement=5 this yields 1, 3, 5, then throws.
        if (value == progression.finalElement) {
            if (!progression.hasMore) {
                throw NoSuchElementException()
            }
            progression.hasMore = false
        } else {
            // Any value other than the final one advances by step. hasMore stays true, so hasNext
            // keeps answering true.
            progression.nextValue = progression.step + value
        }
        return value
    }
}
