/*
 * Static product id lists shared process-wide: normal and monthly.
 */
package com.games.gp.sdks.pay;

public class PaymentConfig {
    public static String[] mAllNormalProducts;
    public static String[] mAllMonthProducts;
}
