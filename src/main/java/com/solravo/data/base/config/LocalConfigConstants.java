/*
 * String markers stored as LocalConfig values to mean on and off.
 */
package com.solravo.data.base.config;

public class LocalConfigConstants {
    public static final String STRING_YES = "YES";
    public static final String STRING_NO = "NO";
}
