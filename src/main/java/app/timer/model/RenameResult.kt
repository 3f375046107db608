/*
 * Rename outcomes: either the name already exists, or other.
 */
package app.timer.model

enum class RenameResult {
    NameExist, Other
}
