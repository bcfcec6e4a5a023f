/*
 * Converts between dp and pixels using the screen density relative to 160 dpi, formats bytes as
 * uppercase hex, and widens signed Java integers to their unsigned value in a larger type.
 */
package com.pelvetor.intesishome.utils;

import android.content.Context;

public class Convert {

    public static float dpToPixel(float dp, Context context) {
        // At 320 dpi the factor is 2, so 10 dp gives 20 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static float pixelsToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static String bytesToHexStr(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        final String HEXES = "0123456789ABCDEF";
        for(byte b : bytes) {
            result.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return result.toString();
    }

    public static short toUnsignedByte (byte value){
        // Masking keeps only the low eight bits, so byte -1 becomes 255.
        return (short)(value & 0xFF);
    }

    public static int toUnsignedShort (short value){
        return (value & 0x0FFFF );
    }

    public static long toUnsignedInt ( int value){
        return (value & 0x0FFFFFFFFL );
    }


}
