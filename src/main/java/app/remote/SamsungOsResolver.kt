/*
 * Maps a model name to one of three protocol strings, which RemoteHandlerFactory matches to pick a
 * handler.
 */
package app.remote

import java.util.Locale

/**
 * Tells which remote protocol a Samsung TV speaks from its model name, such as UE40F6400: two
 * letters of type and region, the screen size, then the series, whose first letter is the year.
 * B to F (2009-2013) take the old TCP remote, H and J (2014-2015) the transition models' pairing,
 * and every later series (K, M, N, Q, R, T, A...) the Tizen WebSocket remote.
 */
object SamsungOsResolver {
    /**
     * Anchored at the start: two letters, two digits, then one captured series letter.
     */
    private val MODEL = Regex("^[A-Z]{2}\\d{2}([A-Z])")

    fun resolve(modelName: String): String? {
        // Trims and upper-cases the name first. For example, " ue40f6400" gives series F, while a
        // name that does not fit the pattern returns null.
        val series = MODEL.find(modelName.trim().uppercase(Locale.ROOT))?.groupValues?.get(1) ?: return null
        // Any letter outside B to F, H and J, including A, falls through to Tizen.
        return when (series[0]) {
            in 'B'..'F' -> "SAMSUNG_OS"
            'H', 'J' -> "TRANSITION_OS"
            else -> "TYZEN_OS"
        }
    }
}
