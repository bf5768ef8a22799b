/*
 * Enumerates three origin values, Launch, Settings and Unknown, without constructor parameters.
 */
package com.cysanor.impalaanalyticsframework

enum class Origin() {
    Launch,
    Settings,
    Unknown
}
