/*
 * Single method through which an implementer receives an error message.
 */
package app.actions

interface ErrorCallback {
    fun onError(message: String)
}
