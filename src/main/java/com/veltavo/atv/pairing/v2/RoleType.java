/*
 * Protobuf lite enum of pairing roles; each constant carries its wire number, and UNRECOGNIZED, at
 * -1, is the one constant whose number cannot be read back.
 */
package com.veltavo.atv.pairing.v2;

import com.google.protobuf.Internal;

/**
 * The side of the pairing that shows the code (OUTPUT, the TV) and the side that types it (INPUT).
 */
public enum RoleType implements Internal.EnumLite {
    ROLE_TYPE_UNKNOWN(0),
    ROLE_TYPE_INPUT(1),
    ROLE_TYPE_OUTPUT(2),
    UNRECOGNIZED(-1);

    private final int value;

    RoleType(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * Maps a wire number back to a constant: 0 to 2 give their role, and any other number, -1
     * included, gives null rather than UNRECOGNIZED.
     */
    public static RoleType forNumber(int value) {
        switch (value) {
            case 0: return ROLE_TYPE_UNKNOWN;
            case 1: return ROLE_TYPE_INPUT;
            case 2: return ROLE_TYPE_OUTPUT;
            default: return null;
        }
    }
}
