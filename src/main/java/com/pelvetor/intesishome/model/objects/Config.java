/*
 * Holds the configuration object returned by the server. The constructor copies scalar settings
 * out of the JSON and keeps the object for later device parsing, while setPermissions fills limits
 * and edit flags from a separate object. Until setPermissions is called, the scene and pattern
 * limits read 0 and every canEdit method returns 0. Building a Config also updates the OneSignal
 * "user_tag" tag as a side effect.
 */
package com.pelvetor.intesishome.model.objects;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    private JSONObject mJson;
    private float   mDelay;
    private String  mHash;
    private long    mToken;
    private int     mServerPort;
    private String  mServerIp;
    private boolean mCanEditUser;
    private boolean mCanEditDevice;
    private boolean mCanEditFacility;
    private boolean mForceUpdate;
    private String  mLastAppVersion;
    private int mMaxPatterns;
    private int mMaxScenes;
    private int mDevicesLimit;
    private int mDevicesCount;

    public long getToken() {
        return mToken;
    }

    public String getServerIP() {
        return mServerIp;
    }

    public int getServerPort() {return mServerPort; }

    public String getHash() {
        return mHash;
    }

    public float getDelay() {
        return mDelay;
    }

    public int getMaxScenes() {
        return mMaxScenes;
    }

    public int getMaxPatterns() {
        return mMaxPatterns;
    }

    public int getDevicesLimt() {
        return mDevicesLimit;
    }

    public int getDevicesCount() {
        return mDevicesCount;
    }

    public Config(JSONObject config) {
        mJson = config;
        // optDouble yields NaN when "setDelay" is missing, and the cast keeps it NaN, so callers
        // see NaN rather than 0.
        mDelay = (float)config.optDouble("setDelay");
        // A missing hash becomes "0". Missing token and port become 0, and missing IP and version
        // strings become empty.
        mHash = config.optString("hash", "0");
        mToken = config.optLong("token");
        mServerPort = config.optInt("serverPort");
        mServerIp = config.optString("serverIP");
        mLastAppVersion = config.optString("lastAppVersion");
        // Any nonzero forceUpdate value, negatives included, counts as true.
        mForceUpdate = config.optInt("forceUpdate") != 0;

        // Without these keys, the limit is 100 devices and the count is 0.
        mDevicesLimit = config.optInt("devicesLimit", 100);
        mDevicesCount = config.optInt("devicesCount", 0);

        // The tag is first set to "unknown" and then overwritten with pushToken when one is
        // present, so a config without a token replaces any earlier value with "unknown".
        OneSignal.sendTag("user_tag", "unknown");
        String oneSignalUserId = config.optString("pushToken");
        if(oneSignalUserId != null && !oneSignalUserId.isEmpty()) {
            OneSignal.sendTag("user_tag", oneSignalUserId);
        }
    }

    /**
     * maxScenes and maxPatterns default to 0 when absent, and the three flags default to false.
     */
    public void setPermissions(final JSONObject json) {
        mMaxScenes          = json.optInt("maxScenes");
        mMaxPatterns        = json.optInt("maxPatterns");
        mCanEditDevice      = json.optBoolean("canEditDevice",false);
        mCanEditUser        = json.optBoolean("canEditProfile",false);
        mCanEditFacility    = json.optBoolean("canEditInstallation",false);
    }

    /**
     * Permissions are returned as 1 or 0 rather than as a boolean.
     */
    public int canEditDevice() {
        return mCanEditDevice ?  1 : 0 ;
    }

    public int canEditFacility() {
        return mCanEditFacility ? 1 : 0;
    }

    public int canEditUser() {
        return mCanEditUser ? 1 : 0;
    }

    public ArrayList<Device> getAllDevices() {
        /* If contains insts */
        ArrayList<Device> devices = new ArrayList<>();

        // When "inst" is present, devices are gathered from every installation's "devices" array
        // and installations without one are skipped. A list is returned even if empty, and any
        // top-level "devices" array is then ignored.
        JSONArray insts = mJson.optJSONArray("inst");
        if(insts != null) {
            for (int i = 0; i < insts.length(); i++) {
                try {
                    JSONArray devicesArray = insts.getJSONObject(i).optJSONArray("devices");
                    if (devicesArray == null) {
                        continue;
                    }
                    for (int j = 0; j < devicesArray.length(); j++) {
                        try {
                            // A device element that makes getJSONObject or the Device constructor
                            // throw JSONException is logged and skipped, and later elements are
                            // still read.
                            Device device = new Device(devicesArray.getJSONObject(j));
                            devices.add(device);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return devices;
        }
        // Without "inst", the devices come from a top-level "devices" array; with neither key the
        // result is null.
        JSONArray devicesArray = mJson.optJSONArray("devices");
        if(devicesArray!=null) {
            for (int j = 0; j < devicesArray.length(); j++) {
                try {
                    Device device = new Device(devicesArray.getJSONObject(j));
                    devices.add(device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return  devices;
        }
        return null;
    }

    public void dump() {
        @SuppressWarnings("unused")
        String dump = String.format(Locale.US, "delay = %f\n" +
                "hash=%s\n" +
                "token=%d\n" +
                "serverPort=%d\n" +
                "mForceUpdate=%b\n" +
                "mLastAppVErsion=%s", mDelay, mHash, mToken, mServerPort, mForceUpdate, mLastAppVersion);
    }
}
