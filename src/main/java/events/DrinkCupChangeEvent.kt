package events

/**
 * Posted when a drink coin is collected, so the drink page refreshes its cup count.
 */
class DrinkCupChangeEvent
