/*
 * Declares one Retrofit POST whose whole path the caller supplies.
 */
package app.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

/**
 * The player's control protocol on port 8060. The caller gives the whole path, such as
 * keypress/home, so its slash is kept.
 */
interface RokuApi {
    /**
     * Returns Response, so the status code can be checked without a non-2xx reply becoming an
     * error.
     */
    @POST("{path}")
    fun send(@Path(value = "path", encoded = true) path: String): Observable<Response<ResponseBody>>
}
