/*
 * A dialog-shown record extended with a free-form event string.
 */
package com.cysanor.impalaanalyticsframework

class ConsentEventDetails(consentDetails: ConsentDetails, val event: String) : ConsentDetails(consentDetails)
