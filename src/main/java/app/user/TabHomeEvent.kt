package app.user

/** Posted when the Home tab is selected (for the reward home). */
class TabHomeEvent
