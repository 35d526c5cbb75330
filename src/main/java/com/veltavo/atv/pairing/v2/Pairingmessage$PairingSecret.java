package com.veltavo.atv.pairing.v2;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Pairingmessage$PairingSecret 
        extends GeneratedMessageLite<Pairingmessage$PairingSecret, Pairingmessage$PairingSecret.PairingSecretBuilder>
        implements MessageLiteOrBuilder {
    private static final Pairingmessage$PairingSecret DEFAULT_INSTANCE;
    private static volatile Parser<Pairingmessage$PairingSecret> PARSER;
    public static final int SECRET_FIELD_NUMBER = 1;
    private ByteString secret_;

    

    public ByteString getSecret() {
        return this.secret_;
    }

    public static final class PairingSecretBuilder
            extends GeneratedMessageLite.Builder<Pairingmessage$PairingSecret, Pairingmessage$PairingSecret.PairingSecretBuilder>
            implements MessageLiteOrBuilder {
        private PairingSecretBuilder() {
            super(Pairingmessage$PairingSecret.DEFAULT_INSTANCE);
        }

        public PairingSecretBuilder setSecret(ByteString secret) {
            copyOnWrite();
            instance.setSecret(secret);
            return this;
        }
    }

    static {
        Pairingmessage$PairingSecret defaultInstance = new Pairingmessage$PairingSecret();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Pairingmessage$PairingSecret.class, defaultInstance);
    }

    private Pairingmessage$PairingSecret() {
        this.secret_ = ByteString.EMPTY;
    }

    private void clearSecret() {
        this.secret_ = getDefaultInstance().getSecret();
    }

    public static Pairingmessage$PairingSecret getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Pairingmessage$PairingSecret.PairingSecretBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Pairingmessage$PairingSecret parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Pairingmessage$PairingSecret parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<Pairingmessage$PairingSecret> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setSecret(ByteString secret) {
        secret.getClass();
        this.secret_ = secret;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Pairingmessage$PairingSecret();
            case NEW_BUILDER:
                return new Pairingmessage$PairingSecret.PairingSecretBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\n", new Object[]{"secret_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Pairingmessage$PairingSecret> parser = PARSER;
                if (parser == null) {
                    synchronized (Pairingmessage$PairingSecret.class) {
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

    public static Pairingmessage$PairingSecret.PairingSecretBuilder newBuilder(Pairingmessage$PairingSecret pairingSecret) {
        return DEFAULT_INSTANCE.createBuilder(pairingSecret);
    }

    public static Pairingmessage$PairingSecret parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Pairingmessage$PairingSecret parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Pairingmessage$PairingSecret parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Pairingmessage$PairingSecret parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Pairingmessage$PairingSecret parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Pairingmessage$PairingSecret parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Pairingmessage$PairingSecret parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Pairingmessage$PairingSecret parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Pairingmessage$PairingSecret parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Pairingmessage$PairingSecret parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
