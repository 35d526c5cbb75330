/*
 * Builds every frame PhilipsClient writes to the remote channel and reads the kind and ping value
 * of frames it receives; all writing goes through bytes and frame, so each outgoing message is one
 * nested field behind a length prefix.
 */
package com.veltavo.atv.remote

import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.WireFormat
import java.io.ByteArrayOutputStream

/**
 * The remote channel's RemoteMessage (protocol v2), written and read field by field with
 * protobuf's coded streams: each message holds one field, whose number names its kind. Only the
 * kinds and fields this client uses are here. Frames are varint-length-prefixed.
 */
object RemoteMessages {
    const val CONFIGURE = 1
    const val SET_ACTIVE = 2
    const val PING_REQUEST = 8
    const val PING_RESPONSE = 9
    const val KEY_INJECT = 10

    // RemoteKeyInject.direction
    const val START_LONG = 1
    const val END_LONG = 2
    const val SHORT = 3

    // The value the TV expects in configure.code1 and set_active.active.
    private const val CODE = 622

    /** RemoteConfigure {code1, device_info {model, vendor, unknown1 = 1, unknown2 = "1", package_name, app_version}}. */
    fun configure(model: String, vendor: String, packageName: String, appVersion: String): ByteArray =
        frame(CONFIGURE, bytes {
            // Field 1 is the fixed code; field 2 nests device_info, built by a second bytes call
            // and written length-delimited.
            writeInt32(1, CODE)
            writeByteArray(2, bytes {
                writeString(1, model)
                writeString(2, vendor)
                writeInt32(3, 1)
                writeString(4, "1")
                writeString(5, packageName)
                writeString(6, appVersion)
            })
        })

    fun setActive(): ByteArray = frame(SET_ACTIVE, bytes { writeInt32(1, CODE) })

    fun pingResponse(value: Int): ByteArray = frame(PING_RESPONSE, bytes { writeInt32(1, value) })

    /**
     * direction is one of START_LONG, END_LONG or SHORT; keyCode goes out as an enum varint.
     */
    fun keyInject(keyCode: Int, direction: Int): ByteArray =
        frame(KEY_INJECT, bytes {
            writeEnum(1, keyCode)
            writeEnum(2, direction)
        })

    /** The kind of a received message: the number of its field. */
    fun kind(packet: ByteArray): Int =
        WireFormat.getTagFieldNumber(CodedInputStream.newInstance(packet).readTag())

    /** val1 of a PING_REQUEST, which the PING_RESPONSE gives back. */
    fun pingValue(packet: ByteArray): Int {
        val message = CodedInputStream.newInstance(packet)
        message.readTag()
        // The outer field is length-delimited, so readByteArray yields the ping body; its fields
        // are scanned for field 1, and a body without it reaches tag 0 and gives 0.
        val ping = CodedInputStream.newInstance(message.readByteArray())
        while (true) {
            val tag = ping.readTag()
            if (tag == 0) return 0
            if (WireFormat.getTagFieldNumber(tag) == 1) return ping.readInt32()
            ping.skipField(tag)
        }
    }

    /**
     * Example: pingResponse(5) has body 08 05; wrapping it as field 9 adds tag 4A and length 02,
     * four bytes, and the prefix 04 makes a five-byte frame.
     */
    private fun frame(kind: Int, body: ByteArray): ByteArray {
        val message = bytes { writeByteArray(kind, body) }
        return bytes {
            writeUInt32NoTag(message.size)
            writeRawBytes(message)
        }
    }

    /**
     * flush is needed because CodedOutputStream buffers; without it the array would come back
     * short or empty.
     */
    private fun bytes(write: CodedOutputStream.() -> Unit): ByteArray {
        val buffer = ByteArrayOutputStream()
        val output = CodedOutputStream.newInstance(buffer)
        output.write()
        output.flush()
        return buffer.toByteArray()
    }
}
