/*
 * Drives the device's local configuration commands through one shared instance: every public
 * operation except getLastError first logs in, stores the returned session ID, and only after a
 * successful login sends its own command carrying that ID. Network lists, the last error and the
 * region flow back through the caller's listener, while the set operations report nothing;
 * setconfig and region changes chain a reboot request once the device answers true. A static
 * firmware flag, set by getLastError and forced true by some failures, decides whether each
 * finished request also cancels every pending callback with the same tag. The Retrofit clients are
 * built lazily, one per response type, each with the deserializer that turns the device's JSON
 * into that type.
 */
package com.pelvetor.intesishome.configwifi;

import android.util.Log;

import com.pelvetor.intesishome.api.WifiConfig.CancelableCallback;
import com.pelvetor.intesishome.api.WifiConfig.ConfigAWAPI;
import com.pelvetor.intesishome.api.WifiConfig.ConfigAWService;
import com.pelvetor.intesishome.api.WifiConfig.DataBooleanNetworkDeserializer;
import com.pelvetor.intesishome.api.WifiConfig.DataGetConfigDeserializer;
import com.pelvetor.intesishome.api.WifiConfig.DataGetLastErrorDeserializer;
import com.pelvetor.intesishome.api.WifiConfig.DataGetNetworksDeserializer;
import com.pelvetor.intesishome.api.WifiConfig.DataLoginNetworkDeserializer;
import com.pelvetor.intesishome.model.ModelWiFiDevice;
import com.pelvetor.intesishome.model.ModelWifi;
import com.pelvetor.intesishome.model.ModelWifiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AWService implements IHAWServiceCompatible {

    /**
     * Created when the class loads; all callers share it, its session ID and the static API
     * clients.
     */
    private static final AWService ourInstance = new AWService();

    /**
     * Built on first use by the matching getter below and then reused; configApi serves every
     * Boolean-typed call, from setconfig to reboot.
     */
    protected static ConfigAWAPI loginApi;
    protected static ConfigAWAPI networksApi;
    protected static ConfigAWAPI configApi;
    protected static ConfigAWAPI lastErrorApi;
    protected static ConfigAWAPI regDomainApi;

    /**
     * Starts true, so until getLastError parses a model without old firmware, each finished
     * request cancels other pending callbacks with its tag.
     */
    private static Boolean isOldFirmware = true;


    /**
     * Tags group callbacks for CancelableCallback.cancel, which compares them with equals, so each
     * value only needs to differ from the others.
     */
    private static final String CANCELABLE_LOGIN = "1";
    private static final String CANCELABLE_ERRORS = "2";
    private static final String CANCELABLE_SET_CONFIG = "3";
    private static final String CANCELABLE_SET_IDENTIFY = "4";
    private static final String CANCELABLE_SET_WPS = "5";
    private static final String CANCELABLE_SET_REGION = "6";
    private static final String CANCELABLE_REBOOT = "7";
    private static final String CANCELABLE_GET_NETWORKS = "8";
    private static final String CANCELABLE_REG_DOMAIN = "9";

    public static AWService getInstance() {
        return ourInstance;
    }

    /**
     * Set only by a successful login and sent as sessionID in each later command; a failed login
     * leaves the previous session in place.
     */
    private String sessionIdentifier = null;

    private AWService() {
    }

    /**
     * success true means a session ID was stored; errorString is non-null only when the HTTP call
     * itself failed.
     */
    public interface LoginService
    {
        void onLogin(Boolean success, String errorString);
    }

    /**
     * Sends the login command and calls callback from the success or the failure path, unless the
     * request was cancelled first.
     */
    private void login(final LoginService callback) {

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("username", "admin");
        data.put("password", "admin");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "login");
        params.put("data", data);

        getLoginApi().login(params, new CancelableCallback<String>(CANCELABLE_LOGIN) {
            @Override
            public void onSuccess(String session, Response response) {

                // A null session comes from the deserializer when the device reports success
                // false, so both null and empty count as a refused login.
                if(session!= null  && !session.isEmpty()) {
                    sessionIdentifier = session;
                    callback.onLogin(true, null);
                }
                else {
                    callback.onLogin(false, null);
                }
                // With old firmware this also cancels any other login still pending under the same
                // tag, so its LoginService never hears back.
                cancelCallbackIfNeeded(CANCELABLE_LOGIN);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                callback.onLogin(false, retrofitError.getLocalizedMessage());
                cancelCallbackIfNeeded(CANCELABLE_LOGIN);
            }
        });
    }


    /**
     * Logs in, then asks for the scanned access points; a failed login reaches onGetWifis with a
     * null list and the HTTP error text, which is null when the device refused the login.
     */
    @Override
    public void getNetworks(final IHAWServiceInterface callback)
    {
        login(new LoginService() {
            @Override
            public void onLogin(Boolean success, String errorString) {
                if(success) {
                    executeNetworks(callback);
                } else {
                    callback.onGetWifis(null, errorString);
                }
            }
        });
    }

    /**
     * Unlike the other operations this sends getinfo without logging in, and it is the only call
     * that can set isOldFirmware to false.
     */
    @Override
    public void getLastError(final IHAWLastErrorInterface callback)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "getinfo");
        params.put("data", null);

        getLastErrorApi().getLastError(params, new CancelableCallback<ModelWiFiDevice>() {
            @Override
            public void onSuccess(ModelWiFiDevice model, Response response) {
                // A failed response deserializes to null and is taken as a failed call; the
                // firmware flag is updated only after the callback.
                callback.onGetLastError(model != null ? model.lastError : 0);
                // A null reply or hasOldFirmware true keeps cancel-by-tag on; only a parsed model
                // with hasOldFirmware false turns it off.
                isOldFirmware = model == null || model.hasOldFirmware;
                cancelCallbackIfNeeded(CANCELABLE_ERRORS);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {

                // A device that fails the getinfo call is treated as having old firmware.

                callback.onGetLastError(0);
                isOldFirmware = true;

                cancelCallbackIfNeeded(CANCELABLE_ERRORS);
            }
        });
    }


    @Override
    public void getRegDomain(final IHAWRegDomainInterface callback)
    {
        // If login fails the callback gets region 2, as a failed getconfig gives.
        login(new LoginService() {
            @Override
            public void onLogin(Boolean success, String errorString) {
                if(success) {
                    executeRegDomain(callback);
                } else {
                    callback.onGetRegDomain(2);
                }
            }
        });
    }

    /**
     * Joins a network with DHCP: after login it sends setconfig without address fields and reboots
     * the device if it answers true. Nothing goes back to the caller, and a failed login ends the
     * request there.
     */
    @Override
    public void setConfig(final String ssid, final String security, final String pass)
    {
        login(new LoginService() {
            @Override
            public void onLogin(Boolean success, String errorString) {
                if(success) {
                    executeSetConfig(ssid, security, pass, true, null, null, null);
                }
            }
        });
    }

    /**
     * Like setConfig but with a fixed address; if any of ipaddress, netmask or gateway is null,
     * executeSetConfig sends the DHCP-style body instead.
     */
    public void setManualConfig(final String ssid, final String security, final String pass, final String ipaddress, final String netmask, final String gateway)
    {
        login(new LoginService() {
            @Override
            public void onLogin(Boolean success, String errorString) {
                if(success) {
                    executeSetConfig(ssid, security, pass, false, ipaddress, netmask, gateway);
                }
            }
        });
    }

    /**
     * Logs in, then starts WPS on the device; the reply is not passed on.
     */
    @Override
    public void setWPS() {
        login(new LoginService() {
            @Override
            public void onLogin(Boolean success, String errorString) {
                if(success) {
                    executeSetWPS();
                }
            }
        });
    }

    /**
     * Logs in, then sends identify; the reply is not passed on.
     */
    @Override
    public void setIdentify() {
        login(new LoginService() {
            @Override
            public void onLogin(Boolean success, String errorString) {
                if(success) {
                    executeSetIdentify();
                }
            }
        });
    }

    /**
     * Logs in, then writes the region as regdomain through setconfig, which is followed by a
     * reboot when the device answers true.
     */
    @Override
    public void setRegion(final int region)
    {
        login(new LoginService() {
            @Override
            public void onLogin(Boolean success, String errorString) {
                if(success) {
                    executeSetRegion(region);
                }
            }
        });
    }


    /*
        REQUESTS
     */

    private void executeRegDomain(final IHAWRegDomainInterface callback)
    {
        // Runs only after a successful login, so sessionIdentifier holds the session that login
        // stored.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sessionID", sessionIdentifier);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "getconfig");
        params.put("data", data);

        getRegDomainApi().getRegDomain(params, new CancelableCallback<ModelWifiConfig>() {
            @Override
            public void onSuccess(ModelWifiConfig model, Response response) {
                // A failed response deserializes to null and gives region 2, as a failed call.
                callback.onGetRegDomain(model != null ? model.regDomain : 2);
                cancelCallbackIfNeeded(CANCELABLE_REG_DOMAIN);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                callback.onGetRegDomain(2);
                // A failed getconfig also switches cancel-by-tag on for later requests.
                isOldFirmware = true;
                cancelCallbackIfNeeded(CANCELABLE_REG_DOMAIN);
            }
        });

    }

    /**
     * isDhcp false with all three addresses present gives a static body with dhcp "0" plus ip,
     * netmask and dfltgw; any other case sends only sessionID, ssid, security and pass.
     */
    private void executeSetConfig(String ssid, String security, String pass, Boolean isDhcp, String ip, String mask, String gateway)
    {
        HashMap<String, Object> data = new HashMap<String, Object>();

        if(!isDhcp && ip != null && mask != null && gateway != null) {
            data.put("sessionID", sessionIdentifier);
            data.put("ssid", ssid);
            data.put("dhcp", "0");
            data.put("security", security);

            // Security "1" sends the key hex-encoded, so pass "ab" becomes "6162"; other values
            // send pass as given. security must be non-null because equals is called on it.
            if( security.equals("1"))
                data.put("pass", convertWepSecurity(pass));
            else
                data.put("pass", pass);

            data.put("ip", ipToStringArray(ip));
            data.put("netmask", ipToStringArray(mask));
            data.put("dfltgw", ipToStringArray(gateway));

        } else {
            data.put("sessionID", sessionIdentifier);
            data.put("ssid", ssid);
            data.put("security", security);

            if( security.equals("1"))
                data.put("pass", convertWepSecurity(pass));
            else
                data.put("pass", pass);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "setconfig");
        params.put("data", data);

        setConfigApi().setNetworks(params, new CancelableCallback<Boolean>(CANCELABLE_SET_CONFIG) {
            @Override
            public void onSuccess(Boolean success, Response response) {


                // The reboot follows only a true reply; a false one or a failed call ends here
                // with no report.
                if (success)
                    executeReboot();

                cancelCallbackIfNeeded(CANCELABLE_SET_CONFIG);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                cancelCallbackIfNeeded(CANCELABLE_SET_CONFIG);
            }
        });
    }


    /**
     * Splits on dots and rebuilds exactly four parts inside brackets; any other count, like
     * "10.0.1", gives an empty string. The parts are not checked to be numbers.
     */
    private String ipToStringArray(String ip) {

        StringTokenizer tk = new StringTokenizer(ip, ".");

        if(tk.countTokens() == 4) {
            return String.format("[%s,%s,%s,%s]", tk.nextToken(),tk.nextToken(),tk.nextToken(),tk.nextToken());
        }

        return "";
    }

    /**
     * Hex-encodes the key's bytes in the platform default charset, two uppercase digits per byte.
     */
    private String convertWepSecurity(String aSecurity) {

      return AWService.bytesToHex(aSecurity.getBytes());
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Writes each byte as two digits, high nibble first, so the output is always twice the input
     * length.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, keeping both lookups
            // within 0 to 15, so -1 gives "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Sends wpsstart; both outcomes only clear pending callbacks, and nothing is reported or
     * retried.
     */
    private void executeSetWPS()
    {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sessionID", sessionIdentifier);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "wpsstart");
        params.put("data", data);

        setConfigApi().setWPS(params, new CancelableCallback<Boolean>(CANCELABLE_SET_WPS) {
            @Override
            public void onSuccess(Boolean success, Response response) {

                cancelCallbackIfNeeded(CANCELABLE_SET_WPS);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {

                cancelCallbackIfNeeded(CANCELABLE_SET_WPS);
            }
        });
    }

    private void executeSetIdentify()
    {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sessionID", sessionIdentifier);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "identify");
        params.put("data", data);

        setConfigApi().setIdentify(params, new CancelableCallback<Boolean>(CANCELABLE_SET_IDENTIFY) {
            @Override
            public void onSuccess(Boolean success, Response response) {

                cancelCallbackIfNeeded(CANCELABLE_SET_IDENTIFY);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {

                cancelCallbackIfNeeded(CANCELABLE_SET_IDENTIFY);
            }
        });
    }

    private void executeSetRegion(int region)
    {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sessionID", sessionIdentifier);
        // The region goes as an Integer under regdomain in a setconfig command, the same command
        // executeSetConfig uses for network settings.
        data.put("regdomain", new Integer(region));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "setconfig");
        params.put("data", data);

        setConfigApi().setRegion(params, new CancelableCallback<Boolean>(CANCELABLE_SET_REGION) {
            @Override
            public void onSuccess(Boolean success, Response response) {
                // As with network settings, a true reply triggers the reboot request.
                if (success) {
                    executeReboot();
                }


                cancelCallbackIfNeeded(CANCELABLE_SET_REGION);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                cancelCallbackIfNeeded(CANCELABLE_SET_REGION);
            }
        });
    }

    /**
     * Sends reboot with the current session; the outcome is only logged, so callers of setConfig
     * or setRegion cannot tell whether it happened.
     */
    private void executeReboot()
    {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sessionID", sessionIdentifier);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "reboot");
        params.put("data", data);

        setConfigApi().setReboot(params, new CancelableCallback<Boolean>(CANCELABLE_REBOOT) {
            @Override
            public void onSuccess(Boolean success, Response response) {

                if(success) Log.d("AWSERVICE", "Reboot OK");
                cancelCallbackIfNeeded(CANCELABLE_REBOOT);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                cancelCallbackIfNeeded(CANCELABLE_REBOOT);
            }
        });
    }

    /**
     * Asks for the access point list; the parsed list is empty rather than null when the device
     * reports success false, so an empty list can mean no networks or a refused request.
     */
    private void executeNetworks(final IHAWServiceInterface callback)
    {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sessionID", sessionIdentifier);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("command", "getaplist");
        params.put("data", data);

        getNetworksApi().getNetworks(params, new CancelableCallback<ArrayList<ModelWifi>>(CANCELABLE_GET_NETWORKS) {
            @Override
            public void onSuccess(ArrayList<ModelWifi> networks, Response response) {
                callback.onGetWifis(networks, null);

                cancelCallbackIfNeeded(CANCELABLE_GET_NETWORKS);
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                callback.onGetWifis(null, retrofitError.getLocalizedMessage());

                cancelCallbackIfNeeded(CANCELABLE_GET_NETWORKS);
            }
        });
    }

    /*
       PRIVATES
     */

    private void cancelCallbackIfNeeded(String tag)
    {
        // Cancels every registered callback carrying tag, including the one finishing now, but
        // only while isOldFirmware is true; otherwise each callback just leaves the registry when
        // it completes.
        if(isOldFirmware) {
            CancelableCallback.cancel(tag);
        }
    }


    /*
        REST Getter
     */

    private static ConfigAWAPI getLoginApi() {
        // Each getter builds its client on first use with the response class and the deserializer
        // for that reply shape, then returns the cached one.
        if(loginApi == null) {
            loginApi = new ConfigAWService(String.class, new DataLoginNetworkDeserializer()).getService();
        }
        return loginApi;
    }

    private static ConfigAWAPI getNetworksApi() {
        if(networksApi == null) {
            networksApi = new ConfigAWService(ArrayList.class, new DataGetNetworksDeserializer()).getService();
        }
        return networksApi;
    }

    private static ConfigAWAPI setConfigApi() {
        if(configApi == null) {
            // One client, and so one Boolean deserializer, serves setconfig, wpsstart, identify,
            // region and reboot.
            configApi = new ConfigAWService(Boolean.class, new DataBooleanNetworkDeserializer()).getService();
        }
        return configApi;
    }

    private static ConfigAWAPI getLastErrorApi() {
        if(lastErrorApi == null) {
            lastErrorApi = new ConfigAWService(ModelWiFiDevice.class, new DataGetLastErrorDeserializer()).getService();
        }
        return lastErrorApi;
    }

    private static ConfigAWAPI getRegDomainApi() {
        if(regDomainApi == null) {
            regDomainApi = new ConfigAWService(ModelWifiConfig.class, new DataGetConfigDeserializer()).getService();
        }
        return regDomainApi;
    }

}
