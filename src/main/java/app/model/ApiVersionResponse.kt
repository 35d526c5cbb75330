/*
 * Gson model of the system reply: only the Major value inside api_version is read, as number.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The api_version part of the TV's system data, e.g. {"api_version":{"Major":6,...}}.
 */
class ApiVersionResponse(
    @SerializedName("api_version")
    val apiVersion: ApiVersion
) {
    class ApiVersion(
        @SerializedName("Major")
        val number: Int
    )
}
