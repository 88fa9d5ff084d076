package model

/** A loader-option slot of AdSession that nothing fills. */
class FeedAdLoader
