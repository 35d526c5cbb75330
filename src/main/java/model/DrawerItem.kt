package model

/**
 * One entry of the navigation drawer: its title, its link (a route of HomeTelec or an outside
 * link) and its icon. store is the market id opened when an outside link has no handler.
 */
class DrawerItem @JvmOverloads constructor(
    val title: String,
    val link: String,
    val icon: Int,
    val store: String? = null
)
