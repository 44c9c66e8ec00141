/*
 * A generic two-value holder whose equals, hashCode and copy come from being a data class.
 */
package n

import java.io.Serializable

/**
 * Serializable only when both values are; Pair(1, "x") prints "(1, x)".
 */
public data class Pair<out A, out B>(
    public val first: A,
    public val second: B
) : Serializable {

    override fun toString(): String = "($first, $second)"
}
