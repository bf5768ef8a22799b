package com.cysanor.theflighttracker.features.boardingpass

/**
 * Reads an IATA BCBP (Resolution 792, format code M) string: the mandatory unique fields, then
 * for each leg the mandatory repeated fields followed by that leg's variable size field, whose
 * length is given in hex. The conditional items and the security data are skipped. A string that
 * does not follow this layout throws IllegalArgumentException.
 */
class Parser {

    fun parse(barcode: String): MapBoardingPassInfo {
        require(barcode.length >= UNIQUE_LENGTH && barcode[0] == 'M') { "Not a BCBP boarding pass" }
        val legs = barcode[1].toString().toIntOrNull()
        require(legs != null && legs > 0) { "Invalid number of legs" }

        val boardingPass = MapBoardingPassInfo()
        boardingPass.rawData = barcode
        boardingPass.map[Element.PASSENGER_NAME] = barcode.substring(2, 22)

        var position = UNIQUE_LENGTH
        repeat(legs) {
            require(barcode.length >= position + LEG_LENGTH) { "Leg ${it + 1} is too short" }
            val flight = MapFlightInfo()
            for ((element, length) in LEG_LAYOUT) {
                element?.let { key -> flight.map[key] = barcode.substring(position, position + length) }
                position += length
            }
            val variableSize = barcode.substring(position, position + 2).toIntOrNull(16)
            position += 2
            require(variableSize != null && variableSize >= 0 && position + variableSize <= barcode.length) {
                "Invalid variable size field in leg ${it + 1}"
            }
            position += variableSize
            boardingPass.flights.add(flight)
        }
        return boardingPass
    }

    companion object {
        // Format code, number of legs encoded, passenger name (20), electronic ticket indicator
        private const val UNIQUE_LENGTH = 23

        // Mandatory repeated fields of a leg; the ones without a key are skipped
        private val LEG_LAYOUT = listOf(
            null to 7, // operating carrier PNR code
            Element.FROM_CITY_AIRPORT_CODE to 3,
            Element.TO_CITY_AIRPORT_CODE to 3,
            Element.OPERATING_CARRIER_DESIGNATOR to 3,
            Element.FLIGHT_NUMBER to 5,
            Element.DATE_OF_FLIGHT to 3,
            null to 1, // compartment code
            Element.SEAT_NUMBER to 4,
            null to 5, // check-in sequence number
            null to 1 // passenger status
        )

        // The fields above plus the two hex digits of the variable size field
        private val LEG_LENGTH = LEG_LAYOUT.sumOf { it.second } + 2
    }
}
