package n.d

import java.util.NoSuchElementException

public abstract class f : Iterator<Int> {
    // steps through the progression held by the subclass
    override fun next(): Int {
        // Throws ClassCastException unless the subclass is n.h.c_2.
        val progression = this as n.h.c_2
        val value = progression.d
        // The flag c lets the last value b through once. With d=1, e=2, b=5 this yields 1, 3, 5,
        // then throws.
        if (value == progression.b) {
            if (!progression.c) {
                throw NoSuchElementException()
            }
            progression.c = false
        } else {
            progression.d = progression.e + value
        }
        return value
    }
}
