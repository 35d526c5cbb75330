/*
 * Retrofit interface for the TV's JSON API. getVersion yields the number that sendKey takes as the
 * first path segment, and fetchStatus only reports whether the TV answers.
 */
package app.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

/**
 * The TV's JSON API on port 1925. The path starts with the API version, e.g. 6/input/key.
 */
interface PhilipsRetrofitApi {
    /**
     * The version is a path segment, so one method serves every version the TV reports.
     */
    @POST("{version}/input/key")
    fun sendKey(
        @Body body: RequestBody,
        @Path("version") version: String
    ): Observable<ResponseBody?>

    /**
     * The system data of API 6, whose api_version gives the version to send keys with.
     */
    @GET("6/system")
    fun getVersion(): Observable<ResponseBody?>

    /**
     * The system data of API 1. Only the status is read.
     */
    @GET("1/system")
    fun fetchStatus(): Observable<Response<ResponseBody?>>
}
