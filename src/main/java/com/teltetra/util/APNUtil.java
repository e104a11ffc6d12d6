package com.teltetra.util;

/**
 * Declares no fields or methods.
 */
public class APNUtil {

}
