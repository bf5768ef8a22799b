/*
 * Namespace class nesting the request-type and HTTP-method enums that WebRequest uses, plus a
 * priority scale.
 */
package com.cysanor.networkingframework.network

class WebRequestEnums {

    enum class WebRequestType {
        Raw, String, Json, Image, File
    }

    enum class WebRequestMethod {
        Get, Post, Put, Delete
    }

    enum class WebRequestPriority {
        Low, Medium, High, Critical
    }
}
