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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One Python stand-in of stubs/ running as a subprocess for tests, on 127.0.0.1, with the test
 * routes every stand-in serves: GET /_state and POST /_reset.
 */
final class StandInProcess {

    private final Process process;
    final String baseUrl;

    private StandInProcess(Process process, int port) {
        this.process = process;
        this.baseUrl = "http://127.0.0.1:" + port;
    }

    /** Runs python3 stubs/script with args and waits until its HTTP port answers. */
    static StandInProcess start(String script, int port, String... args) {
        try {
            List<String> command = new ArrayList<>(Arrays.asList("python3",
                    new File(System.getProperty("user.dir"), "stubs/" + script).getPath()));
            command.addAll(Arrays.asList(args));
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.redirectErrorStream(true);
            pb.redirectOutput(new File(System.getProperty("java.io.tmpdir"),
                    new File(script).getName() + "-" + port + ".log"));
            StandInProcess standIn = new StandInProcess(pb.start(), port);
            Runtime.getRuntime().addShutdownHook(new Thread(standIn.process::destroy));
            // Up to 100 attempts 100 ms apart, roughly ten seconds plus connect timeouts;
            // request() turns a refused connection into IllegalStateException, which is what this
            // loop catches.
            for (int i = 0; i < 100; i++) {
                try {
                    standIn.request("GET", "/_state");
                    return standIn;
                } catch (IllegalStateException e) {
                    // A process that has already exited can never start answering, so waiting
                    // stops at once and its exit code is reported.
                    if (!standIn.process.isAlive()) {
                        throw new IllegalStateException(script + " exited: " + standIn.process.exitValue());
                    }
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException(script + " did not answer on port " + port);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean isAlive() {
        return process.isAlive();
    }

    void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }

    JSONObject state() {
        try {
            return new JSONObject(request("GET", "/_state"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String request(String method, String path) {
        try {
            // NO_PROXY keeps the loopback request away from any proxy configured for the JVM.
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(1000);
            c.setReadTimeout(5000);
            c.setRequestMethod(method);
            // A POST carries a zero-length body; an HTTP error status makes getInputStream throw,
            // which surfaces as IllegalStateException like a connection failure.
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
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static int freePort() {
        // Port 0 lets the system pick a free port; the socket is closed before returning so the
        // subprocess can bind that number.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
