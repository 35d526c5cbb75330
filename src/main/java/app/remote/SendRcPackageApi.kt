/*
 * Retrofit GET to sendrcpackage, sending a key id and key symbol as query parameters and returning
 * the body.
 */
package app.remote

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface SendRcPackageApi {
    @GET("sendrcpackage")
    fun sendRcPackage(
        @Query("keyid") keyId: String,
        @Query("keysymbol") keySymbol: String
    ): Observable<ResponseBody?>
}
