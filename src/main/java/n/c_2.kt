package n

/**
 * A single instance whose string form is the constant below.
 */
public object c_2 {
    override fun toString() = "kotlin.Unit"
}
