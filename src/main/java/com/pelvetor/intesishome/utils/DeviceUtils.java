package com.pelvetor.intesishome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Device.InvalidValueException;
import com.pelvetor.intesishome.model.objects.Device.UidNotPresentException;
import com.pelvetor.intesishome.model.objects.Error;
import com.pelvetor.intesishome.tcpserver.TCPServer;

import java.util.Locale;

public class DeviceUtils {

    //
    // CONSTANTS
    //

    private final static int TEMP_STEP = 10;

    /** Marks an invalid temperature value */
    public final static long TEMP_INVALID_DEFAULT = -32768;

    public final static String INVALID_TEMP_CELSIUS_STRING = "--.-ºC";
    public final static String INVALID_TEMP_FAHRENHEIT_STRING = "--ºF";
    public final static String INVALID_POWER_STRING = "--- W";

    public final static long TEMP_LOWER_LIMIT_DEFAULT = 160; // 16ºC
    public final static long TEMP_UPPER_LIMIT_DEFAULT = 300; // 30ºC

    private final static int FAHRENHEIT_CONVERSION_COMMON = 0;

    private final static int FAHRENHEIT_CONVERSION_FUJITSU = 1;

    //
    // STATIC METHODS
    //

    /**
     * Checks whether the device reports a WiFi signal.
     * @param context The application context.
     * @param device The device
     * @return Returns true if the RSSI status is greater than zero.
     */
    public static boolean deviceHasWifi(Context context, Device device) {

        boolean hasWifi = false;
        try {
            int status = device.getStatusRSSI();
            if (status > 0) {
                hasWifi = true;
            }
        } catch (UidNotPresentException | InvalidValueException e) {
        }
        return hasWifi;
    }

    /**
     * This function gets the backgornd resource for the device onoff view.
     * @param context The application context.
     * @param device The device
     * @return Returns the resource id of background.
     */
    public static int getDeviceBackgroundResource(Context context, Device device) {
        Boolean hasAlarm = false;
        Boolean isOn = false;
        try {
            hasAlarm = device.getStatusAlarm();
        } catch (UidNotPresentException e) {
            e.printStackTrace();
        } catch (InvalidValueException e) {
            e.printStackTrace();
        }
        try {
            isOn = device.getStatusPower();
        } catch (UidNotPresentException e) {
            e.printStackTrace();
        } catch (InvalidValueException e) {
            e.printStackTrace();
        }

        if(hasAlarm && getErrorIfAny(context, device) != null) {
            return R.drawable.widget_background_error;
        }
        if(isOn) {
            return R.drawable.widget_background_on;
        }
        return R.drawable.widget_background_off;
    }

    public static Error getErrorIfAny(Context context, Device device) {

        boolean hasAlarm = false;
        int errorCode = 0;

        try {
            hasAlarm = device.getStatusAlarm();
        } catch (UidNotPresentException e) {
            e.printStackTrace();
        } catch (InvalidValueException e) {
            e.printStackTrace();
        }

        if(hasAlarm) {
            try {
                errorCode = device.getStatusErrorCode();
            } catch (UidNotPresentException e) {
                e.printStackTrace();
            } catch (InvalidValueException e) {
                e.printStackTrace();
            }

            if(errorCode != 0) {
                try {
                    return DbUtils.getError(context, device.getFamilyId(), errorCode);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    public static AlertDialog.Builder getErrorDialog(Activity activity, Device device, Error error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alert.setTitle(error.getCodeString() + " - " + device.getName());
        alert.setMessage(error.getDescription());
        alert.setNeutralButton(R.string.close, null);
        if(error.getReset() != 0) {
            alert.setPositiveButton(R.string.reset_error, (dialogInterface, i) -> {
                TCPServer.getInstance().send(device.getId(), Api.UID.ERROR_RESET.getVal(), 1L);
            });
        }
        return alert;
    }

    /**
     * Formates an invalid temp according to the setpoint preferences set for the application.
     *
     * @param context The application context.
     * @return The formatted invalid temperature.
     */
    public static String formatInvalidTemp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean celsiusSetPoint = prefs.getBoolean("tempUnits", true);
        if(celsiusSetPoint) {
            return INVALID_TEMP_CELSIUS_STRING;
        } else {
            return INVALID_TEMP_FAHRENHEIT_STRING;
        }
    }

    /**
     * Formates the temperature according to the setpoint preferences set for the application.
     * @param context The application context.
     * @param value The temperature value in UI format.
     * @param conversion The conversion type for fahrenheit. @FAHRENHEIT_CONVERSION_COMMON or @FAHRENHEIT_CONVERSION_FUJITSU.
     * @return The temperature to be displayed on the screen in the temperature view.
     */
    public static String formatTemp(Context context, long value, long conversion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean celsiusSetPoint = prefs.getBoolean("tempUnits", true);
        if(value == TEMP_INVALID_DEFAULT) {
            return formatInvalidTemp(context);
        }
        if (celsiusSetPoint) {
            return String.format(Locale.US, "%.1fºC", (float) value / 10);
        }
        else {
            float celsius = (float) value / 10;
            float f = DeviceUtils.toFahrenheit(celsius);
            if(conversion == FAHRENHEIT_CONVERSION_FUJITSU) {
                f = DeviceUtils.toFahrenheitFujitsu(celsius);
            }

            return String.format(Locale.US,"%.0fºF", f);
        }
    }

    /**
     * Formates the temperature increment according to the setpoint preferences set for the application.
     * @param context The application context.
     * @param value The temperature value in UI format.
     * @return The temperature to be displayed on the screen in the temperature view.
     */
    public static String formatTempIncrement(Context context, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean celsiusSetPoint = prefs.getBoolean("tempUnits", true);
        if(value == TEMP_INVALID_DEFAULT) {
            return formatInvalidTemp(context);
        }
        if (celsiusSetPoint) {
            return String.format(Locale.US, "%.1fºC", (float) value / 10);
        }
        else {
            return String.format(Locale.US,"%.0fºF", toFahrenheitIncrement((float) value / 10));
        }
    }

    /**
     * Formates the power value with a W, kW or MW suffix.
     * @param value The power for watts.
     * @return The formatted power.
     */
    public static String formatPowerWatts(long value) {
        return formatNumber(value, 3, 3, new String[]{"W", "kW", "MW"}, Locale.US);
    }

    /**
     * Formates the energy value with a Wh, kWh or MWh suffix.
     * @param value The energy in watt hours.
     * @return The formatted energy.
     */
    public static String formatPowerWattsHour(long value) {
        return formatNumber(value, 3, 3, new String[]{"Wh", "kWh", "MWh"}, Locale.US);
    }

    private static String formatNumber (
            double number,
            int maxSignificantFigures,
            int exponentStepValue,
            String[] suffixes,
            Locale locale
    ) {

        // Corner case, which is zero.
        if (number < 0) number = 0.0;
        if (number == 0.0) return String.format(locale, "%d %s", 0, suffixes[0]);

        // Take the log and get the exponent step.
        int engExp = (int) Math.log10(number) / exponentStepValue;

        // Normalize the value.
        double value = number / (int) Math.pow(10.0, engExp * exponentStepValue);

        // Get the number of decimal positions.
        int numDec = maxSignificantFigures - (int) Math.log10(value) - 1;

        // Build the format string.
        String fmtString;
        if (numDec <= 0) {
            fmtString = String.format("%%.%df %%s", numDec);
        } else {
            fmtString = String.format("%%.%df %%s", numDec);
        }
        return String.format(locale, fmtString, value, suffixes[engExp]);
    }

    /**
     * Checks if the temperature can step down by 1 UI step.
     * @param temp The current temperature value in UI format.
     * @param min The minimum allowed temperature value in UI format.
     * @return Returns true if the current UI temperature can step down by 1 UI step.
     */
    public static boolean canStepDownTemp(long temp, long min) {
        return (temp - TEMP_STEP >= min);
    }

    /**
     * Checks if the temperature can step up by 1 UI step.
     * @param temp The current temperature value in UI format.
     * @param max The maximum allowed temperature value in UI format.
     * @return Returns true if the current UI temperature can step up by 1 UI step.
     */
    public static boolean canStepUpTemp(long temp, long max) {
        return (temp + TEMP_STEP <= max);
    }

    public static boolean checkBit(long input, int bit) {
        return (((input) & (1L << bit)) != 0);
    }

    public static long stepDownTemp(long temperature) {
        return (temperature - TEMP_STEP);
    }

    public static long stepUpTemp(long temperature) {
        return (temperature + TEMP_STEP);
    }

    private static float toFahrenheit(float celsius) {
        return (float) (32 + 1.8 * celsius);
    }

    private static float toFahrenheitFujitsu(float celsius) {
        return (28 + 2 * celsius);
    }

    private static float toFahrenheitIncrement(float celsius) {
        return (float) (1.8 * celsius);
    }
}
