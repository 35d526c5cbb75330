/*
 * One session per instance: since pair() waits for the code, submitPairingCode has to come from a
 * thread other than the one running pair().
 */
package core;

import android.content.Context;

import com.veltavo.atv.pairing.PairingException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * A pairing session with one TV: pair() runs the exchange and waits for the code that
 * submitPairingCode() gives.
 */
public interface PairingConnection {
    void pair(Context context, String host, int port, PairingCallback callback)
            throws PairingException, IOException, InterruptedException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException;

    void submitPairingCode(String code) throws PairingException, InterruptedException;

    /**
     * PhilipsClient calls close from disconnect whether or not the pairing finished.
     */
    void close();
}
