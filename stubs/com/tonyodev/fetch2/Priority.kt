// Stand-in for Fetch's request priority (com.tonyodev.fetch2.Priority), written from its callers.
package com.tonyodev.fetch2

/**
 * Fetch's LOW priority is absent.
 */
enum class Priority {
    NORMAL,
    HIGH
}
