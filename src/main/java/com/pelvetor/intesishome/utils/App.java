package com.pelvetor.intesishome.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.Locale;

public class App {

    //
    // CONSTANTS
    //

    private static double sTabletSize = 8.5;
    private static final String HEX = "0123456789ABCDEF";

    //
    // PUBLIC METHODS
    //

    /**
     * Returns the formatted date and time.
     *
     * @return Returns the formatted date and time.
     */
    public static String getDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        return String.format(Locale.ENGLISH,"%d-%d-%d %d:%d:%d", year, month, day, hour, minutes, seconds);
    }

    /**
     * Gets the device application version.
     *
     * @param context The context to use.
     * @return The application version.
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }

        return info.versionName;
    }

    /**
     * Gets the devices OS version.
     *
     * @return The devices OS version.
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gets the device's SDK version.
     *
     * @return The device's SDK version.
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Gets the device's MAC address.
     *
     * @param context The context to use.
     * @return The device's MAC address.
     */
    public static String getDeviceMAC(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    }

    /**
     * Set the tablet UI inches size.
     *
     * @param size The size in inches.
     */
    public static void setTabletSize(double size) {
        sTabletSize = size;
    }

    public static double getTabletSize(){
        return sTabletSize;
    }

    /**
     * Takes the screen length size as reference to decide
     * if the big tablet interface should be displayed.
     * @param context The application context.
     * @param screenLengthInInches The minimum screen length for the tablet interface.
     * @return Returns true if the interface should be for tablet.
     */
    public static boolean isTabletInterface(Context context, double screenLengthInInches) {
        return getDeviceScreenInInches(context) >= screenLengthInInches;
    }

    /**
     * Takes the screen length size as reference to decide
     * if the big tablet interface should be displayed.
     * @param context The application context.
     * @return Returns true if the interface should be for tablet.
     */
    public static boolean isTabletInterface(Context context) {
        return isTabletInterface(context, sTabletSize);
    }

    /**
     * Calulates the screen size of in inches.
     * @param context The application context.
     * @return Returns the screen size in inches.
     */
    public static double getDeviceScreenInInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * Makes the device vibrate.
     *
     * @param millis The time of the vibration in millis.
     */
    public static void vibrate(Context context, long millis) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millis);
    }

    /**
     * Makes the device vibrate by default.
     */
    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(90);
    }

    /**
     * Sets the application language.
     *
     * @param context The application context.
     * @param language The language to set.
     */
    public static void setLanguage(Context context, String language) {
        Locale newLocale = new Locale(language);
        Locale.setDefault(newLocale);
        Configuration config = context.getResources().getConfiguration();
        if(!config.locale.equals(newLocale)) {
            config.locale = newLocale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    public static int randomInRange(int min, int max) {
        int aMin = Math.min(min, max);
        int aMax = Math.max(min, max);
        return aMin + (int) (Math.random() * ((aMax - aMin) + 1));
    }

    //
    // PROTECTED METHODS
    //

    protected static byte[] fromHex(String hexString) {
        byte[] binary = new byte[hexString.length() / 2];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return binary;
    }

    protected static String toHex(byte[] raw) {
        if (raw == null) {
            return "";
        }
        final StringBuffer hex = new StringBuffer(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            hex.append(HEX.charAt((raw[i] & 0xF0) >> 4)).append(HEX.charAt((raw[i] & 0x0F)));
        }
        return hex.toString();
    }


    public static boolean convertIntToBoolean(int bool) {
        return (bool != 0);
    }


}
