/*
 * Retrofit endpoints that post the consent records as JSON. Each returns a `Call` that sends
 * nothing until it is executed or enqueued, and whose response is read as
 * `ImpalaResponse<Boolean>`.
 */
package com.cysanor.impalaanalyticsframework

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ImpalaConsentAnalyticsInterface {

    // region INTERACTION

    @Headers("Content-Type: application/json")
    @POST("log/dialogShow")
    fun dialogShow(@Body dialogData: ConsentDetails): Call<ImpalaResponse<Boolean>>

    /**
     * Posted when the dialog closes, with the base record's fields plus the choice flags.
     */
    @Headers("Content-Type: application/json")
    @POST("log/dialogClose")
    fun dialogClose(@Body dialogData: ConsentCloseDetails): Call<ImpalaResponse<Boolean>>

    /**
     * Posted for a single dialog event, with the base record's fields plus the event string.
     */
    @Headers("Content-Type: application/json")
    @POST("log/dialogEvent")
    fun dialogEvent(@Body dialogData: ConsentEventDetails): Call<ImpalaResponse<Boolean>>

    // endregion

}
