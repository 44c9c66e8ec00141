package n

import java.io.Serializable

/**
 * Serializable only when both values are; b(1, "x") prints "(1, x)".
 */
public data class b<out A, out B>(
    public val b: A,
    public val c: B
) : Serializable {

    override fun toString(): String = "($b, $c)"
}
