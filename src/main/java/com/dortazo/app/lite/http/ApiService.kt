/*
 * Declares the backend endpoints as a Retrofit interface, with paths resolved against the base URL
 * that ApiClient reads from remote config. Each method returns an unstarted Call, which the caller
 * must enqueue or execute. FormUrlEncoded methods send their Field values in the request body,
 * while Query values are appended to the URL. Multipart methods send each RequestBody as its own
 * part, and Retrofit leaves out any part whose value is null.
 */
package com.dortazo.app.lite.http

import com.dortazo.app.lite.http.request.SendContactsRequest
import com.dortazo.app.lite.http.response.EditUserResponse
import com.dortazo.app.lite.http.response.FBAccountKitVerifyResponse
import com.dortazo.app.lite.http.response.MatchResponse
import com.dortazo.app.lite.http.response.RequestsResponse
import com.dortazo.app.lite.http.response.SearchUsersResponse
import com.dortazo.app.lite.http.response.SendRequestResponse
import com.dortazo.app.lite.http.response.UsersResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    @FormUrlEncoded
    @POST("Requests")
    fun sendRequest(@Field("type") type: Int, @Field("userId") userId: Long): Call<SendRequestResponse>

    @DELETE("Requests")
    fun deleteRequest(@Query("requestId") requestId: Long): Call<StatusResponse>

    @FormUrlEncoded
    @PUT("Requests")
    fun updateRequestStatus(@Field("requestId") requestId: Long, @Field("status") status: Int): Call<StatusResponse>

    @GET("Search/Users")
    fun searchUsers(@Query("search") search: String, @Query("page") page: Int): Call<SearchUsersResponse>

    @GET("Requests")
    fun getRequests(@Query("type") type: Int, @Query("page") page: Int): Call<RequestsResponse>

    @FormUrlEncoded
    @PUT("FirebaseToken")
    fun updateFirebaseToken(@Field("token") token: String): Call<StatusResponse>

    /**
     * PUT with no Body annotation, so Retrofit sends an empty body and the type travels only as a
     * query parameter.
     */
    @PUT("Notifications")
    fun updateNotifications(@Query("type") type: Int): Call<StatusResponse>

    @GET("Users")
    fun getUser(@Query("userId") userId: Long, @Query("dialCode") dialCode: Int, @Query("number") number: Long): Call<UsersResponse>

    /**
     * The image part name holds a quoted filename, so its Content-Disposition header names a file
     * and the server receives the part as an upload.
     */
    @Multipart
    @PUT("Users")
    fun editUser(@Part("userId") userId: RequestBody, @Part("code") code: RequestBody?, @Part("name") name: RequestBody?, @Part("job") job: RequestBody?, @Part("email") email: RequestBody?, @Part("removeImage") removeImage: RequestBody?, @Part("gender") gender: RequestBody?, @Part("birthdate") birthdate: RequestBody?, @Part("image\";filename=\"image") image: RequestBody?): Call<EditUserResponse>

    @Multipart
    @POST("FacebookAccountKit")
    fun verifyFacebookAccountKit(@Part("name") name: RequestBody, @Part("job") job: RequestBody, @Part("email") email: RequestBody, @Part("birthdate") birthdate: RequestBody?, @Part("gender") gender: RequestBody, @Part("image\";filename=\"image") image: RequestBody?): Call<FBAccountKitVerifyResponse>

    /**
     * The request object is serialized to JSON by the Gson converter that ApiClient installs,
     * using its identity field naming.
     */
    @POST("Contacts")
    fun sendContacts(@Body contacts: SendContactsRequest): Call<StatusResponse>

    @GET("Search/Contacts")
    fun searchContacts(@Query("dialCode") dialCode: Int, @Query("number") number: Long): Call<MatchResponse>

    @GET("FacebookAccountKit")
    fun getFacebookAccountKit(): Call<EditUserResponse>
}
