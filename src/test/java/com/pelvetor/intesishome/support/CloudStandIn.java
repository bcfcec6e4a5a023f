package com.pelvetor.intesishome.support;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Runs the cloud stand-in (stubs/cloud/cloud_standin.py) as a subprocess for tests: one process per
 * JVM, on free ports, with the app's cloud address (system property intesishome.cloud) pointed at
 * it before the app reads it. reset() reseeds its data between tests; state() reads it back.
 */
public final class CloudStandIn {

    private static Process sProcess;
    private static int sHttpPort;
    private static int sTcpPort;

    private CloudStandIn() {}

    /** Starts the stand-in once and waits until its HTTP port answers. */
    public static synchronized void start() {
        if (sProcess != null && sProcess.isAlive()) {
            return;
        }
        try {
            if (sHttpPort == 0) {   // a restart keeps the address the app has read
                sHttpPort = Integer.getInteger("cloud.http.port", freePort());
                sTcpPort = Integer.getInteger("cloud.tcp.port", freePort());
            }
            File script = new File(System.getProperty("user.dir"), "stubs/cloud/cloud_standin.py");
            ProcessBuilder pb = new ProcessBuilder("python3", script.getPath(),
                    "--http-port", String.valueOf(sHttpPort), "--tcp-port", String.valueOf(sTcpPort));
            pb.redirectErrorStream(true);
            pb.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "cloud-standin-" + sHttpPort + ".log"));
            sProcess = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(CloudStandIn::stop));
            System.setProperty("intesishome.cloud", baseUrl());
            for (int i = 0; i < 100; i++) {
                try {
                    get("/_state");
                    return;
                } catch (IOException e) {
                    if (!sProcess.isAlive()) {
                        throw new IllegalStateException("cloud stand-in exited: " + sProcess.exitValue());
                    }
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException("cloud stand-in did not answer on port " + sHttpPort);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (sProcess != null) {
            sProcess.destroy();
            try {
                sProcess.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sProcess = null;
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
        try {
            request("POST", "/_reset");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's current accounts, installations, devices, scenes, patterns and requests. */
    public static JSONObject state() {
        try {
            return new JSONObject(get("/_state"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(String path) throws IOException {
        return request("GET", path);
    }

    private static String request(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(1000);
        c.setReadTimeout(5000);
        c.setRequestMethod(method);
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(new byte[0]);
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
