/*
 * What a PairingConnection reports during pair(); PhilipsClient acts only on onCodeRequested.
 */
package core;

/**
 * What a pairing session reports: the TV shows a code, the pairing is done, or it ended.
 */
public interface PairingCallback {
    void onCodeRequested();

    void onPaired();

    void onError(String message);
}
