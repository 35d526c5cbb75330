/*
 * Reads the whole terms text from a raw resource each time the view is made. It shows the text in
 * one padded text view inside a scroll view.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import base.BaseFragment
import com.norlenex.tv.view.R

/**
 * Shows the terms of use, a plain text resource.
 */
class TermsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // use closes the reader even if reading fails, and the read runs on the calling thread.
        val terms = resources.openRawResource(R.raw.terms).bufferedReader().use { it.readText() }
        return ScrollView(requireContext()).apply {
            addView(TextView(requireContext()).apply {
                setPadding(48, 48, 48, 48)
                text = terms
            })
        }
    }
}
