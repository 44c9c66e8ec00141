/*
 * Checks the collection helpers in package n.d, an iterator from n.h and n.Pair against the
 * results the Kotlin standard library gives, as plain JUnit tests. The explicit imports of setOf,
 * first, toList and the rest take precedence over Kotlin's default imports. These calls therefore
 * reach the n.d versions, while listOf and emptyList stay the standard ones.
 */
package com.zentazo.a1statussaver

import n.d.filterNotNull
import n.d.first
import n.d.firstOrNull
import n.d.setOf
import n.d.toList
import n.d.toMap
import n.d.toMutableMap
import org.junit.Assert.*
import org.junit.Test

/** The helpers in n/ work as written (plain JUnit: they need no phone). */
class HelpersTest {

    @Test
    fun setKeepsOrderAndDropsRepeats() {
        // setOf(3, 1, 3, 2) keeps the first 3 and drops the second one, so the order read back is
        // 3, 1, 2.
        assertEquals(listOf(3, 1, 2), setOf(3, 1, 3, 2).toList())
        assertTrue(setOf<Int>().isEmpty())
    }

    @Test
    fun firstAndFirstOrNull() {
        assertEquals("x", listOf("x", "y").first())
        assertEquals("x", listOf("x", "y").firstOrNull())
        assertNull(emptyList<String>().firstOrNull())
        // On an empty list, first throws NoSuchElementException where firstOrNull returns null.
        assertThrows(NoSuchElementException::class.java) { emptyList<String>().first() }
    }

    @Test
    fun toListCopiesCollectionsAndPlainIterables() {
        assertEquals(emptyList<Int>(), emptyList<Int>().toList())
        assertEquals(listOf(7), setOf(7).toList())
        val source = mutableListOf(1, 2, 3)
        val copy = source.toList()
        source.add(4)
        // The copy still holds three elements after 4 is added to the source, so toList does not
        // share the source's storage.
        assertEquals(listOf(1, 2, 3), copy)
        assertEquals(listOf(1, 2), Iterable { listOf(1, 2).iterator() }.toList())
    }

    @Test
    fun toMapAndToMutableMapCopyInOrder() {
        assertEquals(emptyMap<String, Int>(), emptyMap<String, Int>().toMap())
        assertEquals(mapOf("k" to 1), mapOf("k" to 1).toMap())
        val source = linkedMapOf("b" to 2, "a" to 1, "c" to 3)
        val copy = source.toMap()
        source["d"] = 4
        assertEquals(listOf("b", "a", "c"), copy.keys.toList())

        val mutable = copy.toMutableMap()
        mutable["e"] = 5
        assertEquals(listOf("b", "a", "c", "e"), mutable.keys.toList())
        assertEquals(3, copy.size)
    }

    @Test
    fun filterNotNullKeepsOrder() {
        assertEquals(listOf(1, 3), listOf(null, 1, null, 3).filterNotNull())
        assertEquals(emptyList<Int>(), listOf<Int?>(null).filterNotNull())
    }

    @Test
    fun progressionIteratorStepsThenThrows() {
        val steps = n.h.IntProgressionIterator(1, 5, 2)
        assertEquals(listOf(1, 3, 5), List(3) { steps.next() })
        assertFalse(steps.hasNext())
        assertThrows(NoSuchElementException::class.java) { steps.next() }
    }

    @Test
    fun pairTextForm() {
        assertEquals("(1, x)", n.Pair(1, "x").toString())
    }
}
