/*
 * Holds parsed boarding-pass content: the barcode format that BarcodeAnalyzer sets after parsing,
 * the raw text, pass-level values keyed by Element, and a list of MapFlightInfo entries.
 */
package com.cysanor.theflighttracker.features.boardingpass

import com.google.zxing.BarcodeFormat

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class MapBoardingPassInfo: Serializable {
    var barcodeFormat: BarcodeFormat? = null
    var rawData: String? = null
    val map: HashMap<Element, CharSequence?> = HashMap()
    val flights: ArrayList<MapFlightInfo> = ArrayList()
}
