/*
 * A top-level function named like a class. It reads the device chosen in RemoteInitializer and
 * returns a new handler for the given type. Each call builds a fresh handler, so any state an
 * earlier handler kept is not carried over.
 */
package brands

import android.content.Context
import app.remote.RemoteControl
import app.remote.RemoteInitializer
import app.remote.SamsungOsResolver
import common.RemoteType
import philips.remote.DefaultHandler
import philips.remote.IpRemoteControl
import philips.remote.LgHandler
import philips.remote.PanasonicRemote
import philips.remote.PhilipsAndroidRemote
import philips.remote.PhilipsXmlRemote
import philips.remote.SamsungOsHandler
import philips.remote.SamsungTransitionHandler
import philips.remote.SamsungTyzenHandler
import philips.remote.SonyIrccCommandSender
import philips.remote.TcpRemoteControl

/**
 * The handler of a brand known beforehand, for the chosen device's host, with no probe of the TV.
 * Without a host, or for a brand that has no handler (Toshiba), the remote sends nothing. A Samsung
 * TV whose model name tells no series (a brand chosen by hand) is taken as a current, Tizen one.
 */
fun RemoteHandlerFactory(context: Context, type: RemoteType): RemoteControl {
    val device = RemoteInitializer.device
    // With no device or no host there is nothing to connect to, so every key goes to
    // DefaultHandler.
    val ip = device?.host ?: return DefaultHandler()
    // The when is an expression over RemoteType with no else, so a new type fails to compile until
    // it gets a branch here.
    return when (type) {
        // A null modelName and a name the resolver cannot parse both give null, which reaches the
        // else branch. For example, "UE40F6400" gives SAMSUNG_OS, while "UE55KU6000" gives
        // TYZEN_OS.
        RemoteType.SAMSUNG -> when (device.modelName?.let { SamsungOsResolver.resolve(it) }) {
            "SAMSUNG_OS" -> SamsungOsHandler(context, ip)
            "TRANSITION_OS" -> SamsungTransitionHandler(context, ip)
            else -> SamsungTyzenHandler(ip)
        }
        RemoteType.PANASONIC -> PanasonicRemote(ip)
        RemoteType.TELEFUNKEN -> PhilipsXmlRemote(ip)
        RemoteType.PHILIPS -> PhilipsAndroidRemote(ip)
        RemoteType.SONY -> SonyIrccCommandSender(ip)
        RemoteType.GRUNDIG -> IpRemoteControl(ip)
        RemoteType.LG -> LgHandler(context, ip)
        RemoteType.TCL -> TcpRemoteControl(ip)
        RemoteType.TOSHIBA -> DefaultHandler()
    }
}
