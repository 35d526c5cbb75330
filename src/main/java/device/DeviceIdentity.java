/*
 * A single shared instance returns a fixed service name and the phone's Build.MODEL as the client
 * name, the two strings PairingRequest has fields for.
 */
package device;

import android.os.Build;

/**
 * How this phone names itself to the TV when pairing.
 */
public class DeviceIdentity {
    private static final DeviceIdentity INSTANCE = new DeviceIdentity();

    public static DeviceIdentity getInstance() {
        return INSTANCE;
    }

    public String getServiceName() {
        return "atvremote";
    }

    public String getClientName() {
        return Build.MODEL;
    }
}
