/*
 * Static helpers for pairing: they read the leaf certificates of an SSLSession and turn a hex
 * string into bytes; certificate failures come out as PairingException.
 */
package transport;

import com.veltavo.atv.pairing.PairingException;

import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * The certificates of a TLS session and the hexadecimal code typed by the user.
 */
public class PairingUtils {
    public static Certificate getLocalCertificate(SSLSession session) throws PairingException {
        Certificate[] certificates = session.getLocalCertificates();
        if (certificates == null || certificates.length == 0) {
            throw new PairingException("No client certificate was sent");
        }
        // Index 0 is this side's own certificate, the one sent to the TV.
        return certificates[0];
    }

    public static Certificate getPeerCertificate(SSLSession session) throws PairingException {
        try {
            // Index 0 is the TV's own certificate; an unverified peer becomes a PairingException
            // with the same message.
            return session.getPeerCertificates()[0];
        } catch (SSLPeerUnverifiedException e) {
            throw new PairingException(e.getMessage());
        }
    }

    /**
     * Two digits a byte, e.g. "B2C3" gives {0xB2, 0xC3}; a last odd digit is left out.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Upper and lower case both parse; a non-hex digit throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
