/*
 * Sends HTTP requests and returns the replies as raw bytes or JSON objects, and reports whether
 * the device has a usable network. urlConnect sends a POST when it is given a body and a GET
 * otherwise, and adds Basic authorization from AppConstants when a user is set. The caller passes
 * a NetInfo object that carries the remaining retry budget and the last response code; the
 * recursive retries inside urlConnect all share it. urlConnectJson wraps urlConnect and parses the
 * returned bytes as JSON.
 */
package com.pelvetor.intesishome.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

public class Net {

    private final static int MAX_RETRIES = 3;
    private static final String TAG = "com.lslib.utils.Net";


    /**
     * Builds the Basic credential by joining user and password with a colon and Base64-encoding
     * the result without line breaks, giving one header-safe token; the bytes come from the
     * platform default charset.
     */
    private static String encodeKeys(String userNameKey, String passwordKey) {
        return Base64.encodeToString((userNameKey + ":" + passwordKey).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Holds per-call state shared between a caller and urlConnect: responseCode stays -1 until a
     * status is read, and retries counts the extra attempts left, starting at MAX_RETRIES.
     */
    public static class NetInfo {
        public NetInfo() {
            retries = MAX_RETRIES;
        }

        public int responseCode = -1;
        public int retries;
    }

    /**
     * Returns the body for a 200, the bytes of "{}" for a 204, and null for any other status, a
     * spent retry budget or any exception. The caller's NetInfo is updated in place, so its
     * responseCode can still be checked after a null result.
     */
    public static byte[] urlConnect(Context context, String urlString, String urlParameters, NetInfo netInfo) {
        // Ends the recursion: once retries is below zero the method returns null without sending a
        // request.
        if (netInfo.retries < 0)
            return null;

        HttpURLConnection connection = null;

        // This sets a JVM-wide system property, so keep-alive is off for every later
        // HttpURLConnection in the process; the Connection: close header below does the same for
        // this request alone.
        System.setProperty("http.keepAlive", "false");

        final byte[] buffer = new byte[16384];
        final ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
        byte[] responses = null;

        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection(Proxy.NO_PROXY);

            connection.setRequestProperty("Connection", "close");
            //Set to throw an IOException if it can't connect within 5 seconds
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            if (AppConstants.apiUser != null)
                connection.setRequestProperty("Authorization", "Basic " + encodeKeys(AppConstants.apiUser, AppConstants.apiPassword));

            // A non-null parameter string means a POST with that string as the UTF-8 body; null
            // means a GET with form and JSON headers.
            if (urlParameters != null) {
                final byte[] postDataBytes = urlParameters.getBytes("UTF-8");

                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                Log.d(TAG, "HeadersReq" + connection.getRequestProperties());

                // getOutputStream opens the connection itself, so on the POST path the later
                // connect call has no further effect.
                OutputStream osPost = connection.getOutputStream();
                osPost.write(postDataBytes);
                osPost.close();
            } else {
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Accept", "application/json");
                Log.d(TAG, "HeadersReq: " + connection.getRequestProperties());
            }

            connection.connect();

            Log.d(TAG, "HeadersRes: " + connection.getHeaderFields());
            connection.getContentLength();
            Log.d(TAG, "responseCode: " + connection.getResponseCode());

            netInfo.responseCode = connection.getResponseCode();
            // No valid response code: retry until the attempts run out
            if (netInfo.responseCode == -1) {
                // Every recursive call gets the same NetInfo, so with MAX_RETRIES of 3 the
                // attempts run at retries 3, 2, 1 and 0; the fifth call sees -1 and returns null,
                // which caps the total at four requests.
                netInfo.retries--;
                return urlConnect(context, urlString, urlParameters, netInfo);
            }

            switch (netInfo.responseCode) {
                case HttpURLConnection.HTTP_OK:
                    DataInputStream dataInput = new DataInputStream(connection.getInputStream());
                    int bytesRead;
                    // Copies the body in 16 KB chunks until read stops returning a positive count
                    // at end of stream.
                    while ((bytesRead = dataInput.read(buffer, 0, 16384)) > 0) {
                        out.write(buffer, 0, bytesRead);
                    }
                    responses = out.toByteArray();
                    dataInput.close();
                    out.close();
                    break;
                case HttpURLConnection.HTTP_NO_CONTENT:
                    // A 204 reply becomes the two bytes "{}", so urlConnectJson yields an empty
                    // JSONObject instead of null.
                    responses = new byte[]{'{', '}'};
                    break;
                case 19:
                    // Server code for too many devices
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, context.getString(R.string.max_devices_exceeded_error), Toast.LENGTH_LONG).show());
                    break;
                default:
                    // For other statuses the error stream is read into the shared buffer only for
                    // logging, and responses stays null.
                    InputStream error = connection.getErrorStream();
                    while (error.read(buffer) > 0)
                        ;
                    error.close();
                    Log.d(TAG, "Error: " + new String(buffer));
            }


        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an I/O error, ends with a null result.
            e.printStackTrace();
            try {
                // connection may still be null here or may have no error stream; the empty inner
                // catch absorbs that so the method still returns.
                InputStream error = connection.getErrorStream();
                while (error.read(buffer) > 0)
                    ;
                error.close();
                Log.d(TAG, "Error: " + new String(buffer));
            } catch (Exception inne) {

            }
        }

        return responses;
    }

    /**
     * Returns the parsed object, or null when urlConnect returned null or the bytes are not valid
     * JSON. A null NetInfo is replaced with a fresh one holding the full retry budget, so in that
     * case the caller cannot see the response code.
     */
    public static JSONObject urlConnectJson(Context context, String urlString, String urlParameters, NetInfo netInfo) {

        if (netInfo == null)
            netInfo = new NetInfo();

        byte[] s = urlConnect(context, urlString, urlParameters, netInfo);
        JSONObject jsonObject = null;

        if (s != null) {
            try {
                Log.d(TAG, new String(s, "UTF-8"));
                jsonObject = new JSONObject(new String(s, "UTF-8"));
            } catch (Exception ex) {
                return null;
            }

            try {
                // The four-space pretty print is only for the debug log; if it fails, the result
                // is unaffected.
                Log.d(TAG, jsonObject.toString(4));
            } catch (Exception e) {

            }
        }

        return jsonObject;
    }

    /**
     * Returns true when the active network is connected and is neither the MMS nor the SUPL mobile
     * type; no active network gives false. A device whose Build.DEVICE is "vbox_x86" is always
     * reported online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return (netInfo != null &&
                netInfo.getType() != ConnectivityManager.TYPE_MOBILE_MMS
                        && netInfo.getType() != ConnectivityManager.TYPE_MOBILE_SUPL
                        && netInfo.isConnected()) || ("vbox_x86".equals(Build.DEVICE));
    }
}
