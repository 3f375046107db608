/*
 * Encloses a string in a prefix and suffix, brackets by default.
 */
package app.util

fun String.wrap(prefix: String = "[", suffix: String = "]"): String {
    return "$prefix$this$suffix"
}
