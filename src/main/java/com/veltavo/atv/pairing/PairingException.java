/*
 * Checked exception carrying only a message, so every caller must catch or declare it.
 */
package com.veltavo.atv.pairing;

/**
 * A pairing step failed: the TV answered with an error status, closed the pairing channel, or the
 * typed code cannot be used.
 */
public class PairingException extends Exception {
    public PairingException(String message) {
        super(message);
    }
}
