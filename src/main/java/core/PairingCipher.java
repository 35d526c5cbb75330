/*
 * Both public keys are taken from the certificates once, at construction; computeSecret then
 * hashes them in a fixed order, and verifyCode checks the code's length.
 */
package core;

import com.veltavo.atv.pairing.PairingException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;

/**
 * The pairing secret: SHA-256 over the client's RSA modulus and exponent, the TV's modulus and
 * exponent (each as unsigned big-endian bytes) and the code's last two bytes. The TV shows the
 * hash's first byte before those two bytes, so a code reads as six hexadecimal digits.
 */
public class PairingCipher {
    private final RSAPublicKey clientKey;
    private final RSAPublicKey serverKey;

    /**
     * Both certificates must hold RSA keys; any other key type fails the cast with
     * ClassCastException.
     */
    public PairingCipher(Certificate clientCertificate, Certificate serverCertificate) {
        this.clientKey = (RSAPublicKey) clientCertificate.getPublicKey();
        this.serverKey = (RSAPublicKey) serverCertificate.getPublicKey();
    }

    /**
     * The code given here is the part the hash is computed over: two bytes.
     */
    public void verifyCode(byte[] code) throws PairingException {
        // Only the length is checked: any two bytes pass, whatever their value.
        if (code.length != 2) {
            throw new PairingException("Bad code");
        }
    }

    public byte[] computeSecret(byte[] code) {
        try {
            // SHA-256 is required on every Java platform, so the catch is not expected to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(unsigned(clientKey.getModulus()));
            digest.update(unsigned(clientKey.getPublicExponent()));
            // The update order is part of the secret: swapping client and server keys gives
            // another hash.
            digest.update(unsigned(serverKey.getModulus()));
            digest.update(unsigned(serverKey.getPublicExponent()));
            digest.update(code);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * toByteArray adds a zero sign byte when the top bit is set, so 0x80 becomes 00 80; the loop
     * strips leading zeros but keeps one byte, so zero stays 00.
     */
    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        int start = 0;
        while (start < bytes.length - 1 && bytes[start] == 0) {
            start++;
        }
        byte[] result = new byte[bytes.length - start];
        System.arraycopy(bytes, start, result, 0, result.length);
        return result;
    }
}
