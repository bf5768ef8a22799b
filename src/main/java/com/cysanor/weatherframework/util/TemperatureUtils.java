package com.cysanor.weatherframework.util;

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/**
 * Determine heat index {@link com.cysanor.weatherframework.models.CurrentCondition#heatIndex}
 * and feels-like temperature {@link com.cysanor.weatherframework.models.CurrentCondition#feelsLike}
 */
public class TemperatureUtils {
    /**
     * The array holds magnitudes only, in the term order used by getHeatIndex, index 0 to 8. The
     * signs are written in the formula, so reordering either side changes the result.
     */
    private static final double[] heatIndexCoefficients = {
            42.379,
             2.04901523,
            10.14333127,
             0.22475541,
             0.00683783,
             0.05481717,
             0.00122874,
             0.00085282,
             0.00000199
    };

    /**
     * 100 C gives 212 F, and convertFahrenheitToCelsius undoes this exactly.
     */
    public static double convertCelsiusToFahrenheit(double celsius) {
        return (celsius * 1.8) + 32.0;
    }

    public static double convertFahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32.0) / 1.8;
    }

    /**
     * Determine heat index, in Fahrenheit
     * If in Celsius, convert to Fahrenheit
     * @param temp Temperature, in Fahrenheit
     * @param humidity Relative humidity, as a percentage - {@link com.cysanor.weatherframework.models.CurrentCondition#humidityPercentage}
     * @return the heat index
     */
    public static double getHeatIndex(double temp, double humidity) {
        // Simple formula, averaged with the temperature
        double HI = (0.5 * (temp + 61.0 + ((temp - 68.0) * 1.2) + (humidity * 0.094)) + temp) / 2.0;
        // Regression only when the simple result is 80 or above
        if (HI >= 80.0) {
            // For temp 90 and humidity 50, the simple estimate is (0.5 * (90 + 61 + 26.4 + 4.7) +
            // 90) / 2 = 90.525. That reaches 80, so this regression replaces it. For temp 70 and
            // humidity 50, the estimate is 69.525 and is returned unchanged.
            HI = -heatIndexCoefficients[0]
                    + heatIndexCoefficients[1] * temp
                    + heatIndexCoefficients[2] * humidity
                    - heatIndexCoefficients[3] * temp * humidity
                    - heatIndexCoefficients[4] * pow(temp, 2)
                    - heatIndexCoefficients[5] * pow(humidity, 2)
                    + heatIndexCoefficients[6] * pow(temp, 2) * humidity
                    + heatIndexCoefficients[7] * temp * pow(humidity, 2)
                    - heatIndexCoefficients[8] * pow(temp, 2) * pow(humidity, 2);
            //adjustments to equation
            if (temp > 80.0 && temp < 112.0 && humidity < 13.0) {
                //Subtract
                double factor = ((13.0 - humidity) / 4.0) * sqrt((17.0 - abs(temp - 95.0)) / 17.0);
                HI -= factor;
            } else if (temp >= 80.0 && temp <= 87.0 && humidity > 85.0) {
                double factor;
                factor = ((humidity - 85.0) / 10.0) * ((87.0 - temp) / 5.0);
                HI -= factor;
            }
        }
        return HI;
    }

    /**
     * Calculates wind chill based on temperature and wind speed.
     * @param temp Temperature
     * @param wind Wind speed
     * @return the wind chill temperature
     */
    public static double getWindChill(double temp, double wind){
        // The wind term enters as wind^0.16. With temp 0 and wind 10, that is about 1.445, giving
        // about -3.3.
        return 13.12 + 0.6215 * temp - 11.37 * pow(wind, 0.16) + 0.3965 * temp * pow(wind, 0.16);
    }

    /**
     * @param temp Temp in Celsius
     * @param relativeHumidity Relative humidity from 0-100
     * @param wind Wind speed
     * @return the apparent temperature
     */
    public static double getApparentTemperature(double temp, double relativeHumidity, double wind){
        // relativeHumidity is divided by 100, so pass 0 to 100 rather than a fraction. Each unit
        // of wind lowers the result by 0.70.
        double vapourPressure = (relativeHumidity/100)*6.105*pow(Math.E,17.27*temp/(237.7+temp));
        return temp + 0.348*vapourPressure - 0.70*wind - 4.25;
    }
}
