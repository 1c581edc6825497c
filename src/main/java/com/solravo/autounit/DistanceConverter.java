/*
 * Converts distances from metres by dividing by each unit's length in metres.
 */
package com.solravo.autounit;

/**
 * 功能：距离单位换算
 */
public class DistanceConverter {

    public enum DistanceUnit {
        METRE(1.0),
        FOOT(0.3048),
        /**
         * Exactly 1200/3937 m, about 0.3048006 m.
         */
        US_SURVEY_FOOT(1200.0 / 3937.0);

        /** 一个单位的米数 */
        public final double metres;

        DistanceUnit(double metres) {
            this.metres = metres;
        }
    }

    public static double convertFromMetre(DistanceUnit unit, double value) {
        // E.g. 3.048 m in FOOT gives 3.048 / 0.3048 = 10.
        return value / unit.metres;
    }
}
