/*
 * An X509TrustManager whose two checks return without throwing for any chain, used for TLS to a TV
 * that signs its own certificate.
 */
package transport;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts the TV's certificate as it is: a TV signs its own, and the pairing code is what ties it
 * to the TV the user sees.
 */
public class PairingTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The empty list names no certificate authority to the peer.
        return new X509Certificate[0];
    }
}
