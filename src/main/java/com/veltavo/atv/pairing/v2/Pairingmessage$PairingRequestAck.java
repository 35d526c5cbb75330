package com.veltavo.atv.pairing.v2;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Pairingmessage$PairingRequestAck
        extends GeneratedMessageLite<Pairingmessage$PairingRequestAck, Pairingmessage$PairingRequestAck.PairingRequestAckBuilder>
        implements MessageLiteOrBuilder {
    private static final Pairingmessage$PairingRequestAck DEFAULT_INSTANCE;
    private static volatile Parser<Pairingmessage$PairingRequestAck> PARSER;
    public static final int SERVER_NAME_FIELD_NUMBER = 1;
    private String serverName_;

    public static final class PairingRequestAckBuilder
            extends GeneratedMessageLite.Builder<Pairingmessage$PairingRequestAck, Pairingmessage$PairingRequestAck.PairingRequestAckBuilder>
            implements MessageLiteOrBuilder {
        private PairingRequestAckBuilder() {
            super(Pairingmessage$PairingRequestAck.DEFAULT_INSTANCE);
        }

    }

    static {
        Pairingmessage$PairingRequestAck defaultInstance = new Pairingmessage$PairingRequestAck();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Pairingmessage$PairingRequestAck.class, defaultInstance);
    }

    private Pairingmessage$PairingRequestAck() {
        this.serverName_ = "";
    }

    private void clearServerName() {
        this.serverName_ = getDefaultInstance().getServerName();

    }

    public static Pairingmessage$PairingRequestAck getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Pairingmessage$PairingRequestAck.PairingRequestAckBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Pairingmessage$PairingRequestAck parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<Pairingmessage$PairingRequestAck> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setServerName(String str) {
        str.getClass();
        this.serverName_ = str;
    }

    private void setServerNameBytes(ByteString bytes) {
        AbstractMessageLite.checkByteStringIsUtf8(bytes);
        this.serverName_ = bytes.toStringUtf8();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Pairingmessage$PairingRequestAck();
            case NEW_BUILDER:
                return new Pairingmessage$PairingRequestAck.PairingRequestAckBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\u0208", new Object[]{"serverName_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Pairingmessage$PairingRequestAck> parser = PARSER;
                if (parser == null) {
                    synchronized (Pairingmessage$PairingRequestAck.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getServerName() {
        return this.serverName_;
    }

    public ByteString getServerNameBytes() {
        return ByteString.copyFromUtf8(this.serverName_);
    }

    public static Pairingmessage$PairingRequestAck.PairingRequestAckBuilder newBuilder(Pairingmessage$PairingRequestAck pairingRequestAck) {
        return DEFAULT_INSTANCE.createBuilder(pairingRequestAck);
    }

    public static Pairingmessage$PairingRequestAck parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Pairingmessage$PairingRequestAck parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
