/*
 * Builds a Retrofit client for the consent-log service on the caller's `OkHttpClient`. The
 * companion factories build the records it posts. `generateShowData` makes the base record, and
 * the close and event factories wrap that same record. The record passed in is copied, so each
 * request body is its own object.
 */
package com.cysanor.impalaanalyticsframework

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class ImpalaConsentAnalytics(webClient: OkHttpClient) {

    // region PROPERTIES

    val client: ImpalaConsentAnalyticsInterface = retrieveClient(webClient).create<ImpalaConsentAnalyticsInterface>(ImpalaConsentAnalyticsInterface::class.java)

    // endregion

    // region INITIALIZERS

    private fun retrieveClient(webClient: OkHttpClient): Retrofit {
        // The base URL ends in "/" so that Retrofit can resolve relative endpoint paths such as
        // "log/dialogShow" under "v1/".
        return Retrofit.Builder()
                .baseUrl("http://consentlog.example/v1/")
                .client(webClient)
                .addConverterFactory(ImpalaResponseConverter())
                .apply {
                    // Retrofit asks converter factories in the order they were added, so
                    // ImpalaResponseConverter is consulted before Jackson.
                    addConverterFactory(JacksonConverterFactory.create())
                }
                .build()
    }

    // endregion

    // region CONSTRUCTORS

    companion object {
        /**
         * The raw run count is converted to a `RunCounter` here, so callers pass a plain integer.
         */
        fun generateShowData(regulation: Regulation, origin: Origin, flow: Flow, runCounter: Int, consentPresentedCounter: Int): ConsentDetails {
            return ConsentDetails(regulation, origin, flow, RunCounter.convertRunCount(runCounter), consentPresentedCounter)
        }

        fun generateCloseData(
                consentDetails: ConsentDetails,
                personalizedAdsYes: Boolean,
                nonPersonalizedAdsYes: Boolean,
                analyticsYes: Boolean,
                analyticsNo: Boolean,
                upgraded: Boolean,
                dismissed: Boolean
        ): ConsentCloseDetails {
            // The close record takes its regulation, origin, flow and counters from
            // `consentDetails`, which normally comes from `generateShowData`.
            return ConsentCloseDetails(consentDetails, personalizedAdsYes, nonPersonalizedAdsYes, analyticsYes, analyticsNo, upgraded, dismissed)
        }

        fun generateEventData(consentDetails: ConsentDetails, event: String): ConsentEventDetails {
            return ConsentEventDetails(consentDetails, event)
        }
    }

    // endregion

}
