package com.pelvetor.intesishome.support;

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

    private final StandInProcess standIn;

    private ModuleStandIn(StandInProcess standIn) {
        this.standIn = standIn;
    }

    /** The module with this access point name, started once, reset, and the one the app talks to. */
    public static synchronized ModuleStandIn use(String name) {
        ModuleStandIn module = sModules.get(name);
        if (module == null || !module.standIn.isAlive()) {
            int port = StandInProcess.freePort();
            module = new ModuleStandIn(StandInProcess.start("wifi-module/module_standin.py", port,
                    "--port", String.valueOf(port), "--name", name));
            sModules.put(name, module);
        }
        module.standIn.request("POST", "/_reset");
        System.setProperty("intesishome.module", module.standIn.baseUrl);
        return module;
    }

    /** Until the next use(name), the module answers this command with success false. */
    public void refuse(String command) {
        standIn.request("POST", "/_refuse/" + command);
    }

    /** The module's state: region, lastError, network, joined, identifyCount, wpsStarted, reboots... */
    public JSONObject state() {
        return standIn.state();
    }
}
