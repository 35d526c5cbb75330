/*
 * Retrofit description of a single GET that sends one key. The host and port come from the
 * Retrofit base URL, and the reply body is not read.
 */
package app.remote

import okhttp3.ResponseBody
import rx.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Orange TV decoder's remote service on port 8080. Operation 01 presses the key whose code is
 * given; mode 0 is a short press (down and up), 1 holds the key down, 2 releases it.
 */
interface LiveboxApi {
    @GET("remoteControl/cmd")
    fun sendKey(
        @Query("operation") operation: String,
        @Query("key") key: Int,
        @Query("mode") mode: Int
    ): Observable<ResponseBody?>
}
