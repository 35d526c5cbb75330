package com.veltavo.atv.pairing.v2;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;

/**
 * One message of the pairing exchange: protocol version, status and the step it carries (request,
 * option, configuration or secret from the client; the TV's acknowledgements).
 */
public final class Pairingmessage$PairingMessage
        extends GeneratedMessageLite<Pairingmessage$PairingMessage, Pairingmessage$PairingMessage.PairingMessageBuilder>
        implements PairingMessageOrBuilder {
    private static final Pairingmessage$PairingMessage DEFAULT_INSTANCE;
    private static volatile Parser<Pairingmessage$PairingMessage> PARSER;
    public static final int PROTOCOL_VERSION_FIELD_NUMBER = 1;
    public static final int STATUS_FIELD_NUMBER = 2;
    public static final int PAIRING_REQUEST_FIELD_NUMBER = 10;
    public static final int PAIRING_REQUEST_ACK_FIELD_NUMBER = 11;
    public static final int PAIRING_OPTION_FIELD_NUMBER = 20;
    public static final int PAIRING_CONFIGURATION_FIELD_NUMBER = 30;
    public static final int PAIRING_SECRET_FIELD_NUMBER = 40;
    private int protocolVersion_;
    private int status_;
    private Pairingmessage$PairingRequest pairingRequest_;
    private Pairingmessage$PairingRequestAck pairingRequestAck_;
    private Pairingmessage$PairingOption pairingOption_;
    private Pairingmessage$PairingConfiguration pairingConfiguration_;
    private Pairingmessage$PairingSecret pairingSecret_;

    public enum Status implements Internal.EnumLite {
        UNKNOWN(0),
        STATUS_OK(200),
        STATUS_ERROR(400),
        STATUS_BAD_CONFIGURATION(401),
        STATUS_BAD_SECRET(402),
        UNRECOGNIZED(-1);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        @Override
        public int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        public static Status forNumber(int value) {
            switch (value) {
                case 0: return UNKNOWN;
                case 200: return STATUS_OK;
                case 400: return STATUS_ERROR;
                case 401: return STATUS_BAD_CONFIGURATION;
                case 402: return STATUS_BAD_SECRET;
                default: return null;
            }
        }
    }

    public static final class PairingMessageBuilder
            extends GeneratedMessageLite.Builder<Pairingmessage$PairingMessage, Pairingmessage$PairingMessage.PairingMessageBuilder>
            implements PairingMessageOrBuilder {
        private PairingMessageBuilder() {
            super(Pairingmessage$PairingMessage.DEFAULT_INSTANCE);
        }

        public PairingMessageBuilder setProtocolVersion(int protocolVersion) {
            copyOnWrite();
            instance.setProtocolVersion(protocolVersion);
            return this;
        }

        public PairingMessageBuilder setStatus(Status status) {
            copyOnWrite();
            instance.setStatus(status);
            return this;
        }

        public PairingMessageBuilder setPairingRequest(Pairingmessage$PairingRequest.PairingRequestBuilder request) {
            copyOnWrite();
            instance.setPairingRequest(request.build());
            return this;
        }

        public PairingMessageBuilder setPairingOption(Pairingmessage$PairingOption.PairingOptionBuilder option) {
            copyOnWrite();
            instance.setPairingOption(option.build());
            return this;
        }

        public PairingMessageBuilder setPairingConfiguration(Pairingmessage$PairingConfiguration configuration) {
            copyOnWrite();
            instance.setPairingConfiguration(configuration);
            return this;
        }

        public PairingMessageBuilder setPairingSecret(Pairingmessage$PairingSecret secret) {
            copyOnWrite();
            instance.setPairingSecret(secret);
            return this;
        }
    }

    static {
        Pairingmessage$PairingMessage defaultInstance = new Pairingmessage$PairingMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Pairingmessage$PairingMessage.class, defaultInstance);
    }

    private Pairingmessage$PairingMessage() {
    }

    public int getProtocolVersion() {
        return this.protocolVersion_;
    }

    public Status getStatus() {
        Status status = Status.forNumber(this.status_);
        return status == null ? Status.UNRECOGNIZED : status;
    }

    public Pairingmessage$PairingRequest getPairingRequest() {
        return this.pairingRequest_ == null ? Pairingmessage$PairingRequest.getDefaultInstance() : this.pairingRequest_;
    }

    public Pairingmessage$PairingRequestAck getPairingRequestAck() {
        return this.pairingRequestAck_ == null ? Pairingmessage$PairingRequestAck.getDefaultInstance() : this.pairingRequestAck_;
    }

    public Pairingmessage$PairingOption getPairingOption() {
        return this.pairingOption_ == null ? Pairingmessage$PairingOption.getDefaultInstance() : this.pairingOption_;
    }

    public Pairingmessage$PairingConfiguration getPairingConfiguration() {
        return this.pairingConfiguration_ == null ? Pairingmessage$PairingConfiguration.getDefaultInstance() : this.pairingConfiguration_;
    }

    public Pairingmessage$PairingSecret getPairingSecret() {
        return this.pairingSecret_ == null ? Pairingmessage$PairingSecret.getDefaultInstance() : this.pairingSecret_;
    }

    private void setProtocolVersion(int protocolVersion) {
        this.protocolVersion_ = protocolVersion;
    }

    private void setStatus(Status status) {
        this.status_ = status.getNumber();
    }

    private void setPairingRequest(Pairingmessage$PairingRequest request) {
        request.getClass();
        this.pairingRequest_ = request;
    }

    private void setPairingOption(Pairingmessage$PairingOption option) {
        option.getClass();
        this.pairingOption_ = option;
    }

    private void setPairingConfiguration(Pairingmessage$PairingConfiguration configuration) {
        configuration.getClass();
        this.pairingConfiguration_ = configuration;
    }

    private void setPairingSecret(Pairingmessage$PairingSecret secret) {
        secret.getClass();
        this.pairingSecret_ = secret;
    }

    public static Pairingmessage$PairingMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Pairingmessage$PairingMessage.PairingMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Pairingmessage$PairingMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Pairingmessage$PairingMessage parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Pairingmessage$PairingMessage();
            case NEW_BUILDER:
                return new Pairingmessage$PairingMessage.PairingMessageBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0007\0\0\u0001(\u0007\0\0\0\u0001\u0004\u0002\f\n\t\u000b\t\u0014\t\u001e\t(\t",
                        new Object[]{"protocolVersion_", "status_", "pairingRequest_", "pairingRequestAck_",
                                "pairingOption_", "pairingConfiguration_", "pairingSecret_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Pairingmessage$PairingMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (Pairingmessage$PairingMessage.class) {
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
}
