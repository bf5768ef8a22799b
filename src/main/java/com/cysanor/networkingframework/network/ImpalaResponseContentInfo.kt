/*
 * Jackson-mapped holder of three optional integer fields about response content; unknown JSON
 * properties are ignored and absent ones stay null.
 */
package com.cysanor.networkingframework.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ImpalaResponseContentInfo (
    val expiryInterval: Int? = null,
    val createdTimestamp: Int? = null,
    val formatVersion: Int? = null
)
