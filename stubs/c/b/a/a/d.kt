// Stand-in for the billing library's setup listener.
package c.b.a.a

interface d {
    /** Setup finished with this response code (0 is OK). */
    fun a(responseCode: Int)

    /** The billing service disconnected. */
    fun a()
}
