// Stand-in for the billing library's purchases-updated listener.
package c.b.a.a

interface h {
    fun a(responseCode: Int, purchases: MutableList<g>?)
}
