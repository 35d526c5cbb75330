/*
 * Nine brand constants, in the same order as SelectActivity's brands.
 */
package common

/** The brands whose handler can be made without probing the TV. */
enum class RemoteType {
    SAMSUNG, PANASONIC, TELEFUNKEN, PHILIPS, SONY, GRUNDIG, LG, TCL, TOSHIBA
}
