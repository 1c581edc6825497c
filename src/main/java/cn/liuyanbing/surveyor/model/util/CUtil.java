/*
 * Tests two doubles for equality within an absolute tolerance of 1e-9; NaN never compares equal.
 */
package cn.liuyanbing.surveyor.model.util;

/**
 * 功能：数值比较
 */
public class CUtil {
    private static final double EPS = 1e-9;

    public static boolean isEqual(double a, double b) {
        return Math.abs(a - b) < EPS;
    }
}
