/*
 * Serializable holder for the texts, image reference and preference key of one consent prompt.
 */
package com.cysanor.privacy

import java.io.Serializable

data class ConsentData(
    var consentKey: String,
    var imageResource: String,
    var title: String,
    var body: String,
    var body2: String,
    var accept: String,
    var reject: String
) : Serializable
