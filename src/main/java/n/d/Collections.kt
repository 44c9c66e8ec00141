/*
 * Collection helpers over java.util types that build sets, copy maps and lists, and read first
 * elements. toList and toMap return the standard empty and single-element forms for sizes 0 and 1.
 * Larger inputs become fresh ArrayList or LinkedHashMap copies, and setOf always fills a new
 * LinkedHashSet, so insertion order is kept.
 */
@file:JvmName("CollectionsKt")

package n.d

import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.NoSuchElementException

/**
 * Returns a new insertion-ordered set with the given elements.
 */
public fun <T> setOf(vararg elements: T): Set<T> {
    // With the 0.75 load factor no rehash occurs: 6 elements give 6 + 2 = 8. Sizes from 2^30 up
    // use Int.MAX_VALUE.
    val size = elements.size
    // initial capacity that holds all elements without rehashing
    val set = LinkedHashSet<T>(
        if (size < 3) size + 1 else if (size < 1073741824) size + size / 3 else Int.MAX_VALUE
    )
    for (element in elements) {
        set.add(element)
    }
    return set
}

/**
 * Returns the first element, or `null` if the list is empty.
 */
public fun <T> List<T>.firstOrNull(): T? {
    // Index 0 is read only after the emptiness check, so an empty list gives null instead of an
    // exception.
    return if (isEmpty()) null else this[0]
}

/**
 * Copies the map into a new insertion-ordered mutable map.
 */
public fun <K, V> Map<out K, V>.toMutableMap(): MutableMap<K, V> {
    // LinkedHashMap copies the entries in the source's iteration order, and later changes to
    // either map do not affect the other.
    return LinkedHashMap(this)
}

/**
 * Returns a read-only list containing all elements.
 */
public fun <T> Iterable<T>.toList(): List<T> {
    // Only collections of two or more are copied into a new ArrayList here. Sizes 0 and 1 return
    // through helpers.
    if (this is Collection<T>) {
        // With one element, a List is read by index and any other collection through its iterator.
        return when (size) {
            0 -> emptyList()
            1 -> listOf(if (this is List<T>) this[0] else iterator().next())
            else -> ArrayList(this)
        }
    }
    val list: MutableList<T>
    if (this is Collection<T>) {
        list = ArrayList(this)
    } else {
        // An iterable without a size is drained element by element.
        list = ArrayList()
        for (element in this) {
            list.add(element)
        }
    }
    // A drained iterable of length 0 or 1 is swapped for the empty or single-element list; longer
    // ones return the ArrayList itself.
    return when (list.size) {
        0 -> emptyList()
        1 -> listOf(list[0])
        else -> list
    }
}

/**
 * Returns the first element.
 * @throws [NoSuchElementException] if the list is empty.
 */
public fun <T> List<T>.first(): T {
    // Unlike firstOrNull, an empty list is an error here.
    if (isEmpty()) {
        throw NoSuchElementException("List is empty.")
    }
    return this[0]
}

/**
 * Returns a read-only copy of the map.
 */
public fun <K, V> Map<out K, V>.toMap(): Map<K, V> {
    // Two or more entries get a LinkedHashMap copy, which keeps entry order.
    return when (size) {
        @Suppress("UNCHECKED_CAST")
        0 -> emptyMap()
        // The singleton map is immutable, so put on it throws UnsupportedOperationException.
        1 -> {
            // The map's only entry is read through its entries iterator.
            val entry = entries.iterator().next()
            Collections.singletonMap(entry.key, entry.value)
        }
        else -> toMutableMap()
    }
}

/**
 * Returns a list containing all elements that are not `null`.
 */
public fun <T : Any> Iterable<T?>.filterNotNull(): List<T> {
    // The result is always a new list in source order, empty for empty or all-null input.
    val list = ArrayList<T>()
    for (element in this) {
        if (element != null) {
            list.add(element)
        }
    }
    return list
}
