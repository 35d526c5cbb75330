// Stand-in for the device class of an unpublished UPnP control-point library (kupnp): the few fields
// of a UPnP device description that the app reads. Filled by SsdpSearch.
package kupnp.controlpoint

/**
 * One UPnP device found by [SsdpSearch]. [host] is the host of the description's LOCATION URL;
 * [serviceList] holds every `serviceType` and `serviceId` of the description, in document order.
 */
data class Device(
    val manufacturer: String? = null,
    val modelName: String? = null,
    val modelDescription: String? = null,
    val friendlyName: String? = null,
    val host: String? = null,
    val serviceList: List<String>? = null,
)
