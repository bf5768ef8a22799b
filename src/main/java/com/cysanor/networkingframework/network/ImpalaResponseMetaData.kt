/*
 * Jackson-mapped response metadata pairing an optional content-info object with an optional
 * integer code, ignoring unknown properties.
 */
package com.cysanor.networkingframework.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ImpalaResponseMetaData (
    val contentInfo: ImpalaResponseContentInfo? = null,
    val code: Int? = null
)
