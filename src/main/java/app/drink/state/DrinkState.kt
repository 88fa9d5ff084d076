/*
 * A plain enum whose three values carry no data or methods.
 */
package app.drink.state

/**
 * Drink state of one cup in the drink grid: not drunk yet, the next cup to drink, or drunk.
 */
enum class DrinkState {
    HAD_NOT_DRUNK,
    GUIDE_TO_DRINK,
    HAD_DRUNK,
}
