/*
 * Optional content details parsed from JSON; every field defaults to null and unknown keys are
 * skipped.
 */
package com.cysanor.impalaanalyticsframework

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ImpalaResponseContentInfo(
        val expiryInterval: Int? = null,
        val createdTimestamp: Int? = null,
        val formatVersion: Int? = null
)
