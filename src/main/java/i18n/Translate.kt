@file:JvmName("Translate")

package i18n

/** The text in the user's language; this build ships the English texts only, so the key itself. */
fun translate(key: String): String = key
