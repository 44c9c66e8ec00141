package com.zentazo.a1statussaver

import n.d.a
import n.d.b
import org.junit.Assert.*
import org.junit.Test

/** Job 10: the helpers in n/ work as written (plain JUnit: they need no phone). */
class HelpersTest {

    @Test
    fun setKeepsOrderAndDropsRepeats() {
        assertEquals(listOf(3, 1, 2), a(3, 1, 3, 2).toList())
        assertTrue(a<Int>().isEmpty())
    }

    @Test
    fun firstAndFirstOrNull() {
        assertEquals("x", listOf("x", "y").a())
        assertEquals("x", listOf("x", "y").b())
        assertNull(emptyList<String>().b())
        assertThrows(NoSuchElementException::class.java) { emptyList<String>().a() }
    }

    @Test
    fun toListCopiesCollectionsAndPlainIterables() {
        assertEquals(emptyList<Int>(), (emptyList<Int>() as Iterable<Int>).b())
        assertEquals(listOf(7), (setOf(7) as Iterable<Int>).b())
        val source = mutableListOf(1, 2, 3)
        val copy = (source as Iterable<Int>).b()
        source.add(4)
        assertEquals(listOf(1, 2, 3), copy)
        assertEquals(listOf(1, 2), Iterable { listOf(1, 2).iterator() }.b())
    }

    @Test
    fun toMapAndToMutableMapCopyInOrder() {
        assertEquals(emptyMap<String, Int>(), emptyMap<String, Int>().a())
        assertEquals(mapOf("k" to 1), mapOf("k" to 1).a())
        val source = linkedMapOf("b" to 2, "a" to 1, "c" to 3)
        val copy = source.a()
        source["d"] = 4
        assertEquals(listOf("b", "a", "c"), copy.keys.toList())

        val mutable = copy.b()
        mutable["e"] = 5
        assertEquals(listOf("b", "a", "c", "e"), mutable.keys.toList())
        assertEquals(3, copy.size)
    }

    @Test
    fun filterNotNullKeepsOrder() {
        assertEquals(listOf(1, 3), (listOf(null, 1, null, 3) as Iterable<Int?>).a())
        assertEquals(emptyList<Int>(), (listOf<Int?>(null) as Iterable<Int?>).a())
    }

    @Test
    fun progressionIteratorStepsThenThrows() {
        val steps = n.h.c_2(1, 5, 2)
        assertEquals(listOf(1, 3, 5), List(3) { steps.next() })
        assertFalse(steps.hasNext())
        assertThrows(NoSuchElementException::class.java) { steps.next() }
    }

    @Test
    fun pairTextForm() {
        assertEquals("(1, x)", n.b(1, "x").toString())
    }
}
