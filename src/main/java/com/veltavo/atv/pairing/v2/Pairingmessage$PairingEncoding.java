package com.veltavo.atv.pairing.v2;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * How the code is written: its symbols (hexadecimal here) and how many of them it has.
 */
public final class Pairingmessage$PairingEncoding
        extends GeneratedMessageLite<Pairingmessage$PairingEncoding, Pairingmessage$PairingEncoding.PairingEncodingBuilder>
        implements MessageLiteOrBuilder {
    private static final Pairingmessage$PairingEncoding DEFAULT_INSTANCE;
    private static volatile Parser<Pairingmessage$PairingEncoding> PARSER;
    public static final int TYPE_FIELD_NUMBER = 1;
    public static final int SYMBOL_LENGTH_FIELD_NUMBER = 2;
    private int type_;
    private int symbolLength_;

    public enum EncodingType implements Internal.EnumLite {
        ENCODING_TYPE_UNKNOWN(0),
        ENCODING_TYPE_ALPHANUMERIC(1),
        ENCODING_TYPE_NUMERIC(2),
        ENCODING_TYPE_HEXADECIMAL(3),
        ENCODING_TYPE_QRCODE(4),
        UNRECOGNIZED(-1);

        private final int value;

        EncodingType(int value) {
            this.value = value;
        }

        @Override
        public int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        public static EncodingType forNumber(int value) {
            switch (value) {
                case 0: return ENCODING_TYPE_UNKNOWN;
                case 1: return ENCODING_TYPE_ALPHANUMERIC;
                case 2: return ENCODING_TYPE_NUMERIC;
                case 3: return ENCODING_TYPE_HEXADECIMAL;
                case 4: return ENCODING_TYPE_QRCODE;
                default: return null;
            }
        }
    }

    public static final class PairingEncodingBuilder
            extends GeneratedMessageLite.Builder<Pairingmessage$PairingEncoding, Pairingmessage$PairingEncoding.PairingEncodingBuilder>
            implements MessageLiteOrBuilder {
        private PairingEncodingBuilder() {
            super(Pairingmessage$PairingEncoding.DEFAULT_INSTANCE);
        }

        public PairingEncodingBuilder setType(EncodingType type) {
            copyOnWrite();
            instance.setType(type);
            return this;
        }

        public PairingEncodingBuilder setLength(int symbolLength) {
            copyOnWrite();
            instance.setSymbolLength(symbolLength);
            return this;
        }
    }

    static {
        Pairingmessage$PairingEncoding defaultInstance = new Pairingmessage$PairingEncoding();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Pairingmessage$PairingEncoding.class, defaultInstance);
    }

    private Pairingmessage$PairingEncoding() {
    }

    public EncodingType getType() {
        EncodingType type = EncodingType.forNumber(this.type_);
        return type == null ? EncodingType.UNRECOGNIZED : type;
    }

    public int getSymbolLength() {
        return this.symbolLength_;
    }

    private void setType(EncodingType type) {
        this.type_ = type.getNumber();
    }

    private void setSymbolLength(int symbolLength) {
        this.symbolLength_ = symbolLength;
    }

    public static Pairingmessage$PairingEncoding getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Pairingmessage$PairingEncoding.PairingEncodingBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Pairingmessage$PairingEncoding();
            case NEW_BUILDER:
                return new Pairingmessage$PairingEncoding.PairingEncodingBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\f\u0002\u000b", new Object[]{"type_", "symbolLength_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Pairingmessage$PairingEncoding> parser = PARSER;
                if (parser == null) {
                    synchronized (Pairingmessage$PairingEncoding.class) {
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
