/*
 * A singleton that overrides only its string form.
 */
package n

/**
 * A single instance whose string form is the constant below.
 */
public object Unit {
    override fun toString() = "kotlin.Unit"
}
