/*
 * Builds the protobuf messages the client sends, each with STATUS_OK and protocol version 2, and
 * frames them with packMessage inherited from transport.PairingCodec. wrapSecret returns an
 * unframed message so it can pass through the client's queue, and encodeMessage frames it later.
 */
package com.veltavo.atv.pairing.v2;

import com.google.protobuf.ByteString;

public class PairingMessageBuilder
        extends transport.PairingCodec {
    /**
     * Repeats the encoding sent in the option message: hexadecimal, length 6, with the input role.
     */
    public byte[] buildConfigurationMessage() {
        Pairingmessage$PairingEncoding hex = Pairingmessage$PairingEncoding.newBuilder()
                .setType(Pairingmessage$PairingEncoding.EncodingType.ENCODING_TYPE_HEXADECIMAL)
                .setLength(6)
                .build();
        return packMessage(Pairingmessage$PairingMessage.newBuilder()
                        .setPairingConfiguration(Pairingmessage$PairingConfiguration.newBuilder()
                                .setRole(RoleType.ROLE_TYPE_INPUT)
                                .setEncoding(hex)
                                .build())
                        .setStatus(Pairingmessage$PairingMessage.Status.STATUS_OK)
                        .setProtocolVersion(2)
                        .build()
                .toByteArray());
    }

    /**
     * The protobuf setters reject a null name with a NullPointerException before anything is
     * framed.
     */
    public byte[] buildRequestMessage(String serviceName, String clientName) {
        return packMessage(Pairingmessage$PairingMessage.newBuilder()
                        .setPairingRequest(Pairingmessage$PairingRequest.newBuilder()
                                .setServiceName(serviceName)
                                .setClientName(clientName))
                        .setStatus(Pairingmessage$PairingMessage.Status.STATUS_OK)
                        .setProtocolVersion(2)
                        .build()
                .toByteArray());
    }

    public byte[] buildOptionMessage() {
        Pairingmessage$PairingEncoding hex = Pairingmessage$PairingEncoding.newBuilder()
                .setType(Pairingmessage$PairingEncoding.EncodingType.ENCODING_TYPE_HEXADECIMAL)
                .setLength(6)
                .build();
        return packMessage(Pairingmessage$PairingMessage.newBuilder()
                        .setPairingOption(Pairingmessage$PairingOption.newBuilder()
                                .setRole(RoleType.ROLE_TYPE_INPUT)
                                .setEncoding(hex))
                        .setStatus(Pairingmessage$PairingMessage.Status.STATUS_OK)
                        .setProtocolVersion(2)
                        .build()
                .toByteArray());
    }


    /**
     * Serializes any message as it stands and frames it, which is how the queued secret reaches
     * the socket.
     */
    public byte[] encodeMessage(Pairingmessage$PairingMessage message) {
        return packMessage(message.toByteArray());
    }

    /**
     * copyFrom copies the array, so later changes to secret do not alter the built message.
     */
    public Pairingmessage$PairingMessage wrapSecret(byte[] secret) {
        return Pairingmessage$PairingMessage.newBuilder()
                .setPairingSecret(Pairingmessage$PairingSecret.newBuilder()
                        .setSecret(ByteString.copyFrom(secret))
                        .build())
                .setStatus(Pairingmessage$PairingMessage.Status.STATUS_OK)
                .setProtocolVersion(2)
                .build();
    }
}
