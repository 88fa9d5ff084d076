package ui.recycle

/**
 * Posted when the user comes back from a page opened from the Mine tab (posted by WebViewFragment);
 * MainTabFragment then selects the Mine tab again.
 */
class SelectMineEvent
