package com.veltavo.atv.pairing.v2;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * The encoding and the client role both sides use for this pairing.
 */
public final class Pairingmessage$PairingConfiguration
        extends GeneratedMessageLite<Pairingmessage$PairingConfiguration, Pairingmessage$PairingConfiguration.PairingConfigurationBuilder>
        implements MessageLiteOrBuilder {
    private static final Pairingmessage$PairingConfiguration DEFAULT_INSTANCE;
    private static volatile Parser<Pairingmessage$PairingConfiguration> PARSER;
    public static final int ENCODING_FIELD_NUMBER = 1;
    public static final int CLIENT_ROLE_FIELD_NUMBER = 2;
    private Pairingmessage$PairingEncoding encoding_;
    private int clientRole_;

    public static final class PairingConfigurationBuilder
            extends GeneratedMessageLite.Builder<Pairingmessage$PairingConfiguration, Pairingmessage$PairingConfiguration.PairingConfigurationBuilder>
            implements MessageLiteOrBuilder {
        private PairingConfigurationBuilder() {
            super(Pairingmessage$PairingConfiguration.DEFAULT_INSTANCE);
        }

        public PairingConfigurationBuilder setEncoding(Pairingmessage$PairingEncoding value) {
            copyOnWrite();
            instance.setEncoding(value);
            return this;
        }

        public PairingConfigurationBuilder setRole(RoleType value) {
            copyOnWrite();
            instance.setRole(value);
            return this;
        }
    }

    static {
        Pairingmessage$PairingConfiguration defaultInstance = new Pairingmessage$PairingConfiguration();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Pairingmessage$PairingConfiguration.class, defaultInstance);
    }

    private Pairingmessage$PairingConfiguration() {
    }

    public Pairingmessage$PairingEncoding getEncoding() {
        return this.encoding_ == null ? Pairingmessage$PairingEncoding.getDefaultInstance() : this.encoding_;
    }

    public RoleType getClientRole() {
        RoleType role = RoleType.forNumber(this.clientRole_);
        return role == null ? RoleType.UNRECOGNIZED : role;
    }

    private void setEncoding(Pairingmessage$PairingEncoding encoding) {
        encoding.getClass();
        this.encoding_ = encoding;
    }

    private void setRole(RoleType role) {
        this.clientRole_ = role.getNumber();
    }

    public static Pairingmessage$PairingConfiguration getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Pairingmessage$PairingConfiguration.PairingConfigurationBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Pairingmessage$PairingConfiguration();
            case NEW_BUILDER:
                return new Pairingmessage$PairingConfiguration.PairingConfigurationBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\t\u0002\f", new Object[]{"encoding_", "clientRole_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Pairingmessage$PairingConfiguration> parser = PARSER;
                if (parser == null) {
                    synchronized (Pairingmessage$PairingConfiguration.class) {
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
