// Stand-in for the billing library's purchase: the signed purchase data and its signature.
package c.b.a.a

class g(val a_4: String, val b: String)
