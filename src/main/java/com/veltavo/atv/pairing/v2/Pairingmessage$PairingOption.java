package com.veltavo.atv.pairing.v2;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * The client's offer: the encoding it can type (its input encoding) and the role it prefers.
 */
public final class Pairingmessage$PairingOption
        extends GeneratedMessageLite<Pairingmessage$PairingOption, Pairingmessage$PairingOption.PairingOptionBuilder>
        implements MessageLiteOrBuilder {
    private static final Pairingmessage$PairingOption DEFAULT_INSTANCE;
    private static volatile Parser<Pairingmessage$PairingOption> PARSER;
    public static final int INPUT_ENCODINGS_FIELD_NUMBER = 1;
    public static final int PREFERRED_ROLE_FIELD_NUMBER = 3;
    private Pairingmessage$PairingEncoding inputEncodings_;
    private int preferredRole_;

    public static final class PairingOptionBuilder
            extends GeneratedMessageLite.Builder<Pairingmessage$PairingOption, Pairingmessage$PairingOption.PairingOptionBuilder>
            implements MessageLiteOrBuilder {
        private PairingOptionBuilder() {
            super(Pairingmessage$PairingOption.DEFAULT_INSTANCE);
        }

        public PairingOptionBuilder setEncoding(Pairingmessage$PairingEncoding value) {
            copyOnWrite();
            instance.setEncoding(value);
            return this;
        }

        public PairingOptionBuilder setRole(RoleType value) {
            copyOnWrite();
            instance.setRole(value);
            return this;
        }
    }

    static {
        Pairingmessage$PairingOption defaultInstance = new Pairingmessage$PairingOption();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Pairingmessage$PairingOption.class, defaultInstance);
    }

    private Pairingmessage$PairingOption() {
    }

    public Pairingmessage$PairingEncoding getInputEncodings() {
        return this.inputEncodings_ == null ? Pairingmessage$PairingEncoding.getDefaultInstance() : this.inputEncodings_;
    }

    public RoleType getPreferredRole() {
        RoleType role = RoleType.forNumber(this.preferredRole_);
        return role == null ? RoleType.UNRECOGNIZED : role;
    }

    private void setEncoding(Pairingmessage$PairingEncoding encoding) {
        encoding.getClass();
        this.inputEncodings_ = encoding;
    }

    private void setRole(RoleType role) {
        this.preferredRole_ = role.getNumber();
    }

    public static Pairingmessage$PairingOption getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Pairingmessage$PairingOption.PairingOptionBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Pairingmessage$PairingOption();
            case NEW_BUILDER:
                return new Pairingmessage$PairingOption.PairingOptionBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0003\u0002\0\0\0\u0001\t\u0003\f", new Object[]{"inputEncodings_", "preferredRole_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Pairingmessage$PairingOption> parser = PARSER;
                if (parser == null) {
                    synchronized (Pairingmessage$PairingOption.class) {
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
