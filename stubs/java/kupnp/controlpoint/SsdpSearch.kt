// Stand-in for the discovery of an unpublished UPnP control-point library (kupnp): an SSDP M-SEARCH
// (multicast, or unicast to one address) and the device descriptions fetched and parsed into Device.
package kupnp.controlpoint

import org.w3c.dom.Element
import org.w3c.dom.Node
import java.io.InputStream
import java.net.DatagramPacket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Blocking SSDP discovery: call it off the main thread (on Android a multicast search also needs a
 * held WifiManager.MulticastLock).
 */
class SsdpSearch {

    /**
     * Sends an `ssdp:all` M-SEARCH, multicast to 239.255.255.250:1900 when [target] is null, else
     * unicast to [target]:1900; collects the answers for [timeoutMs], then fetches each distinct
     * LOCATION and parses it. Devices whose description cannot be fetched or parsed are left out.
     */
    fun search(target: String?, timeoutMs: Int): List<Device> =
        collectLocations(target, timeoutMs).mapNotNull { fetchDevice(it, timeoutMs) }

    private fun collectLocations(target: String?, timeoutMs: Int): Set<String> {
        val host = target ?: MULTICAST_ADDRESS
        val message = "M-SEARCH * HTTP/1.1\r\n" +
            "HOST: $host:$SSDP_PORT\r\n" +
            "MAN: \"ssdp:discover\"\r\n" +
            "MX: ${(timeoutMs / 1000).coerceIn(1, 5)}\r\n" +
            "ST: ssdp:all\r\n\r\n"
        val data = message.toByteArray(Charsets.US_ASCII)
        val locations = LinkedHashSet<String>()
        MulticastSocket().use { socket ->
            socket.timeToLive = 2
            val packet = DatagramPacket(data, data.size, InetAddress.getByName(host), SSDP_PORT)
            repeat(2) { socket.send(packet) } // UDP may drop one
            val deadline = System.currentTimeMillis() + timeoutMs
            val buffer = ByteArray(8192)
            while (true) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) break
                socket.soTimeout = left.toInt()
                val answer = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(answer)
                } catch (e: SocketTimeoutException) {
                    break
                }
                val text = String(answer.data, 0, answer.length, Charsets.UTF_8)
                if (!text.startsWith("HTTP/1.1 200", ignoreCase = true)) continue
                header(text, "LOCATION")?.let { locations.add(it) }
            }
        }
        return locations
    }

    private fun header(message: String, name: String): String? =
        message.lineSequence()
            .map { it.split(':', limit = 2) }
            .firstOrNull { it.size == 2 && it[0].trim().equals(name, ignoreCase = true) }
            ?.get(1)?.trim()?.takeIf { it.isNotEmpty() }

    private fun fetchDevice(location: String, timeoutMs: Int): Device? = try {
        val connection = URL(location).openConnection() as HttpURLConnection
        connection.connectTimeout = timeoutMs.coerceIn(500, 3000)
        connection.readTimeout = timeoutMs.coerceIn(500, 3000)
        try {
            connection.inputStream.use { parse(it, URI(location).host) }
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        null
    }

    private fun parse(input: InputStream, host: String?): Device? {
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        factory.isExpandEntityReferences = false
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: Exception) {
            // A parser without this feature (Android's) reads no external DTD anyway.
        }
        val root = factory.newDocumentBuilder().parse(input).documentElement
        val device = root.child("device") ?: return null
        val services = mutableListOf<String>()
        root.descendants("service").forEach { service ->
            service.child("serviceType")?.text()?.let { services.add(it) }
            service.child("serviceId")?.text()?.let { services.add(it) }
        }
        return Device(
            manufacturer = device.child("manufacturer")?.text(),
            modelName = device.child("modelName")?.text(),
            modelDescription = device.child("modelDescription")?.text(),
            friendlyName = device.child("friendlyName")?.text(),
            host = host,
            serviceList = services,
        )
    }

    private fun Node.name(): String = localName ?: nodeName.substringAfter(':')

    private fun Element.child(name: String): Element? {
        val nodes = childNodes
        for (i in 0 until nodes.length) {
            val node = nodes.item(i)
            if (node is Element && node.name() == name) return node
        }
        return null
    }

    private fun Element.descendants(name: String): List<Element> {
        val found = mutableListOf<Element>()
        val nodes = getElementsByTagNameNS("*", name)
        for (i in 0 until nodes.length) found.add(nodes.item(i) as Element)
        return found
    }

    private fun Element.text(): String = textContent.trim()

    private companion object {
        const val MULTICAST_ADDRESS = "239.255.255.250"
        const val SSDP_PORT = 1900
    }
}
