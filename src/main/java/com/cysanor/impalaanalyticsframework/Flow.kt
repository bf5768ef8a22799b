/*
 * The flow labels stored in `ConsentDetails.flow`; their lowercase names are part of the posted
 * data.
 */
package com.cysanor.impalaanalyticsframework

enum class Flow {
    original,
    singlepage,
    multipage,
    hybridpage,
    unknown
}
