/*
 * Drives a Wi-Fi device's configuration API through one process-wide instance. Every operation
 * except getLastError first logs in with fixed credentials and stores the returned session ID in
 * sessionIdentifier. Only then does it run the matching execute method, which puts that ID into a
 * {command, data} body POSTed through a lazily built ConfigAWAPI. Read operations answer through
 * their interface callbacks, with fallback values on failure; write operations report nothing, and
 * setconfig and region changes are followed by a reboot when the device answers true. The static
 * isOldFirmware flag, refreshed by getLastError, decides whether a finished request also cancels
 * pending callbacks sharing its tag.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import android.util.Log;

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
     * The private constructor leaves getInstance as the only way to reach this object, so
     * sessionIdentifier is shared by every caller.
     */
    private static final AWService ourInstance =  new AWService();
    /**
     * Session ID from the most recent successful login, null before any. The execute methods read
     * it when they build their body, so each request carries whatever ID the latest successful
     * login stored, whichever call started that login.
     */
    private String sessionIdentifier = null;
    /**
     * Static and shared by all calls. It starts true, getLastError replaces it with the device's
     * hasOldFirmware (true when the reply is null or the call fails), and a failed getconfig sets
     * it back to true. Only cancelCallbackIfNeeded reads it.
     */
    private static Boolean isOldFirmware = true;

    /**
     * isLogged is true only when a non-empty session ID came back. error carries the Retrofit
     * message on a transport failure and is null when the device replied without a usable ID.
     */
    public interface LoginService {
        void onLogin(Boolean isLogged, String error);
    }

    public static AWService getInstance() {
        return ourInstance;
    }

    private AWService() {

    }

    /**
     * Sends the login command and answers callback once, from either onSuccess or onFailure,
     * before releasing the login tag.
     */
    private void login(final AWService.LoginService callback) {

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("username", "admin");
        data.put("password", "admin");
        HashMap<String, Object> dataLogin = new HashMap<String, Object>();
        dataLogin.put("command", "login");
        dataLogin.put("data", data);

        getLoginApi().login(dataLogin, new CancelableCallback<String>(CANCELABLE_LOGIN) {
            @Override
            public void onSuccess(String sessionID, Response response) {
                // DataLoginNetworkDeserializer yields null when the reply's success is false, so
                // both null and an empty ID count as a refused login; sessionIdentifier then keeps
                // its earlier value.
                if ((sessionID != null) && (!sessionID.isEmpty())) {
                    sessionIdentifier = sessionID;
                    callback.onLogin(true, null);
                }
                else {
                    callback.onLogin(false, null);
                }

                // Runs after the callback, so any execute request it started is already sent.
                // While isOldFirmware is true, this also cancels other pending login callbacks, so
                // their callers never hear back.
                cancelCallbackIfNeeded(CANCELABLE_LOGIN);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.onLogin(false, error.getLocalizedMessage());

                cancelCallbackIfNeeded(CANCELABLE_LOGIN);
            }
        });
    }

    @Override
    public void getNetworks (final IHAWServiceInterface callback) {
        // On a refused login the callback gets a null list and the login error, which is itself
        // null when the device replied without a session ID.
        login(new AWService.LoginService() {
            @Override
            public void onLogin(Boolean isLogged, String error) {
                if (isLogged) {
                    executeNetworks(callback);
                }
                else {
                    callback.onGetWifis(null, error);
                }
            }
        });


    }

    @Override
    public void getLastError(final IHAWLastErrorInterface callback) {

        // getinfo is sent without logging in, with a null data entry; it is the only request here
        // that carries no session ID.
        HashMap<String, Object> dataGetLastError = new HashMap<String, Object>();
        dataGetLastError.put("command", "getinfo");
        dataGetLastError.put("data", null);
        getLastErrorApi().getLastError(dataGetLastError, new CancelableCallback<ModelWiFiDevice>() {
            @Override
            public void onSuccess (ModelWiFiDevice returnedModel, Response response){
                // The deserializer returns null when success is false; that reply is taken as a
                // failed call.
                callback.onGetLastError(returnedModel != null ? returnedModel.lastError : 0);
                // Set after the callback but before cancelCallbackIfNeeded, so the cancel decision
                // below already uses this reply's value; a null reply counts as old firmware.
                isOldFirmware = returnedModel == null || returnedModel.hasOldFirmware;

                cancelCallbackIfNeeded(CANCELABLE_ERRORS);
            }

            @Override
            public void onFailure (RetrofitError error){
                // A transport failure reports 0, as a reply with success false does, and falls
                // back to treating the firmware as old.
                callback.onGetLastError(0);
                isOldFirmware = true;

                cancelCallbackIfNeeded(CANCELABLE_ERRORS);
            }
        });

    }

    /**
     * A failed login gives region 2, as a failed getconfig does.
     */
    @Override
    public void getRegDomain(final IHAWRegDomainInterface callback) {
        AWService.LoginService loginService = new AWService.LoginService() {
            @Override
            public void onLogin(Boolean isLogged, String error) {
                if (isLogged) {
                   executeRegDomain(callback);
                }
                else {
                    callback.onGetRegDomain(2);
                }
            }
        };

        login(loginService);
    }

    @Override
    public void setConfig(final String SSID, final String security, final String password) {

        AWService.LoginService loginService = new AWService.LoginService() {
            @Override
            public void onLogin(Boolean isLogged, String error) {
                if (isLogged) {
                    // Passes isDHCP true, so the body carries no dhcp, ip, netmask or dfltgw keys.
                    // A refused login makes the call do nothing, and no result is ever reported.
                    executeSetConfig(SSID, security, password, true, null, null, null);
                }
            }
        };

        login(loginService);
    }

    /**
     * Static-address variant of setConfig. If any of ip, mask or gateway is null, executeSetConfig
     * sends the same body as setConfig. It is not part of IHAWServiceCompatible, so it is reached
     * only through AWService itself.
     */
    public void setManualConfig(final String SSID, final String security, final String password, final String ip,
                                final String mask, final String gateway) {

        AWService.LoginService loginService = new AWService.LoginService() {
            @Override
            public void onLogin(Boolean isLogged, String error) {
                if (isLogged) {
                    executeSetConfig(SSID, security, password, false, ip, mask, gateway);
                }
            }
        };

        login(loginService);
    }

    @Override
    public void setWPS() {

        AWService.LoginService loginService = new AWService.LoginService() {
            @Override
            public void onLogin(Boolean isLogged, String error) {
                if (isLogged) {
                    // As with the other setters, wpsstart goes out only after a successful login,
                    // and its outcome is not passed on.
                    executeSetWPS();
                }
            }
        };

        login(loginService);
    }

    @Override
    public void setIdentify() {
        AWService.LoginService loginService = new AWService.LoginService() {
            @Override
            public void onLogin(Boolean isLogged, String error) {
                if (isLogged) {
                    executeSetIdentify();
                }
            }
        };

        login(loginService);
    }

    @Override
    public void setRegion(final int region) {
        AWService.LoginService loginService = new AWService.LoginService() {
            @Override
            public void onLogin(Boolean isLogged, String error) {
                if (isLogged) {
                    executeSetRegion(region);
                }
            }
        };

        login(loginService);
    }

    /**
     * Reads the device configuration with getconfig and reports its regDomain. onSuccess leaves
     * isOldFirmware as it is, while onFailure forces it to true.
     */
    private void executeRegDomain(final IHAWRegDomainInterface callback) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sessionID", sessionIdentifier);
        HashMap<String, Object> dataRegDom = new HashMap<String, Object>();
        dataRegDom.put("command", "getconfig");
        dataRegDom.put("data", data);
        getRegDomainApi().getRegDomain(dataRegDom, new CancelableCallback<ModelWifiConfig>() {
            @Override
            public void onSuccess(ModelWifiConfig returnedModel, Response response) {
                // A reply with success false deserializes to null and gives region 2, as a failure.
                callback.onGetRegDomain(returnedModel != null ? returnedModel.regDomain : 2);

                cancelCallbackIfNeeded(CANCELABLE_REG_DOMAIN);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.onGetRegDomain(2);
                isOldFirmware = true;

                cancelCallbackIfNeeded(CANCELABLE_REG_DOMAIN);
            }
        });
    }

    /**
     * Builds one of two setconfig bodies. The static one, with dhcp "0" and three bracketed
     * addresses, is used only when isDHCP is false and ip, mask and gateway are all non-null;
     * otherwise the shorter body without a dhcp key is sent. security must not be null, since
     * equals is called on it.
     */
    private void executeSetConfig(String SSID, String security, String password, Boolean isDHCP, String ip,
                                  String mask, String gateway) {

        HashMap<String, String> data = new HashMap<String, String>();
        if (!isDHCP && (ip != null) && (mask != null) && (gateway != null)) {
            data.put("sessionID", sessionIdentifier);
            data.put("ssid", SSID);
            data.put("dhcp", "0");
            data.put("security", security);
            if (security.equals("1")) {
                // For security "1" the password is sent as uppercase hex of its bytes, so "ab"
                // becomes "6162"; for any other value it is sent as typed.
                data.put("pass", convertWepSecurity(password));
            }
            else {
                data.put("pass", password);
            }

            // Each address becomes, for example, "[192,168,1,10]". A value without exactly four
            // dot-separated parts becomes an empty string and is still sent.
            data.put("ip", ipToStringArray(ip));
            data.put("netmask", ipToStringArray(mask));
            data.put("dfltgw", ipToStringArray(gateway));
        }
        else {
            data.put("sessionID", sessionIdentifier);
            data.put("ssid", SSID);
            data.put("security", security);
            if (security.equals("1")) {
                data.put("pass", convertWepSecurity(password));
            }
            else {
                data.put("pass", password);
            }
        }
        HashMap<String, Object> dataSetConfig = new HashMap<String, Object>();
        dataSetConfig.put("command", "setconfig");
        dataSetConfig.put("data", data);
        // A true reply triggers executeReboot with the same session ID. A false reply or a
        // transport failure ends the sequence silently.
        getConfigApi().setNetworks(dataSetConfig, new CancelableCallback<Boolean>(CANCELABLE_SET_CONFIG) {
            @Override
            public void onSuccess(Boolean returnedResult, Response response) {
                if (returnedResult) {
                    executeReboot();
                }

                cancelCallbackIfNeeded(CANCELABLE_SET_CONFIG);
            }

            @Override
            public void onFailure(RetrofitError error) {
                cancelCallbackIfNeeded(CANCELABLE_SET_CONFIG);
            }
        });
    }

    /**
     * StringTokenizer skips empty parts, so "10..0.0.1" still gives four tokens and "[10,0,0,1]",
     * while "10.0.1" gives an empty string.
     */
    private String ipToStringArray(String ip) {

        String result = "";
        StringTokenizer st = new StringTokenizer(ip,".");
        if (st.countTokens() == 4) {
            result = String.format("[%s,%s,%s,%s]",st.nextToken(), st.nextToken(),
                    st.nextToken(), st.nextToken());
        }
        return result;
    }

    private String convertWepSecurity(String password) {
        // getBytes uses the platform default charset, so a non-ASCII character can become several
        // bytes, and so more than two hex digits.
        return bytesToHex(password.getBytes());
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static String bytesToHex(byte[] bytes) {
        // Two hex characters per byte, high nibble first, so the output is always twice the byte
        // count.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking undoes sign extension: byte -1 becomes 255 and encodes as "FF", whereas
            // without the mask v >>> 4 would index far past the table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Sends wpsstart; the Boolean reply only leads to the tag being released.
     */
    private void executeSetWPS() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sessionID", sessionIdentifier);
        HashMap<String, Object> dataSetWPS = new HashMap<String, Object>();
        dataSetWPS.put("command", "wpsstart");
        dataSetWPS.put("data", data);
        getConfigApi().setWPS(dataSetWPS, new CancelableCallback<Boolean>(CANCELABLE_SET_WPS) {
            @Override
            public void onSuccess(Boolean returnedResult, Response response) {
                cancelCallbackIfNeeded(CANCELABLE_SET_WPS);
            }

            @Override
            public void onFailure(RetrofitError error) {
                cancelCallbackIfNeeded(CANCELABLE_SET_WPS);
            }
        });
    }

    /**
     * Sends identify; the reply is not inspected.
     */
    private void executeSetIdentify() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sessionID", sessionIdentifier);
        HashMap<String, Object> dataSetIdentify = new HashMap<String, Object>();
        dataSetIdentify.put("command", "identify");
        dataSetIdentify.put("data", data);
        getConfigApi().setIdentify(dataSetIdentify, new CancelableCallback<Boolean>(CANCELABLE_SET_IDENTIFY) {
            @Override
            public void onSuccess(Boolean returnedResult, Response response) {
                cancelCallbackIfNeeded(CANCELABLE_SET_IDENTIFY);
            }

            @Override
            public void onFailure(RetrofitError error) {
                cancelCallbackIfNeeded(CANCELABLE_SET_IDENTIFY);
            }
        });
    }

    /**
     * Reuses the setconfig command with only regdomain. The data map holds Objects here, so region
     * goes in as an Integer rather than a String. A true reply triggers a reboot, as in
     * executeSetConfig.
     */
    private void executeSetRegion(final int region) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sessionID", sessionIdentifier);
        data.put("regdomain", region);
        HashMap<String, Object> dataSetRegion = new HashMap<String, Object>();
        dataSetRegion.put("command", "setconfig");
        dataSetRegion.put("data", data);
        getConfigApi().setRegion(dataSetRegion, new CancelableCallback<Boolean>(CANCELABLE_SET_REGION) {
            @Override
            public void onSuccess(Boolean returnedResult, Response response) {
                if (returnedResult) {
                    executeReboot();
                }

                cancelCallbackIfNeeded(CANCELABLE_SET_REGION);
            }

            @Override
            public void onFailure(RetrofitError error) {
                cancelCallbackIfNeeded(CANCELABLE_SET_REGION);
            }
        });
    }

    /**
     * Last step after a successful setconfig. Its outcome is only logged and never reaches a
     * caller.
     */
    private void executeReboot() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sessionID", sessionIdentifier);
        HashMap<String, Object> dataReboot = new HashMap<String, Object>();
        dataReboot.put("command", "reboot");
        dataReboot.put("data", data);
        getConfigApi().setReboot(dataReboot, new CancelableCallback<Boolean>(CANCELABLE_REBOOT) {
            @Override
            public void onSuccess(Boolean returnedResult, Response response) {
                if (returnedResult) {
                    Log.d("AWSERVICE", "Reboot OK");
                }

                cancelCallbackIfNeeded(CANCELABLE_REBOOT);
            }

            @Override
            public void onFailure(RetrofitError error) {
                cancelCallbackIfNeeded(CANCELABLE_REBOOT);
            }
        });
    }

    /**
     * Delivers the list with a null error. The networks deserializer returns an empty list when
     * success is false, so a refused getaplist looks like an empty scan, not an error.
     */
    private void executeNetworks(final IHAWServiceInterface callback) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sessionID", sessionIdentifier);
        HashMap<String, Object> dataGetNetworks = new HashMap<String, Object>();
        dataGetNetworks.put("command", "getaplist");
        dataGetNetworks.put("data", data);
        getNetworksApi().getNetworks(dataGetNetworks, new CancelableCallback<ArrayList<ModelWifi>>(CANCELABLE_GET_NETWORKS) {
            @Override
            public void onSuccess(ArrayList<ModelWifi> returnedModel, Response response) {
                callback.onGetWifis(returnedModel, null);

                cancelCallbackIfNeeded(CANCELABLE_GET_NETWORKS);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.onGetWifis(null, error.getLocalizedMessage());

                cancelCallbackIfNeeded(CANCELABLE_GET_NETWORKS);
            }
        });
    }

    /**
     * Tags grouping callbacks in CancelableCallback's registry. Cancelling is done per tag, so
     * requests built with the same constant cancel one another.
     */
    private final static String CANCELABLE_LOGIN = "1";
    private final static String CANCELABLE_ERRORS = "2";
    private final static String CANCELABLE_SET_CONFIG = "3";
    private final static String CANCELABLE_SET_IDENTIFY = "4";
    private final static String CANCELABLE_SET_WPS = "5";
    private final static String CANCELABLE_SET_REGION = "6";
    private final static String CANCELABLE_REBOOT = "7";
    private final static String CANCELABLE_GET_NETWORKS = "8";
    private final static String CANCELABLE_REG_DOMAIN = "9";

    /**
     * Called at the end of each response handler. Only while isOldFirmware is true, every pending
     * callback registered under this tag is marked canceled and removed, so its later reply is
     * dropped. CancelableCallback removes the finishing callback itself in either case.
     */
    private void cancelCallbackIfNeeded(String cancelableTag) {
        if (isOldFirmware) {
            CancelableCallback.cancel(cancelableTag);
        }
    }

    /**
     * Lazily created APIs to handle the configuration of the Wi-Fi device
     */
    protected static ConfigAWAPI loginApi;
    /**
     * Login replies parse to the session ID string. A field already holding a non-null value, set
     * by package code or a subclass, is returned unchanged.
     */
    private static ConfigAWAPI getLoginApi() {
        if (loginApi == null) {
            ConfigAWService service = new ConfigAWService(String.class,
                    new DataLoginNetworkDeserializer());
            loginApi = service.getService();
        }

        return loginApi;
    }

    protected static ConfigAWAPI networksApi;
    /**
     * Replies parse to a list of ModelWifi; ConfigAWService receives only the raw ArrayList class.
     */
    private static ConfigAWAPI getNetworksApi() {
        if (networksApi == null) {
            ConfigAWService service = new ConfigAWService(ArrayList.class,
                    new DataGetNetworksDeserializer());
            networksApi = service.getService();
        }

        return networksApi;
    }

    protected static ConfigAWAPI configApi;
    /**
     * Shared by setconfig, wpsstart, identify, region and reboot requests, which all parse to the
     * Boolean success flag.
     */
    private static ConfigAWAPI getConfigApi() {
        if (configApi == null) {
            ConfigAWService service = new ConfigAWService(Boolean.class,
                    new DataBooleanNetworkDeserializer());
            configApi = service.getService();
        }

        return configApi;
    }

    protected static ConfigAWAPI lastErrorApi;
    /**
     * getinfo replies parse to a ModelWiFiDevice, or null when success is false.
     */
    private static ConfigAWAPI getLastErrorApi() {
        if (lastErrorApi == null) {
            ConfigAWService service = new ConfigAWService(ModelWiFiDevice.class,
                    new DataGetLastErrorDeserializer());
            lastErrorApi = service.getService();
        }

        return lastErrorApi;
    }

    protected static ConfigAWAPI regDomainApi;
    /**
     * getconfig replies parse to a ModelWifiConfig, or null when success is false.
     */
    private static ConfigAWAPI getRegDomainApi() {
        if (regDomainApi == null) {
            ConfigAWService service = new ConfigAWService(ModelWifiConfig.class,
                    new DataGetConfigDeserializer());
            regDomainApi = service.getService();
        }

        return regDomainApi;
    }
}
