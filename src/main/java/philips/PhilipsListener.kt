/*
 * Called by PhilipsClient; onDisconnect arrives on its reader thread.
 */
package philips

interface PhilipsListener {
    fun onSecretRequested()
    fun onDisconnect()
    fun onConnected()
}
