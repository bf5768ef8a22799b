/*
 * Holds the values for one flight of a boarding pass, keyed by Element.
 */
package com.cysanor.theflighttracker.features.boardingpass

import java.io.Serializable
import java.util.HashMap

class MapFlightInfo: Serializable {
    val map: HashMap<Element, CharSequence?> = HashMap()
}
