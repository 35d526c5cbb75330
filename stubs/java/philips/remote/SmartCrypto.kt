// Stand-in (not the real layer) for the encrypted session of Samsung's 2014-2015 TVs (H and J
// series): the real one builds the pairing's ServerHello from the PIN with the keys of that TV
// family, checks the TV's ClientHello and acknowledgement, derives the session key from them and
// encrypts each command with AES-128-ECB. No served package does it. Here every message is plain:
// the ServerHello is "userId:pin" in hex, the TV's answers are taken as they come, and a command is
// sent as its own UTF-8 bytes. The stand-in TV (stubs/tv/FakeTv.java) reads them so.
package philips.remote

class SmartCrypto(private val userId: String, private val pin: String) {

    /** The GeneratorServerHello of pairing step 1, in hex. */
    fun serverHello(): String = hex("$userId:$pin")

    /** Checks the TV's GeneratorClientHello (the real layer derives its keys from it). */
    fun parseClientHello(clientHello: String): Boolean = clientHello.isNotEmpty()

    /** The ServerAckMsg of pairing step 2, in hex. */
    fun serverAcknowledge(): String = hex("ack")

    /** Checks the TV's ClientAckMsg. */
    fun parseClientAcknowledge(clientAck: String): Boolean = clientAck.isNotEmpty()

    /** The command's bytes as the session sends them. */
    fun encrypt(command: String): ByteArray = command.toByteArray()

    private fun hex(text: String) = text.toByteArray().joinToString("") { "%02X".format(it) }
}
