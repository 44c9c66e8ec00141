package n.h

import n.d.f

/**
 * Iterator over the Int progression from first to last by step, as n.d.f steps it: b is the last
 * value, c whether a value is left, d the next value and e the step.
 */
public class c_2(first: Int, last: Int, public val e: Int) : f() {
    public val b: Int = last
    public var c: Boolean = if (e > 0) first <= last else first >= last
    public var d: Int = if (c) first else last

    override fun hasNext(): Boolean = c
}
