/*
 * Retrofit declaration of the single POST that carries a key document to apps/SmartCenter,
 * relative to the caller's base URL.
 */
package remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * The TV's XML key service. The port is the caller's; the body is the whole remote document.
 */
interface XmlRemoteApi {
    @POST("apps/SmartCenter")
    fun sendKey(@Body body: RequestBody): Observable<ResponseBody?>
}
