package com.pelvetor.intesishome;

/**
 * Build-time settings of the app: endpoints, token and features.
 * The servers' addresses come from Java system properties and default to this machine:
 * intesishome.cloud (control API, account API and web pages) and intesishome.demo (demo API).
 */
public class AppConstants {

    private static final String cloud = System.getProperty("intesishome.cloud", "http://127.0.0.1:18080");

    public static final String apiEndpoint = cloud + "/api";
    public static final String apiDemoEndpoint = System.getProperty("intesishome.demo", cloud + "/demo");
    public static final String apiVersion = "1.0";
    public static final String apiToken = System.getProperty("intesishome.apiToken", "ish-standin-token");
    /** Basic-authentication account sent with every request, when the settings give one. */
    public static final String apiUser = System.getProperty("intesishome.apiUser");
    public static final String apiPassword = System.getProperty("intesishome.apiPassword", "");

    public static final String contentProviderAuthority = "com.pelvetor.intesishome.provider";
    public static final String appTitle = "IntesisHome";

    public static final String aboutEndpoint = cloud + "/web/about";
    public static final String helpEndpoint = cloud + "/web/help";
    public static final String passwordEndpoint = cloud + "/web/password";
    public static final String termsEndpoint = cloud + "/web/terms";
    public static final String wifiConfigEndpoint = cloud + "/web/wifi-help";

    public static final boolean hasCalendars = true;
    public static final boolean hasHelp = true;
}
