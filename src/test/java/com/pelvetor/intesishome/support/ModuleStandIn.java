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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs the Wi-Fi module stand-in (stubs/wifi-module/module_standin.py) as subprocesses for tests:
 * one per module name, on a free port. use(name) resets that module and points the app's module
 * address (system property intesishome.module) at it; state() reads the module back.
 */
public final class ModuleStandIn {

    private static final Map<String, ModuleStandIn> sModules = new HashMap<>();

    private final Process process;
    private final String baseUrl;

    private ModuleStandIn(Process process, int port) {
        this.process = process;
        this.baseUrl = "http://127.0.0.1:" + port;
    }

    /** The module with this access point name, started once, reset, and the one the app talks to. */
    public static synchronized ModuleStandIn use(String name) {
        ModuleStandIn module = sModules.get(name);
        if (module == null || !module.process.isAlive()) {
            module = start(name);
            sModules.put(name, module);
        }
        module.request("POST", "/_reset");
        System.setProperty("intesishome.module", module.baseUrl);
        return module;
    }

    /** The module's state: region, lastError, network, joined, identifyCount, wpsStarted, reboots... */
    public JSONObject state() {
        try {
            return new JSONObject(request("GET", "/_state"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ModuleStandIn start(String name) {
        try {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            File script = new File(System.getProperty("user.dir"), "stubs/wifi-module/module_standin.py");
            ProcessBuilder pb = new ProcessBuilder("python3", script.getPath(), "--port", String.valueOf(port), "--name", name);
            pb.redirectErrorStream(true);
            pb.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "module-standin-" + port + ".log"));
            ModuleStandIn module = new ModuleStandIn(pb.start(), port);
            Runtime.getRuntime().addShutdownHook(new Thread(module.process::destroy));
            for (int i = 0; i < 100; i++) {
                try {
                    module.get("/_state");
                    return module;
                } catch (IOException e) {
                    if (!module.process.isAlive()) {
                        throw new IllegalStateException("module stand-in exited: " + module.process.exitValue());
                    }
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException("module stand-in did not answer on port " + port);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private String request(String method, String path) {
        try {
            return method.equals("GET") ? get(path) : post(path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String get(String path) throws IOException {
        return read(open(path, "GET"));
    }

    private String post(String path) throws IOException {
        HttpURLConnection c = open(path, "POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        return read(c);
    }

    private HttpURLConnection open(String path, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(1000);
        c.setReadTimeout(5000);
        c.setRequestMethod(method);
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
