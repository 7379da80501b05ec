/*
 * Compares two floats as equal when they differ by at most EPSILON.
 */
package com.belnonor.lightadapter;

public class FloatUtil {

    private static final float EPSILON = 0.00000001F;

    public static boolean compareFloats(float f1, float f2) {
        return Math.abs(f1 - f2) <= EPSILON;
    }
}
