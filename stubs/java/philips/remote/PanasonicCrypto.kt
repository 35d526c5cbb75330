// Stand-in (not the real layer) for the session encryption of Panasonic's encrypted remote (2019
// on): the real one derives an AES-128 key, IV and HMAC-SHA256 key from a Base64 key the TV gives
// (the X_ChallengeKey while pairing, the X_Keyword for the session), encrypts a payload with
// AES-CBC after a 16-byte header and appends its HMAC, all in Base64. No served package does it.
// Here a payload is only Base64-encoded, so the stand-in TV (stubs/tv/FakeTv.java) reads it as it is.
package philips.remote

import android.util.Base64

/**
 * Ignores both arguments: every key and pairing flag give the same output.
 */
class PanasonicCrypto(key: String, pairing: Boolean) {

    fun encrypt(payload: String): String = Base64.encodeToString(payload.toByteArray(), Base64.NO_WRAP)

    fun decrypt(payload: String): String = String(Base64.decode(payload, Base64.DEFAULT))
}
