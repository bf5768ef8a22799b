package com.cysanor.theflighttracker.util

/**
 * The generic constants used in the application.
 */
object Constants {
    const val SerializableFlightKey = "flight"
    const val SerializableAirlineKey = "airline"
    const val SerializableAirportKey = "airport"
    const val SerializableTerminalMapsKey = "maps"
    /**
     * Stored values act as keys and identifiers. Renaming a constant is harmless; changing its
     * string makes it a different key.
     */
    const val AppWidgetInitPrefix = "appWidgetId_"
    const val AppWidgetFlightIdPrefix = "appWidgetForId_"
    const val DBVersionCheckKey = "DB_VERSION_CHECK"
    /**
     * Numbers compared against stored state; raising one makes the saved value stale.
     */
    const val DATABASE_VERSION_CHECK = 6
    const val MIGRATION_VERSION_CHECK = 2
    const val Did_Show_MyFlights_Tutorial = "FIRST_TIME_TUTORIAL_SHOWN"
    const val Did_Show_Boarding_Pass_Tutorial = "BoardingPassTutorial"
    const val Did_ABTestReset_23_09_2019 = "NativeAdButtonA_BTestReset"
    const val Did_Single_Forced_FlightUpdate_26_09_2019 = "ForcedFlightUpdate_26_09_2019"
    const val SHOW_BETA_FEEDBACK = false;

    const val FULL_VERSION_SKU = "com.flistholding.flightplus.fullversion"
    const val SEAT_MAPS_SKU = "com.flistholding.flightplus.seatmaps"

    /* Subscription SKUs */
    const val SUB_MONTHLY_SKU = "com.flistholding.flighttracker.premiumsub"
    const val SUB_QUARTERLY_SKU = "com.flistholding.flighttracker.premiumsub.quarter"
    const val SUB_BI_ANNUALLY_SKU = "com.flistholding.flighttracker.premiumsub.biannually"
    const val SUB_ANNUALLY_SKU = "com.flistholding.flighttracker.premiumsub.annually"

    /* Airline logo name parts */
    const val AirlineLogoPrefix = "airline_logo_"
    /**
     * A logo name is the prefix, an id, then the postfix, e.g. "airline_logo_" + "xx" + "_300"
     * gives "airline_logo_xx_300".
     */
    const val AirlineLogoPostfix = "_300"

    /* Gcm Push Notification constants */
    const val gcm_senderid = "YOUR_GCM_SENDER_ID"

    /**
     * The same string "airline" as SerializableAirlineKey and advanced_search_dialog_keys_airline.
     */
    const val airline_details_keys_serializedairline = "airline"

    /* Air line codes search dialog keys */
    const val advanced_search_dialog_keys_airline = "airline"
    const val advanced_search_dialog_keys_flightcode = "flightcode"

    /* Flight board (search) fragment keys */
    const val AirportDetailsFlightBoardAirportIdKey = "airportId"
    const val AirportDetailsFlightBoardModeKey = "departureOrArrival"

    /* Key of the beta review trigger */
    const val TriggerBetaReview = "TRIGGER_BETA_REVIEW_01"

    /*
        Keys of the subscription popup A/B test
     */
    const val Should_Show_Subscription_Popup_07_10_2019 = "AB_TEST_SUBSCRIPTION_POPUP"
    const val Subscription_Popup_Launch_Counter_07_10_2019 = "AB_TEST_SUBSCRIPTION_POPUP_LAUNCHCOUNTER"

    /*
    Trigger for the initial search by boarding pass
     */
    const val TriggerSearchByPass = "TRIGGER_SEARCH_BOARDINGPASS_01"
}
