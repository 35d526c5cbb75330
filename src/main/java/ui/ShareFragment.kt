/*
 * Opens the share chooser once, when the page is created. The page itself shows the shared text,
 * so it still has content after the chooser closes.
 */
package ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.BaseFragment
import com.norlenex.tv.view.R

/**
 * Shares the app's store page through the system's share chooser when the page opens.
 */
class ShareFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state means the fragment is being recreated, for example after a rotation, so
        // the chooser is not opened a second time.
        if (savedInstanceState == null) {
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
            startActivity(Intent.createChooser(send, getString(R.string.menuPartage)))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            // The padding is in raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            text = getString(R.string.share_text)
        }
}
