/*
 * Response metadata read by Jackson: nullable content info and code, ignoring unrecognised JSON
 * keys.
 */
package com.cysanor.impalaanalyticsframework

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ImpalaResponseMetaData(
        val contentInfo: ImpalaResponseContentInfo? = null,
        val code: Int? = null
)
