/*
 * The base record of the context in which the dialog was shown. Its open class lets close and
 * event records extend it with extra fields.
 */
package com.cysanor.impalaanalyticsframework

open class ConsentDetails(
        val regulation: Regulation,
        val origin: Origin,
        val flow: Flow,
        val runCounter: RunCounter,
        val consentPresentedCounter: Int
) {

    /**
     * Copies all five fields, so subclasses can be built from an existing record.
     */
    constructor(consentDetails: ConsentDetails) : this(
            consentDetails.regulation,
            consentDetails.origin,
            consentDetails.flow,
            consentDetails.runCounter,
            consentDetails.consentPresentedCounter
    )

}
