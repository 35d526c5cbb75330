/*
 * Two checks on the current resource configuration, each reading one bit field: screen size or UI
 * mode.
 */
package util

import android.content.Context
import android.content.res.Configuration

/**
 * In isTablet the size constants rise with size, so extra-large passes too: 4 >= 3.
 */
object DeviceUtils {
    /** A large or extra-large screen counts as a tablet. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * The mask drops the night-mode bits, so a television in night mode still matches.
     */
    @JvmStatic
    fun isTelevision(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
                Configuration.UI_MODE_TYPE_TELEVISION
}
