/*
 * Reads and writes app settings in the private SharedPreferences file named by PREFS_NAME.
 * putString encrypts strings with AES256 and getString decrypts them, while ints and floats are
 * stored as plain values. Every write uses commit, so it finishes before the method returns and
 * reports success as a boolean. A key must be read with the getter that matches how it was
 * written, and the remove methods work for either kind.
 */
package com.pelvetor.intesishome.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    /**
     * Every method opens this same file, so all keys share one namespace.
     */
    public static final String PREFS_NAME = "ish2";

    public static final String KEY_LOCALE = "localezz";

    public static final String KEY_LOGOUT = "logout";

    public static final String KEY_USER = "user";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_HASH_PATTERNS = "hashPatterns";
    public static final String KEY_HASH_SCENES = "hashScenes";
    public static final String KEY_HASH_ERROR = "hashError";
    public static final String KEY_HASH_STATUS = "hashStatus";
    public static final String KEY_HASH_CONFIG = "hashConfig";
    public static final String KEY_TEMP_ACTIONS = "tempActions";
    public static final String KEY_MAX_SCENES = "maxScenes";
    public static final String KEY_MAX_PATTERNS = "maxPatterns";
    public static final String KEY_DEVICES_LIMIT = "devicesLimit";
    public static final String KEY_DEVICES_COUNT = "devicesCount";
    public static final String KEY_CAN_EDIT_DEVICE = "canEditDevice";
    public static final String KEY_CAN_EDIT_FACILITY = "canEditFacility";
    public static final String KEY_CAN_EDIT_USER = "canEditProfile";
    public static final String KEY_CALENDAR_INFORMATION = "calendarInformation";
    public static final String KEY_LAST_STORED_VERSION = "lastVersion";
    public static final String KEY_DELAY = "delay";
    public static final String KEY_CONFIG_FROM_CONTROL = "configFromControl";

    public static final String KEY_CELSIUS_UNITS = "tempUnits";


    /**
     * Returns true only when both user and password are found and decrypt to non-null values; one
     * saved without the other counts as not remembered.
     */
    public static boolean mustRemember(Context context) {

        final String u = getString(context, KEY_USER);
        final String p = getString(context, KEY_PASSWORD);

        return (u != null && p != null);
    }

    /**
     * Encrypts st and stores the ciphertext under key. Returns false if encryption throws or
     * commit fails, and in that case the earlier value stays in place.
     */
    public static boolean putString(Context c, String key, String st) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        boolean result = false;
        if (editor != null) {

            try {
                final AES256 aes256;
                byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0};

                // These cipher settings must match the ones in getString exactly, or stored
                // strings will no longer decrypt.
                aes256 = new AES256(AES256.CipherAlgorithm.AES_CBC_PKCS5Padding, "12345678901234567890123456789012", iv);


                editor.putString(key, aes256.encryptString(st));

                result = editor.commit();
            }

            catch (Exception e){
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Removing a key that is not there still commits.
     */
    public static boolean removeString(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        boolean result = false;
        if (editor != null) {
            editor.remove(key);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Clears the five hash keys in five separate commits, so a failure on one does not stop the
     * others.
     */
    public static void removeHashes(Context c) {
        removeString(c, Preferences.KEY_HASH_PATTERNS);
        removeString(c, Preferences.KEY_HASH_SCENES);
        removeString(c, Preferences.KEY_HASH_ERROR);
        removeString(c, Preferences.KEY_HASH_STATUS);
        removeString(c, Preferences.KEY_HASH_CONFIG);
    }

    public static String getString(Context c, String key) {
        return getString(c, key, null);
    }

    /**
     * Returns the decrypted stored value, or defValue when nothing is stored or decryption fails.
     */
    public static String getString(Context c, String key, String defValue) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String s = defValue;

        try {
            final AES256 aes256;
            byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0};

            aes256 = new AES256(AES256.CipherAlgorithm.AES_CBC_PKCS5Padding, "12345678901234567890123456789012", iv);

            // When the key is absent, this returns defValue itself, which is then also passed
            // through decryptString.
            String raw = settings.getString(key, defValue);

            if (raw != null) {
                String decrypted = aes256.decryptString(raw);
                // A null from decryption keeps s at its default instead of returning null.
                if (decrypted != null) {
                    s = decrypted;
                }
            }
        }
        catch (Exception e){
            settings.edit().clear();
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Works the same as removeString because SharedPreferences remove ignores the value type, so
     * either method can remove any key.
     */
    public static boolean removeFloat(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        boolean result = false;
        if (editor != null) {
            editor.remove(key);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Stored unencrypted, unlike values written with putString.
     */
    public static boolean putFloat(Context c, String key, float value) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        boolean result = false;
        if (editor != null) {
            editor.putFloat(key, value);

            result = editor.commit();
        }

        return result;
    }

    public static boolean putInt(Context c, String key, int value) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        boolean result = false;
        if (editor != null) {
            editor.putInt(key, value);

            result = editor.commit();
        }
        return result;
    }

    /**
     * Reads the plain float; if the key holds another type, such as an encrypted string,
     * SharedPreferences throws ClassCastException.
     */
    public static float getFloat(Context c, String key, float defValue) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getFloat(key, defValue);
    }

    /**
     * Reads the plain int and has the same type rule as getFloat.
     */
    public static int getInt(Context c, String key, int defValue) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getInt(key, defValue);
    }
}
