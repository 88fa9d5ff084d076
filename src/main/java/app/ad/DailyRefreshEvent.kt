package app.ad

/**
 * Posted on EventBus after the midnight refresh has reloaded the day's data.
 */
class DailyRefreshEvent
