package com.pelvetor.intesishome.support;

import org.json.JSONObject;

/**
 * Runs the cloud stand-in (stubs/cloud/cloud_standin.py) as a subprocess for tests: one process per
 * JVM, on free ports, with the app's cloud address (system property intesishome.cloud) pointed at
 * it before the app reads it. reset() reseeds its data between tests; state() reads it back.
 */
public final class CloudStandIn {

    private static StandInProcess sStandIn;
    private static int sHttpPort;
    private static int sTcpPort;

    private CloudStandIn() {}

    /** Starts the stand-in once and waits until its HTTP port answers. */
    public static synchronized void start() {
        if (sStandIn != null && sStandIn.isAlive()) {
            return;
        }
        if (sHttpPort == 0) {   // a restart keeps the address the app has read
            sHttpPort = Integer.getInteger("cloud.http.port", StandInProcess.freePort());
            sTcpPort = Integer.getInteger("cloud.tcp.port", StandInProcess.freePort());
        }
        System.setProperty("intesishome.cloud", baseUrl());
        sStandIn = StandInProcess.start("cloud/cloud_standin.py", sHttpPort,
                "--http-port", String.valueOf(sHttpPort), "--tcp-port", String.valueOf(sTcpPort));
    }

    public static synchronized void stop() {
        if (sStandIn != null) {
            sStandIn.stop();
            sStandIn = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + sHttpPort;
    }

    public static int tcpPort() {
        return sTcpPort;
    }

    /** Reseeds the stand-in's data from its data file. */
    public static void reset() {
        sStandIn.request("POST", "/_reset");
    }

    /** The stand-in's current accounts, installations, devices, scenes, patterns and requests. */
    public static JSONObject state() {
        return sStandIn.state();
    }
}
