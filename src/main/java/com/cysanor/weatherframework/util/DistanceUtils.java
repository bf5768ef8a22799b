/*
 * Converts lengths between metres and feet and between miles and kilometres by multiplying by
 * fixed factors.
 */
package com.cysanor.weatherframework.util;

public class DistanceUtils {

    public static double metersToFeet(double meters) {
        return meters * 3.2808399;
    }

    public static double feetToMeters(double feet) {
        // For example, 10 feet gives 3.048 metres.
        return feet * 0.3048;
    }

    public static double milesToKilometers(double miles) { return miles * 1.609344; }

    public static double kilometersToMiles(double kilometers) { return kilometers * 0.62137119223; }
}
