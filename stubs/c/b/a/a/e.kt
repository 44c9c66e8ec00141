// Stand-in for the billing library's purchase flow params.
package c.b.a.a

class e {
    /** Sku to buy. */
    var a: String? = null
    /** Sku type, "inapp" or "subs". */
    var b: String? = null
    /** Skus that a subscription update replaces. */
    var c: List<String>? = null
    /** Extra buy-intent options; any of them needs a client that supports extra params. */
    var d: Boolean = false
    var e: String? = null
    var f: Boolean = false

    /** Whether any extra buy-intent option is set. */
    fun a(): Boolean = d || e != null || f
}
