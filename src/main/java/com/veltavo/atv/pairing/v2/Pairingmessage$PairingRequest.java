package com.veltavo.atv.pairing.v2;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * The first message of a pairing: the service that asks and the name of the client device.
 */
public final class Pairingmessage$PairingRequest
        extends GeneratedMessageLite<Pairingmessage$PairingRequest, Pairingmessage$PairingRequest.PairingRequestBuilder>
        implements MessageLiteOrBuilder {
    private static final Pairingmessage$PairingRequest DEFAULT_INSTANCE;
    private static volatile Parser<Pairingmessage$PairingRequest> PARSER;
    public static final int SERVICE_NAME_FIELD_NUMBER = 1;
    public static final int CLIENT_NAME_FIELD_NUMBER = 2;
    private String serviceName_;
    private String clientName_;

    public static final class PairingRequestBuilder
            extends GeneratedMessageLite.Builder<Pairingmessage$PairingRequest, Pairingmessage$PairingRequest.PairingRequestBuilder>
            implements MessageLiteOrBuilder {
        private PairingRequestBuilder() {
            super(Pairingmessage$PairingRequest.DEFAULT_INSTANCE);
        }

        public PairingRequestBuilder setServiceName(String value) {
            copyOnWrite();
            instance.setServiceName(value);
            return this;
        }

        public PairingRequestBuilder setClientName(String value) {
            copyOnWrite();
            instance.setClientName(value);
            return this;
        }
    }

    static {
        Pairingmessage$PairingRequest defaultInstance = new Pairingmessage$PairingRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Pairingmessage$PairingRequest.class, defaultInstance);
    }

    private Pairingmessage$PairingRequest() {
        this.serviceName_ = "";
        this.clientName_ = "";
    }

    public String getServiceName() {
        return this.serviceName_;
    }

    public String getClientName() {
        return this.clientName_;
    }

    private void setServiceName(String serviceName) {
        serviceName.getClass();
        this.serviceName_ = serviceName;
    }

    private void setClientName(String clientName) {
        clientName.getClass();
        this.clientName_ = clientName;
    }

    public static Pairingmessage$PairingRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Pairingmessage$PairingRequest.PairingRequestBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Pairingmessage$PairingRequest();
            case NEW_BUILDER:
                return new Pairingmessage$PairingRequest.PairingRequestBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0208\u0002\u0208", new Object[]{"serviceName_", "clientName_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Pairingmessage$PairingRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (Pairingmessage$PairingRequest.class) {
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
