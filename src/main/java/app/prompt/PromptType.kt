/*
 * allValues returns entries in declaration order, so reordering the constants reorders the list.
 */
package app.prompt

/**
 * The features the done screen suggests next, in the order they are listed.
 */
enum class PromptType {
    CLEAN, SPEED, CPU, BATTERY, SECURITY;

    companion object {
        fun allValues(): List<PromptType> = entries
    }
}
