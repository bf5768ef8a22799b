/*
 * Generic response wrapper for the networking package: a nullable payload, metadata and code, with
 * unknown JSON keys ignored.
 */
package com.cysanor.networkingframework.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ImpalaResponse<T>(
        val data: T? = null,
        val meta: ImpalaResponseMetaData? = null,
        val code: Int? = null
)
