/*
 * Builds and shows three themed alert dialogs: one offers a remote search, one points to Wi-Fi
 * settings and one links to an app's store page. Each show method creates a fresh builder over the
 * instance's context. Button lambdas pass this instance to private companion handlers, which reach
 * its context from there. A null context leaves titles and messages null and makes the handlers
 * skip their actions.
 */
package dialogs

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.appcompat.view.ContextThemeWrapper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Locale
import app.remote.AdConfig
import com.norlenex.tv.view.R

class DialogUtils(private val context: Context?) {

    companion object {
        private fun onRemoteSearchClicked(utils: DialogUtils, dialog: DialogInterface, id: Int) {
            try {
                // Sent through LocalBroadcastManager, so only receivers registered there for this action
                // get it.
                utils.context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("com.remote.universal.REMOTE_SEARCH")) }
            } catch (e: Exception) {
                Log.e("DialogUtils", e.message!!)
            }
        }

        /**
         * Cancelling, rather than dismissing, also fires any cancel listener the dialog has.
         */
        private fun onSearchCancelClicked(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }

        private fun onOpenWifiSettings(utils: DialogUtils, dialog: DialogInterface, id: Int) {
            try {
                // Opens the system Wi-Fi settings screen; a failure to start it is only logged.
                utils.context?.startActivity(Intent("android.settings.WIFI_SETTINGS"))
            } catch (e: Exception) {
                Log.e("DialogUtils", e.message!!)
            }
        }

        private fun onWifiCancelClicked(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }

        private fun onOpenMarket(packageName: String?, utils: DialogUtils, dialog: DialogInterface, id: Int) {
            // Without a package name there is no store page to open, so the click does nothing.
            if (packageName.isNullOrEmpty()) return
            try {
                utils.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (anfe: ActivityNotFoundException) {
                // Reached when no app handles the market scheme; the web store link can open in a
                // browser instead.
                utils.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }

        private fun onMarketCancelClicked(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }

    fun showSearchDialog() {
        // The wrapper applies R.style.dialogTheme to the dialog without changing the caller's
        // context.
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.dialogTheme))
        builder.setTitle(context?.getString(R.string.searchTitle))
        builder.setMessage(context?.getString(R.string.searchMessage))
        builder.setPositiveButton(context?.getString(R.string.searchButton)) { dialog, which -> onRemoteSearchClicked(this, dialog, which) }
        // This label is fixed text, unlike the others, which come from string resources.
        builder.setNegativeButton("Ok") { dialog, which -> onSearchCancelClicked(dialog, which) }
        // The dialog is not stored, so callers get no handle to dismiss it later.
        builder.create()?.show()
    }

    fun showWifiDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.dialogTheme))
        builder.setTitle(context?.getString(R.string.wifiTitle))
        builder.setMessage(context?.getString(R.string.wifiMessage))
        builder.setPositiveButton(context?.getString(R.string.wifiSettingsButton)) { dialog, which -> onOpenWifiSettings(this, dialog, which) }
        builder.setNegativeButton("Ok") { dialog, which -> onWifiCancelClicked(dialog, which) }
        builder.create()?.show()
    }

    /**
     * The title is capitalized with the default locale, so "remote tools" shows as "Remote tools".
     */
    fun showMarketDialog(title: String?, packageName: String?) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.dialogTheme))

        // Capitalize the first letter of the title
        val capTitle = title?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

        // Capitalize the first letter of the app's own brand, AdConfig.manufacturer
        val brandCap = AdConfig.manufacturer.replaceFirstChar { it.uppercase() }

        // The same capitalized title also fills the second placeholder of marketMessage, after
        // brandCap.
        builder.setTitle(capTitle)
        // Pass the capitalized brand as first argument to the format message
        builder.setMessage(context?.getString(R.string.marketMessage, brandCap, capTitle))
        // The package name is captured here and checked only when the button is clicked.
        builder.setPositiveButton(context?.getString(R.string.marketButton)) { dialog, which -> onOpenMarket(packageName, this, dialog, which) }
        builder.setNegativeButton(context?.getString(R.string.marketCancel)) { dialog, which -> onMarketCancelClicked(dialog, which) }
        builder.create()?.show()
    }
}
