package app.instructions

/** The instructions (rules) dialog opened from Home and Mine. */
typealias InstructionsDialog = ui.reward.RuleDialog
