/*
 * Single-method functional interface that receives a nullable result and an integer response code.
 */
package com.cysanor.networkingframework.network

fun interface CallBack {
    fun callback(result: Any?, responseCode: Int)
}
