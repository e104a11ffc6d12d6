/*
 * Declares an empty utility class with no fields or methods.
 */
package com.teltetra.util;

public class APNUtil {

}
