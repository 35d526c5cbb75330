/*
 * Marker interface adding no members to protobuf's MessageLiteOrBuilder.
 */
package com.veltavo.atv.pairing.v2;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PairingMessageOrBuilder extends MessageLiteOrBuilder {
}
