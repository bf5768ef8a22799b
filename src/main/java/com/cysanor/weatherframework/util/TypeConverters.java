/*
 * Declares a class with no fields or methods.
 */
package com.cysanor.weatherframework.util;

public class TypeConverters {
}
