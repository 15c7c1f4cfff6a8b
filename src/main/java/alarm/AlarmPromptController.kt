package alarm

/** Prompts the user to set an alarm. */
class AlarmPromptController
