/*
 * Sends logins and commands to a remote JSON-over-HTTP service and stores each reply's sections
 * through DbUtils. A foreground login shows a progress dialog, a silent login reruns in the
 * background, and the user named "demo" is answered from a bundled asset without any network call.
 * The static fields sUser, sPassword and sIsDemo are written by the login paths and read later:
 * the URL helpers pick the demo or live endpoint from sIsDemo, and SceneTask and PatternTask put
 * the stored credentials into every request body. A login therefore has to finish before either
 * task is run.
 */
package com.pelvetor.intesishome.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.BaseActivity;
import com.pelvetor.intesishome.activities.LoginInterface;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.Net;
import com.pelvetor.intesishome.utils.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    private static final String TAG = "API";

    /**
     * Live endpoints built on AppConstants; the control URL serves both logins and the single-item
     * "get" commands that the tasks send.
     */
    private static final String URL_CONTROL = AppConstants.apiEndpoint + "/get/control";
    private static final String URL_SCENES  = AppConstants.apiEndpoint + "/scenes";
    private static final String URL_PATTERNS  = AppConstants.apiEndpoint + "/patterns";

    /**
     * Demo counterparts of the three live URLs; getUrl, getScenesUrl and getPatternsUrl choose
     * between the two sets using sIsDemo.
     */
    private static final String URL_DEMO_CONTROL = AppConstants.apiDemoEndpoint + "/v1/demo/config";
    private static final String URL_DEMO_SCENES  = AppConstants.apiDemoEndpoint + "/scenes";
    private static final String URL_DEMO_PATTERNS  = AppConstants.apiDemoEndpoint + "/patterns";
    public static final String ISH_API_OS = "android";
    public static final String ISH_API_VERSION = AppConstants.apiVersion;

    /**
     * Written in onPostExecute of both logins before the reply is checked, so they hold the last
     * attempted values even when that login fails; the two tasks read them for every request.
     */
    public static String sUser = null;
    public static String sPassword = null;
    /**
     * Set by parseApiResponse on every parsed reply and by the foreground login before it
     * connects; it selects the URLs, and while it is true getLoginPostData returns null.
     */
    private static boolean sIsDemo = false;
    /**
     * Guards the background login: set before its task starts and cleared when the task ends, so a
     * second call made in between returns without doing anything.
     */
    private static boolean sIsTryingToLogin = false;

    /**
     * Maps names to the numeric identifiers returned by getVal; the constants are not declared in
     * numeric order, so ordinal() does not give the same value as getVal().
     */
    public enum UID {
        ON_OFF(1),
        USER_MODE(2),
        FAN_SPEED(4),
        VANE_UD(5),
        VANE_LR(6),
        VANE_PULSE_UD(7),
        VANE_PULSE_LR(8),
        SETPOINT_TEMP(9),
        AMBIENT_TEMP(10),
        ALARM_STATUS(14),
        ERROR_CODE(15),
        QUIET_MODE(34),
        CONFIG_SETPOINT_LOWER_LIMIT(35),
        CONFIG_SETPOINT_UPPER_LIMIT(36),
        OUTDOOR_TEMP(37),
        CLIMA_WORKING_MODE(42),
        TANK_WORKING_MODE(44),
        TANK_WATER_TEMPERATURE(45),
        SOLAR_STATUS(46),
        THERMOSHIFT_HEAT_ECO(48),
        THERMOSHIFT_HEAT_POWERFUL(50),
        THERMOSHIFT_COOL_ECO(49),
        THERMOSHIFT_COOL_POWERFUL(51),
        THERMOSHIFT_TANK_ECO(52),
        THERMOSHIFT_TANK_POWERFUL(53),
        ERROR_RESET(54),
        OPERATING_MODE(58),
        ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810(60),
        CONFIG_MODE_MAP(61),
        RUNTIME_MODE_RESTRICTIONS(62),
        CONFIG_HORIZONTAL_VANES(63),
        CONFIG_VERTICAL_VANES(64),
        CONFIG_QUIET(65),
        CONFIG_CONFIRM_OFF(66),
        CONFIG_FAN_MAP(67),
        INSTANT_POWER_CONSUMPTION(68),
        ACCUMULATED_POWER_CONSUMPTION(69),
        WEEKLY_POWER_CONSUMPTION(70),
        CONFIG_OPERATING_MODE(75),
        CONFIG_VANES_PULSE(77),
        AQUAREA_HEAT_CONSUMPTION(82),
        AQUAREA_COOL_CONSUMPTION(81),
        AQUAREA_TANK_CONSUMPTION(80),
        FAHRENHEIT_TYPE(137),
        EXTREMES_PROTECTION_STATUS(140),
        EXTREMES_PROTECTION(148),
        BINARY_INPUT(149),
        CONFIG_BINARY_INPUT(153),
        UID_BINARY_INPUT_ON_OFF(168),
        UID_BINARY_INPUT_OCCUPANCY(169),
        UID_BINARY_INPUT_WINDOW(170),
        UID_BINARY_INPUT_SLEEP_MODE(191),
        EXTRA_FEATURES_CHAR_MAP(197),
        ZONING_ZONE_C_STATUS(200),
        ZONING_ZONE_1_STATUS(201),
        ZONING_ZONE_2_STATUS(202),
        ZONING_ZONE_3_STATUS(203),
        ZONING_ZONE_4_STATUS(204),
        ZONING_ZONE_5_STATUS(206),
        ZONING_ZONE_6_STATUS(207),
        ZONING_ZONE_7_STATUS(208),
        ZONING_ZONE_8_STATUS(209),
        RSSI(60002);

        private int mVal;

        private UID(int val) {
            this.mVal = val;
        }

        public int getVal() {
            return mVal;
        }
    }

    public static boolean isDemo() {
        return sIsDemo;
    }

    /**
     * Public because callers outside this class and both tasks' "get" variants need the control
     * URL of the current mode.
     */
    public static String getUrl() {
        if (isDemo()) {
            return URL_DEMO_CONTROL;
        }
        return URL_CONTROL;
    }

    private static String getScenesUrl() {
        if (isDemo()) {
            return URL_DEMO_SCENES;
        }
        return URL_SCENES;
    }

    private static String getPatternsUrl() {
        if (isDemo()) {
            return URL_DEMO_PATTERNS;
        }
        return URL_PATTERNS;
    }

    /**
     * Builds a form-encoded body in the fixed order username, password, os, version, hash, cmd;
     * URLEncodedUtils percent-encodes each value as UTF-8, so the cmd JSON text such as
     * {"config":{"hash":"0"}} travels as one escaped field.
     */
    private static String getPostParameters(String user, String password, JSONObject cmdJson) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", user));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("os", ISH_API_OS));
        nameValuePairs.add(new BasicNameValuePair("version", ISH_API_VERSION));
        nameValuePairs.add(new BasicNameValuePair("hash", "xxx"));
        nameValuePairs.add(new BasicNameValuePair("cmd", cmdJson.toString()));
        return URLEncodedUtils.format(nameValuePairs, "UTF-8");
    }

    /**
     * Sets sIsDemo before anything else, even for a rejected reply, and returns false when the
     * reply has an errorCode or when any DbUtils call throws. Sections are stored in the order
     * config, status, error, scenes, patterns, so a failure midway leaves the earlier sections
     * already stored. A reply with none of these keys, such as {}, still returns true.
     */
    private static boolean parseApiResponse(Activity activity, JSONObject json, boolean doDemo, boolean rememberInfo) {
        try {
            sIsDemo = doDemo;
            if (json.has("errorCode")) {
                return false;
            }
            JSONObject config = json.optJSONObject("config");
            JSONObject permissions = json.optJSONObject("permissions");
            // Config is stored only when the permissions object is present too, because
            // parseConfig takes both.
            if (config != null  && permissions != null) {
                DbUtils.parseConfig(activity, config, doDemo, permissions);
            }
            JSONObject status = json.optJSONObject("status");
            if (status != null) {
                DbUtils.parseStatus(activity, status);
            }
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                DbUtils.parseError(activity, error);
            }
            JSONObject scenes = json.optJSONObject("scenes");
            if (scenes != null) {
                DbUtils.parseScenes(activity, scenes);
            }
            JSONObject patterns = json.optJSONObject("patterns");
            if (patterns != null) {
                DbUtils.parsePatterns(activity, patterns);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Logs in showing a progress dialog; the demo user is served from the bundled asset.
     */
    public static void login(final LoginInterface loginInterface, final Context context, final String user, final String password, final boolean rememberInfo) {
        // isDemoUser calls equals on user, so a null user throws here before any dialog is shown.
        if (isDemoUser(user)) {
            doDemoLogin(loginInterface);
        } else {
            new AsyncTask<Object, Integer, JSONObject>() {
                private ProgressDialog mProgressDialog;

                // Runs on the UI thread before the request starts; the dialog is indeterminate and
                // has an empty title.
                protected void onPreExecute() {
                    super.onPreExecute();
                    mProgressDialog = ProgressDialog.show(loginInterface.getActivity(), "", context.getResources().getString(R.string.loading), true);
                }

                @Override
                protected JSONObject doInBackground(Object... obj) {
                    // Any exception is logged and turned into null, which onPostExecute reports as
                    // "cannot connect to server".
                    try {
                        Net.NetInfo netInfo = new Net.NetInfo();
                        // In this branch the user is never "demo", so this always sets false; that
                        // selects the live URL and lets getLoginPostData build a body instead of
                        // returning null.
                        sIsDemo = isDemoUser(user);
                        return Net.urlConnectJson(context, getUrl(), getLoginPostData(context, user, password), netInfo);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject responseJson) {
                    // Cancelled first so the dialog is gone on every outcome, including a null
                    // reply.
                    mProgressDialog.cancel();
                    Api.sUser = user;
                    Api.sPassword = password;
                    if (responseJson != null) {
                        // A reply counts as valid when parseApiResponse finds no errorCode and
                        // every section parses.
                        boolean isValidLogin = parseApiResponse(loginInterface.getActivity(), responseJson, isDemoUser(user), rememberInfo);
                        if (isValidLogin) {
                            // When the box is unchecked, credentials saved by an earlier login are
                            // removed, so only the latest choice persists.
                            if (rememberInfo) {
                                Preferences.putString(context, "user", user);
                                Preferences.putString(context, "password", password);
                            } else {
                                Preferences.removeString(context, "user");
                                Preferences.removeString(context, "password");
                            }
                            loginInterface.launchMainActivity();
                            Api.sUser = user;
                            Api.sPassword = password;

                        } else {
                            // Only the WRONG_USERNAME_PASSWORD message gets the localized text;
                            // any other message, or a reply without one, shows the generic text.
                            if (responseJson.has("errorMessage")) {
                                String errorMessage = responseJson.optString("errorMessage", "UNKNOWN ERROR");
                                if ("WRONG_USERNAME_PASSWORD".equals(errorMessage)) {
                                    showAlertDialog(context, context.getResources().getString(R.string.wrong_username));
                                } else {
                                    showAlertDialog(context, "UNKNOWN ERROR");
                                }
                            } else {
                                showAlertDialog(context, "UNKNOWN ERROR");
                            }
                        }
                    } else {
                        showAlertDialog(context, context.getResources().getString(R.string.cannot_connect_to_server));
                    }
                }
            }.execute(user, password);
        }
    }

    /**
     * Sends one {"hash": value} object per section, taken from preferences and defaulting to "0"
     * when none is stored. With nothing stored the cmd is
     * {"config":{"hash":"0"},"status":{"hash":"0"},"error":{"hash":"0"},"scenes":{"hash":"0"},"patterns":{"hash":"0"},"permissions":{"hash":"0"}}.
     * Returns null in demo mode, and a single space if any Throwable occurs, instead of
     * propagating it.
     */
    public static String getLoginPostData(Context context, String user, String password)  throws Exception {
        if (sIsDemo) return null;

        JSONObject cmdJson;
        try {
            cmdJson = new JSONObject();
            JSONObject configHash = new JSONObject();
            configHash.put("hash", Preferences.getString(context, "hashConfig", "0"));
            JSONObject statusHash = new JSONObject();
            statusHash.put("hash", Preferences.getString(context, "hashStatus", "0"));
            JSONObject errorHash = new JSONObject();
            errorHash.put("hash", Preferences.getString(context, "hashError", "0"));
            JSONObject scenesHash = new JSONObject();
            scenesHash.put("hash", Preferences.getString(context, "hashScenes", "0"));
            JSONObject patternsHash = new JSONObject();
            patternsHash.put("hash", Preferences.getString(context, "hashPatterns", "0"));
            // always return all info
            JSONObject permissionsHash = new JSONObject();
            permissionsHash.put("hash", "0");
            cmdJson.put("config", configHash);
            cmdJson.put("status", statusHash);
            cmdJson.put("error", errorHash);
            cmdJson.put("scenes", scenesHash);
            cmdJson.put("patterns", patternsHash);
            cmdJson.put("permissions", permissionsHash);
            return getPostParameters(user, password, cmdJson);
        } catch (Throwable t) {
            return " ";
        }
    }

    public static boolean isTryingToLogin() {
        return sIsTryingToLogin;
    }

    /**
     * Exact, case-sensitive match, so "Demo" goes through the network path.
     */
    private static boolean isDemoUser(String user) {
        return user.equals("demo");
    }

    /**
     * Silent re-login in the background; on an invalid reply the activity goes back to login.
     */
    public static void login(final BaseActivity baseActivity, final String user, final String password, final boolean rememberInfo) {
        // A call dropped here also drops its credentials; sUser and sPassword keep the values of
        // the request already in flight.
        if (sIsTryingToLogin) {
            return;
        }
        sIsTryingToLogin = true;
        new AsyncTask<Object, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... obj) {
                // Unlike the foreground login, sIsDemo is not reset here, so the URL and the body
                // (null in demo mode) follow the mode left by the previous login.
                try {
                    Net.NetInfo netInfo = new Net.NetInfo();
                    return Net.urlConnectJson(baseActivity.getApplicationContext(), getUrl(), getLoginPostData(baseActivity.getApplicationContext(), user, password), netInfo);
                } catch (Exception e) {
                    // A failed request yields null, which skips parsing and navigation; the guard
                    // flag is still cleared afterwards.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject responseJson) {
                Api.sUser = user;
                Api.sPassword = password;
                if (responseJson != null) {
                    // Null-checks user before isDemoUser because this entry point does not rule
                    // out a null user the way the foreground login does.
                    boolean isValidLogin = parseApiResponse(baseActivity, responseJson, user != null && isDemoUser(user), rememberInfo);
                    // An invalid reply sends the activity back to login; a null reply, meaning a
                    // network failure, leaves the user where they are.
                    if (isValidLogin) {
                        if (rememberInfo) {
                            Preferences.putString(baseActivity, "user", user);
                            Preferences.putString(baseActivity, "password", password);
                        } else {
                            Preferences.removeString(baseActivity, "user");
                            Preferences.removeString(baseActivity, "password");
                        }
                        Api.sUser = user;
                        Api.sPassword = password;
                    } else {

                        // check if is a valid json
                        // if false go to login activity
                        baseActivity.goToLogin(false);
                    }
                }
                // Cleared outside the null check so a failed request does not block later
                // re-logins.
                sIsTryingToLogin = false;
            }
        }.execute(user, password);
    }

    /**
     * Runs synchronously on the caller's thread. Passing doDemo true makes parseApiResponse set
     * sIsDemo, so later URL helpers and tasks use the demo endpoints. A JSONException or an
     * invalid reply does nothing, with no dialog shown.
     */
    private static void doDemoLogin(LoginInterface loginInterface) {
        try {
            JSONObject json = new JSONObject(loadJSONFromAsset(loginInterface.getActivity()));
            boolean isValidLogin = parseApiResponse(loginInterface.getActivity(), json, true, false);
            if (isValidLogin) {
                // Remove (if any) old user saved
                Preferences.removeString(loginInterface.getActivity(), "user");
                Preferences.removeString(loginInterface.getActivity(), "password");
                loginInterface.launchMainActivity();
                Api.sUser = "demo";
                Api.sPassword = "demo";

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from available() and reads once, then decodes the bytes as UTF-8; an
     * IOException returns null.
     */
    private static String loadJSONFromAsset(Activity activity) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open("demo-info.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * The neutral button has a null listener, so pressing it just dismisses the dialog; the
     * context must be one that can host a window, such as an Activity.
     */
    private static void showAlertDialog(Context context, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.close), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }


    //
    // BELOW USED JUST WHEN USER IS LOGED IN
    //

    private static String constructCmdCommand(String command, String idDevice, String fieldName, String value) {
        // Produces {command:{"id":idDevice, fieldName:value}} with every value as a string; for
        // example ("patterns","5","small","1") gives {"patterns":{"id":"5","small":"1"}}. A
        // JSONException is only printed, and whatever was built so far is returned.
        JSONObject cmdJson = new JSONObject();
        JSONObject args = new JSONObject();
        try {
            args.put("id", idDevice);
            args.put(fieldName, value);
            cmdJson.put(command, args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmdJson.toString();
    }

    /**
     * Produces {command:{"id":idDevice}}; for example ("scenes","3") gives {"scenes":{"id":"3"}}.
     */
    private static String constructCmdCommand(String command, String idDevice) {
        JSONObject cmdJson = new JSONObject();
        JSONObject args = new JSONObject();
        try {
            args.put("id", idDevice);
            cmdJson.put(command, args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmdJson.toString();
    }

    /**
     * Same as the id form without an id; ("patterns","order","1") gives
     * {"patterns":{"order":"1"}}.
     */
    private static String constructCmdCommand(String command, String fieldName, String value) {
        JSONObject cmdJson = new JSONObject();
        JSONObject args = new JSONObject();
        try {
            args.put(fieldName, value);
            cmdJson.put(command, args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmdJson.toString();
    }

    /**
     * Each instance sends one request to the scenes endpoint plus the method suffix, or to the
     * control URL for a "get" by id, using the credentials left by the last login.
     */
    public static class SceneTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private String mMethod;
        private String mNewScene;
        private String mSceneId;
        private Scene mScene;
        public static final String METHOD_ADD = "/add";
        public static final String METHOD_DEL = "/del";
        public static final String METHOD_GET = "/get";
        public static final String METHOD_ENT = "/enableTimer";
        public static final String METHOD_EXE = "/exe";

        /**
         * @param scene must be null in case of "/add"
         * @param sceneId must be null in case of "/add"
         */
        public SceneTask(Context context, String method, Scene scene, String sceneId, String newScene) {
            // The constructor only stores its arguments; which of scene, sceneId and newScene are
            // set decides the request body built in doInBackground.
            mContext = context;
            mScene = scene;
            mMethod = method;
            mSceneId = sceneId;
            mNewScene = newScene;
        }

        /**
         * "/exe" shows a toast with the scene name, which needs mScene to be non-null; any
         * exception here is swallowed. In demo mode "/add" and "/del" are cancelled before the
         * background work begins, so no request is sent for them.
         */
        protected void onPreExecute() {
            try {
                if (METHOD_EXE.equals(mMethod)) {
                    Toast.makeText(mContext, String.format("%s %s...", mContext.getString(R.string.executing_scene), mScene.getName()), Toast.LENGTH_SHORT).show();
                } else if (sIsDemo) {
                    if (METHOD_ADD.equals(mMethod) || METHOD_DEL.equals(mMethod)) {
                        cancel(true);
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Default target; only the "get" with a sceneId and no Scene object switches to the
            // control URL below.
            String urlToConnect = getScenesUrl() + mMethod;

            Net.NetInfo netInfo = new Net.NetInfo();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username", Api.sUser));
            nameValuePairs.add(new BasicNameValuePair("password", Api.sPassword));
            nameValuePairs.add(new BasicNameValuePair("os", ISH_API_OS));
            nameValuePairs.add(new BasicNameValuePair("version", ISH_API_VERSION));
            // A Scene object takes precedence over sceneId; its enabled value maps 0 to "0" and
            // any other number to "1", so 2 is sent as "1".
            if (mScene != null) {
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(mScene.getId())));
                nameValuePairs.add(new BasicNameValuePair("enabled", mScene.getEnabled() == 0 ? "0" : "1"));
            } else if (mSceneId != null){
                if (METHOD_GET.equals(mMethod)) {
                    // The "get" by id goes through the control command instead of the scenes path,
                    // as cmd {"scenes":{"id":sceneId}}.
                    nameValuePairs.add(new BasicNameValuePair("cmd", constructCmdCommand("scenes", mSceneId)));
                    urlToConnect = getUrl();
                } else {
                    nameValuePairs.add(new BasicNameValuePair("id", mSceneId));
                }
            }

            // The new scene text is added as given, with no checks.
            if (mNewScene != null) {
                nameValuePairs.add(new BasicNameValuePair("scene", mNewScene));
            }

            String postParam = URLEncodedUtils.format(nameValuePairs, "UTF-8");
            // The reply may be null; only the "get" branch reads it, and its catch-all turns a
            // null reply into a printed stack trace.
            JSONObject replyJson = Net.urlConnectJson(mContext, urlToConnect, postParam, netInfo);

            // Only the first entry of scenes.scenes is used: a non-zero deleted flag removes that
            // scene from the database, otherwise the stored copy is updated. Every other method
            // ignores the reply.
            if (METHOD_GET.equals(mMethod)) {
                try {
                    JSONArray json = replyJson.getJSONObject("scenes").getJSONArray("scenes");
                    if (json != null && json.length() > 0) {
                        JSONObject sceneObj = json.getJSONObject(0);
                        Scene scene = new Scene(sceneObj);
                        if (scene.getDeleted() != 0) {
                            DbUtils.deleteScene(mContext, scene);
                        } else {
                            DbUtils.changedScene(mContext, scene);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Works like SceneTask against the patterns endpoint; three "get" variants send different cmd
     * objects to the control URL and each handles its reply differently.
     */
    public static class PatternTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private String mMethod;
        private String mNewPattern;
        private String mPatternId;
        private CalendarPattern mPattern;
        public static final String METHOD_ADD = "/add";
        public static final String METHOD_DEL = "/del";
        public static final String METHOD_GET = "/get";
        public static final String METHOD_ORD = "/ord";
        public static final String METHOD_GET_NAME_COLOR = "/getNameColor";
        public static final String METHOD_GET_ORDER = "/getOrder";

        /**
         * @param pattern must be null in case of "/add"
         * @param patternId must be null in case of "/add"
         */
        public PatternTask(Context context, String method, CalendarPattern pattern, String patternId, String newPattern) {
            mContext = context;
            mPattern = pattern;
            mMethod = method;
            mPatternId = patternId;
            mNewPattern = newPattern;
        }

        @Override
        protected Void doInBackground(Void... params) {

            String urlToConnect = getPatternsUrl() + mMethod;

            Net.NetInfo netInfo = new Net.NetInfo();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username", Api.sUser));
            nameValuePairs.add(new BasicNameValuePair("password", Api.sPassword));
            nameValuePairs.add(new BasicNameValuePair("os", ISH_API_OS));
            nameValuePairs.add(new BasicNameValuePair("version", ISH_API_VERSION));
            // When a pattern object is given, only its id is sent and no cmd, so the three "get"
            // variants need pattern to be null and patternId to be non-null.
            if (mPattern != null) {
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(mPattern.getId())));
            } else if (mPatternId != null){
                if (METHOD_GET.equals(mMethod)) {
                    nameValuePairs.add(new BasicNameValuePair("cmd", constructCmdCommand("patterns", mPatternId)));
                    urlToConnect = getUrl();
                } else if (METHOD_GET_NAME_COLOR.equals(mMethod)) {
                    // Asks for the pattern with "small" set to "1"; the reply is read for its name
                    // and color below.
                    nameValuePairs.add(new BasicNameValuePair("cmd", constructCmdCommand("patterns", mPatternId, "small", "1")));
                    urlToConnect = getUrl();
                } else if (METHOD_GET_ORDER.equals(mMethod)) {
                    // The order request does not send patternId, but patternId must still be
                    // non-null for the request to reach this branch.
                    nameValuePairs.add(new BasicNameValuePair("cmd", constructCmdCommand("patterns", "order", "1")));
                    urlToConnect = getUrl();
                } else {
                    nameValuePairs.add(new BasicNameValuePair("id", mPatternId));
                }
            }

            if (mNewPattern != null) {
                nameValuePairs.add(new BasicNameValuePair("pattern", mNewPattern));
            }

            String postParam = URLEncodedUtils.format(nameValuePairs, "UTF-8");
            JSONObject replyJson = Net.urlConnectJson(mContext, urlToConnect, postParam, netInfo);

            // The pattern is stored only when the first entry has both scenes and rules. It is
            // replaced by deleting the old row and adding the raw reply object, so the stored copy
            // mirrors the reply.
            if (METHOD_GET.equals(mMethod)) {
                try {
                    JSONArray json = replyJson.getJSONObject("patterns").getJSONArray("patterns");
                    if (json != null && json.length() > 0) {
                        JSONObject patternObj = json.getJSONObject(0);
                        if (!patternObj.has("scenes") || !patternObj.has("rules")) {
                            return null;
                        }
                        CalendarPattern pattern = new CalendarPattern(patternObj);
                        DbUtils.deletePattern(mContext, pattern);
                        DbUtils.addPattern(mContext, patternObj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (METHOD_GET_NAME_COLOR.equals(mMethod)) {
                //{"patterns":{"patterns":[{"id":2,"name":"88af8aec-f228-4173-9bf7-040b06f021a9","color":"#265AFF"}]}}
                try {
                    // An entry missing either name or color is ignored; otherwise only the name
                    // and color of the stored pattern are changed.
                    JSONArray json = replyJson.getJSONObject("patterns").getJSONArray("patterns");
                    if (json != null && json.length() > 0) {
                        JSONObject patternObj = json.getJSONObject(0);
                        if (!patternObj.has("name") || !patternObj.has("color")) {
                            return null;
                        }
                        CalendarPattern pattern = new CalendarPattern(patternObj);
                        DbUtils.changedPatternNameColor(mContext, pattern);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (METHOD_GET_ORDER.equals(mMethod)) {
                //{"patterns":{"patterns":[2,6,8,17,21,4,11,13,14,18,19,3,5,12,15,16,20,22,10,7,23]}}
                try {
                    // Each id's position in the array becomes its order index, so [7,3] gives
                    // pattern 7 order 0 and pattern 3 order 1. A non-integer entry throws, which
                    // ends the loop with the earlier entries already applied.
                    JSONArray json = replyJson.getJSONObject("patterns").getJSONArray("patterns");
                    if (json != null && json.length() > 0) {
                        for (int i=0; i<json.length(); i++) {
                            int id = json.getInt(i);
                            DbUtils.changedPatternOrder(mContext, id, i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
