/*
 * Each public call builds a nested map of the form {command=name, data=fields} and sends it
 * through one of the five Retrofit services at the end, one per reply type, because a
 * ConfigAWService reads only a single type. Every command except getinfo first goes through login,
 * which passes the session ID, or null, to a SessionCommand that sends the real request. The
 * configuration setters stack network, wep and staticIP on one map, and sendConfig adds the
 * session ID to it. Only the getters report back, through their IHAW callbacks.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import com.pelvetor.intesishome.model.ModelWiFiDevice;
import com.pelvetor.intesishome.model.ModelWifi;
import com.pelvetor.intesishome.model.ModelWifiConfig;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Singleton client for an old-firmware module (access point INTESISHOME...). It speaks the same
 * /api.cgi JSON commands as AWService, and sends the security as its callers give it, in words
 * ("none", "wep", "wpa-personal") or as its number ("0".."3"); WEP may come with the
 * authentication ("open"/"shared") and key index ("1".."4") or without them. Static addresses
 * go as dotted text. Every command but getinfo logs in first; a setconfig the
 * module accepts is followed by a reboot.
 */
public class IHService implements IHAWServiceCompatible {

    /**
     * Created eagerly; instances hold no state of their own, since everything they use is in the
     * static services at the end.
     */
    private static final IHService ourInstance = new IHService();

    /**
     * Continuation of login: run gets the session ID, or null when there is none, and each
     * implementation checks for null first.
     */
    private interface SessionCommand {
        void run(String sessionID);
    }

    public static IHService getInstance() {
        return ourInstance;
    }

    private IHService() {

    }

    @Override
    public void getNetworks(final IHAWServiceInterface callback) {
        login(new SessionCommand() {
            @Override
            public void run(String sessionID) {
                // A failed login reaches the callback as (null, null), while a failed getaplist
                // passes the error's message as the second argument.
                if (sessionID == null) {
                    callback.onGetWifis(null, null);
                    return;
                }
                networksApi.getNetworks(command("getaplist", data(sessionID)),
                        new CancelableCallback<ArrayList<ModelWifi>>() {
                    @Override
                    public void onSuccess(ArrayList<ModelWifi> wifis, Response response) {
                        callback.onGetWifis(wifis, null);
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        callback.onGetWifis(null, error.getLocalizedMessage());
                    }
                });
            }
        });
    }

    @Override
    public void getLastError(final IHAWLastErrorInterface callback) {
        // getinfo is sent without logging in. A null reply and a failed request both report 0, so
        // the callback cannot tell them apart from a lastError of 0.
        lastErrorApi.getLastError(command("getinfo", null), new CancelableCallback<ModelWiFiDevice>() {
            @Override
            public void onSuccess(ModelWiFiDevice device, Response response) {
                callback.onGetLastError(device != null ? device.lastError : 0);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.onGetLastError(0);
            }
        });
    }

    @Override
    public void getRegDomain(final IHAWRegDomainInterface callback) {
        login(new SessionCommand() {
            @Override
            public void run(String sessionID) {
                if (sessionID == null) {
                    // Every path that ends without a config reports 2 instead: a failed login, a
                    // null reply or a failed request.
                    callback.onGetRegDomain(2);
                    return;
                }
                regDomainApi.getRegDomain(command("getconfig", data(sessionID)),
                        new CancelableCallback<ModelWifiConfig>() {
                    @Override
                    public void onSuccess(ModelWifiConfig config, Response response) {
                        callback.onGetRegDomain(config != null ? config.regDomain : 2);
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        callback.onGetRegDomain(2);
                    }
                });
            }
        });
    }

    /**
     * The security text goes to the module unchanged as its security field; nothing here checks or
     * converts it.
     */
    @Override
    public void setConfig(String SSID, String security, String password) {
        sendConfig(network(SSID, security, password));
    }

    public void setWEPConfig(String SSID, String security, String password, String authMode,
                             String keyIndex) {
        sendConfig(wep(network(SSID, security, password), authMode, keyIndex));
    }

    public void setStaticIPConfig(String SSID, String security, String password, String ip,
                                  String mask, String gateway) {
        // dhcp is set to "0" alongside the ip, netmask and default gateway fields.
        sendConfig(staticIP(network(SSID, security, password), ip, mask, gateway));
    }

    public void setStaticIPWEPConfig(String SSID, String security, String password,
                                     String authMode, String keyIndex, String ip, String mask,
                                     String gateway) {
        // wep runs before staticIP on the same map, so a single setconfig carries the network, WEP
        // and address fields together.
        sendConfig(staticIP(wep(network(SSID, security, password), authMode, keyIndex), ip, mask,
                gateway));
    }

    @Override
    public void setRegion(int region) {
        // A setconfig holding only the region; as with the network setters, an accepted one is
        // followed by a reboot.
        HashMap<String, Object> config = new HashMap<>();
        config.put("regdomain", region);
        sendConfig(config);
    }

    @Override
    public void setWPS() {
        sendSimple("wpsstart");
    }

    @Override
    public void setIdentify() {
        sendSimple("identify");
    }

    private HashMap<String, Object> network(String SSID, String security, String password) {
        HashMap<String, Object> config = new HashMap<>();
        config.put("ssid", SSID);
        config.put("security", security);
        config.put("pass", password);
        return config;
    }

    /**
     * Mutates and returns the map it is given, so the calls nest as wep(network(...)); staticIP
     * works the same way.
     */
    private HashMap<String, Object> wep(HashMap<String, Object> config, String authMode,
                                        String keyIndex) {
        config.put("wepauth", authMode);
        config.put("wepkeyindex", keyIndex);
        return config;
    }

    private HashMap<String, Object> staticIP(HashMap<String, Object> config, String ip,
                                             String mask, String gateway) {
        config.put("dhcp", "0");
        config.put("ip", ip);
        config.put("netmask", mask);
        config.put("dfltgw", gateway);
        return config;
    }

    private void sendConfig(final HashMap<String, Object> config) {
        login(new SessionCommand() {
            @Override
            public void run(final String sessionID) {
                if (sessionID == null) return;
                // The session ID joins the settings inside the same data map. When login fails,
                // nothing is sent and no caller hears of it.
                config.put("sessionID", sessionID);
                configApi.setNetworks(command("setconfig", config), new CancelableCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean accepted, Response response) {
                        // Only an accepted setconfig triggers the reboot, which reuses this
                        // session instead of logging in again; a refused or failed setconfig sends
                        // nothing more.
                        if (accepted) {
                            sendSimple("reboot", sessionID);
                        }
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                    }
                });
            }
        });
    }

    /**
     * Logs in, then sends a command whose data is the session ID alone; without a session nothing
     * is sent.
     */
    private void sendSimple(final String name) {
        login(new SessionCommand() {
            @Override
            public void run(String sessionID) {
                if (sessionID != null) {
                    sendSimple(name, sessionID);
                }
            }
        });
    }

    private void sendSimple(String name, String sessionID) {
        // All simple commands (wpsstart, identify and reboot) go through setIdentify on configApi,
        // because each replies with one Boolean; the reply and any error are both ignored.
        configApi.setIdentify(command(name, data(sessionID)), new CancelableCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean accepted, Response response) {
            }

            @Override
            public void onFailure(RetrofitError error) {
            }
        });
    }

    /**
     * Runs the command with a new session ID, or with null when the module refuses the login or
     * does not answer.
     */
    private void login(final SessionCommand command) {
        // The login command carries the module's fixed account as its data, and no session ID.
        HashMap<String, Object> credentials = new HashMap<>();
        credentials.put("username", "admin");
        credentials.put("password", "admin");
        loginApi.login(command("login", credentials), new CancelableCallback<String>() {
            @Override
            public void onSuccess(String sessionID, Response response) {
                // An empty session ID counts as a refused login: both "" and null become null, so
                // the commands only need to test for null.
                command.run(sessionID == null || sessionID.isEmpty() ? null : sessionID);
            }

            @Override
            public void onFailure(RetrofitError error) {
                command.run(null);
            }
        });
    }

    private static HashMap<String, Object> data(String sessionID) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("sessionID", sessionID);
        return data;
    }

    private static HashMap<String, Object> command(String name, HashMap<String, Object> data) {
        // For example, command("getaplist", data("abc")) gives {command=getaplist,
        // data={sessionID=abc}}; getinfo passes null data.
        HashMap<String, Object> command = new HashMap<>();
        command.put("command", name);
        command.put("data", data);
        return command;
    }

    /**
     * Static fields initialize in textual order after ourInstance, whose constructor touches none
     * of them, so all are set before any method runs. Login replies are read as the session ID
     * string.
     */
    private static final ConfigAWAPI loginApi =
            new ConfigAWService(String.class, new DataLoginNetworkDeserializer()).getService();
    /**
     * getaplist replies become the ModelWifi list passed to onGetWifis.
     */
    private static final ConfigAWAPI networksApi =
            new ConfigAWService(ArrayList.class, new DataGetNetworksDeserializer()).getService();
    private static final ConfigAWAPI configApi =
            new ConfigAWService(Boolean.class, new DataBooleanNetworkDeserializer()).getService();
    private static final ConfigAWAPI lastErrorApi =
            new ConfigAWService(ModelWiFiDevice.class, new DataGetLastErrorDeserializer()).getService();
    private static final ConfigAWAPI regDomainApi =
            new ConfigAWService(ModelWifiConfig.class, new DataGetConfigDeserializer()).getService();
}
