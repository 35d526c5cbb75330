package model

import com.google.gson.annotations.SerializedName

/** A JointSpace pairing answer: error_id is "SUCCESS" when the step succeeded. */
class PairingResponse(
    @SerializedName("error_id") val status: String,
    @SerializedName("auth_key") val authKey: String,
    @SerializedName("timestamp") val timestamp: String
)
