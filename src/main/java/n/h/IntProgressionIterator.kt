/*
 * Holds the mutable stepping state that n.d.IntIterator.next reads and advances; hasNext only
 * reports hasMore.
 */
package n.h

import n.d.IntIterator

/**
 * Iterator over the Int progression from first to last by step, as n.d.IntIterator steps it:
 * finalElement is the last value, hasMore whether a value is left, nextValue the next value.
 */
public class IntProgressionIterator(first: Int, last: Int, public val step: Int) : IntIterator() {
    public val finalElement: Int = last
    /**
     * The sign of step picks the direction. With first 5, last 1 and step 1 the range is empty, so
     * hasNext is false at once.
     */
    public var hasMore: Boolean = if (step > 0) first <= last else first >= last
    public var nextValue: Int = if (hasMore) first else last

    override fun hasNext(): Boolean = hasMore
}
