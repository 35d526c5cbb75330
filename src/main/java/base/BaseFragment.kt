package base

import androidx.fragment.app.Fragment

/** The app's pages are fragments shown in HomeTelec's content frame. */
open class BaseFragment : Fragment()
