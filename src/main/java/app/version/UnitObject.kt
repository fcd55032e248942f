/*
 * A singleton whose string form is the fixed text "kotlin.Unit".
 */
package app.version

object UnitObject {
    override fun toString(): String = "kotlin.Unit"
}
