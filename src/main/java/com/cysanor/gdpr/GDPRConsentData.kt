/*
 * Holds one consent item's preference key plus its image, title, two body texts and accept and
 * reject labels, all mutable and Serializable.
 */
package com.cysanor.gdpr

import java.io.Serializable

data class GDPRConsentData(var consentKey: String,
                           var imageResource: String,
                           var title: String,
                           var body: String,
                           var body2: String,
                           var accept: String,
                           var reject: String
) : Serializable {
}
