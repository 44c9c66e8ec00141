// Stand-in for the billing library's abstract billing client: there is no store on this device.
package c.b.a.a

abstract class b {

    /**
     * What a purchases query returns: response code b (0 is OK) and the purchases a.
     */
    class PurchasesResult(val b: Int, val a: List<g>)

    /** Whether the client is connected to a billing service. */
    abstract fun a(): Boolean

    /** Queries the owned purchases of one sku type ("inapp" or "subs"). */
    abstract fun a(skuType: String): PurchasesResult
}
