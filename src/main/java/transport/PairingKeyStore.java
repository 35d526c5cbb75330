/*
 * Makes and loads the client's TLS identity for pairing. generateKeys builds an RSA pair and signs
 * a certificate over it with selfSigned, which assembles the DER by hand from der and time; it
 * stores both in a PKCS12 file. getKeyManagers reads that file back into key managers for an SSL
 * context. hasKeys tells a caller whether generateKeys must run first, since getKeyManagers fails
 * without the file.
 */
package transport;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * The client's own RSA key and self-signed certificate, made once and kept in a PKCS12 file in the
 * app's files folder: the TV remembers the certificate it paired with. The certificate is written
 * as DER here, since Android has no tool to make one at run time.
 */
public class PairingKeyStore {
    private static final String FILE_NAME = "atvremote.p12";
    private static final String ALIAS = "atvremote";
    private static final char[] PASSWORD = "atvremote".toCharArray();
    // sha256WithRSAEncryption (1.2.840.113549.1.1.11) and commonName (2.5.4.3)
    private static final byte[] SHA256_WITH_RSA = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B};
    private static final byte[] COMMON_NAME = {0x06, 0x03, 0x55, 0x04, 0x03};

    private final File file;

    public PairingKeyStore(Context context) {
        this.file = new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Checks only that the file exists, not that it can be read.
     */
    public boolean hasKeys() {
        return file.exists();
    }

    public void generateKeys() throws NoSuchAlgorithmException, KeyStoreException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading from null makes an empty keystore to fill.
            keyStore.load(null, null);
            // The key's chain is the single self-signed certificate.
            keyStore.setKeyEntry(ALIAS, keyPair.getPrivate(), PASSWORD, new Certificate[]{selfSigned(keyPair)});
            try (OutputStream out = new FileOutputStream(file)) {
                // Replaces any earlier file along with its key.
                keyStore.store(out, PASSWORD);
            }
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
    }

    public KeyManager[] getKeyManagers()
            throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, IOException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // A missing file throws FileNotFoundException here.
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, PASSWORD);
        return factory.getKeyManagers();
    }

    /**
     * A version 1 X.509 certificate with subject and issuer CN=atvremote, valid for ten years.
     */
    private static Certificate selfSigned(KeyPair keyPair) throws GeneralSecurityException {
        // AlgorithmIdentifier: the OID followed by a NULL parameter.
        byte[] algorithm = der(0x30, SHA256_WITH_RSA, new byte[]{0x05, 0x00});
        // A Name built as SEQUENCE of SET of SEQUENCE {commonName OID, UTF8String}; the same bytes
        // serve as both issuer and subject.
        byte[] name = der(0x30, der(0x31, der(0x30, COMMON_NAME, der(0x0C, ALIAS.getBytes(StandardCharsets.UTF_8)))));
        long now = System.currentTimeMillis();
        // Starts a day before now, so a peer whose clock is up to a day behind still accepts it,
        // and ends 3650 days after now.
        byte[] validity = der(0x30, time(now - 86_400_000L), time(now + 3650L * 86_400_000L));
        // With no version field first, DER reads the certificate as version 1. The serial is a
        // random 63-bit number plus one, so it is positive and never zero. toByteArray gives the
        // minimal two's-complement bytes that a DER INTEGER takes, and getEncoded gives the public
        // key as a DER SubjectPublicKeyInfo.
        byte[] tbs = der(0x30, der(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()),
                algorithm, name, validity, name, keyPair.getPublic().getEncoded());

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(tbs);
        byte[] signed = signature.sign();
        // A BIT STRING begins with its count of unused bits; that extra first byte stays zero.
        byte[] bits = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bits, 1, signed.length);

        byte[] certificate = der(0x30, tbs, algorithm, der(0x03, bits));
        // Parsing the bytes gives a Certificate object for the keystore, and throws if the DER is
        // malformed.
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
    }

    private static byte[] time(long millis) {
        // UTCTime (tag 0x17) has a two-digit year and is always in UTC, giving 13 characters that
        // end in Z.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.size();
        // Short form below 128. Otherwise it writes 0x80 plus the count of length bytes, then the
        // length big-endian: 300 gives 0x82, 0x01, 0x2C. Up to three length bytes are handled.
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length < 0x100 ? 1 : length < 0x10000 ? 2 : 3;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                // write(int) keeps only the low eight bits, so each shift yields one byte.
                out.write(length >>> (8 * i));
            }
        }
        out.write(content.toByteArray(), 0, length);
        return out.toByteArray();
    }
}
