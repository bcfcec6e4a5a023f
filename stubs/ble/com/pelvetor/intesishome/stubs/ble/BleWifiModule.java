/*
 * Stand-in of the unit's Wi-Fi module as a Bluetooth LE peripheral (a device, not this app), built on
 * Robolectric's Bluetooth shadows for the tests. It advertises service BAF0 with one manufacturer-data
 * record and its name, offers GATT service BAF0 with the write characteristic BAF1 and the notify
 * characteristic BAF2 (+ CCC descriptor 2902), takes the MTU request, and answers the JSON commands
 * written to BAF1 (getinfo, getconfig, getaplist, identify, wpsstart, reboot, setconfig) with
 * notifications on BAF2 in chunks: "##", chunk count, 1-based chunk index, payload. It keeps the
 * module's state: the station settings received, the region, WPS and identify requests, reboots and
 * the last error of its last attempt to join the configured network (made on reboot) among the access
 * points it sees.
 */
package com.pelvetor.intesishome.stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@SuppressWarnings("deprecation")
public class BleWifiModule {
    public static final UUID SERVICE = UUID.fromString("0000BAF0-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE = UUID.fromString("0000BAF1-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY = UUID.fromString("0000BAF2-0000-1000-8000-00805F9B34FB");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /** Link-layer status of a connection attempt to a device that doesn't answer. */
    public static final int STATUS_NOT_FOUND = 133;
    /** Link-layer status when an open link times out (the device went away). */
    public static final int STATUS_TIMEOUT = 8;
    /** Bytes of an ATT notification header; a chunk header is 4 more ("##", count, index). */
    private static final int ATT_HEADER = 3, CHUNK_HEADER = 4;

    /** An access point in the module's range, with the key it accepts. */
    public static class AccessPoint {
        final String ssid, bssid, password;
        final int security, channel, rssi;

        public AccessPoint(String ssid, String bssid, int security, int channel, int rssi, String password) {
            this.ssid = ssid; this.bssid = bssid; this.security = security;
            this.channel = channel; this.rssi = rssi; this.password = password;
        }
    }

    public final BluetoothDevice device;
    private final int companyId;
    private final List<AccessPoint> accessPoints = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    // the link
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int mtu = 23;
    private boolean notifying;
    private boolean poweredOn = true;
    private boolean rebooting;

    // the module's state
    public String ssid, password;
    public Integer security;
    public boolean dhcp = true;
    public int[] ip, netmask, gateway, dns1, dns2;
    public int regdomain = 1;
    public boolean wpsStarted;
    public int identifyCount, rebootCount, lastError;
    public String joinedSsid;

    /** companyId: the manufacturer's id, sent little-endian in the manufacturer-data record. */
    public BleWifiModule(Context context, String address, String name, int companyId) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.device = adapter.getRemoteDevice(address);
        this.companyId = companyId;
        shadowOf(device).setName(name);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
        // in the air: what the phone's LE scanner reports for this module
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement(-60));
    }

    public BleWifiModule addAccessPoint(AccessPoint accessPoint) {
        accessPoints.add(accessPoint);
        return this;
    }

    /** Flags, the 16-bit service UUID BAF0, one manufacturer record (id + address bytes), the name. */
    private ScanResult advertisement(int rssi) {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2); ad.write(0x01); ad.write(0x06);
        ad.write(3); ad.write(0x03); ad.write(0xF0); ad.write(0xBA);
        byte[] mac = new byte[6];
        String[] octets = device.getAddress().split(":");
        for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(octets[i], 16);
        ad.write(3 + mac.length); ad.write(0xFF); ad.write(companyId & 0xFF); ad.write((companyId >> 8) & 0xFF);
        ad.write(mac, 0, mac.length);
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        ad.write(1 + name.length); ad.write(0x09); ad.write(name, 0, name.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** The module loses power: an open link times out and later connection attempts find nothing. */
    public synchronized void powerOff() {
        poweredOn = false;
        if (gatt != null) dropLink(gatt, STATUS_TIMEOUT);
    }

    /** Called inside device.connectGatt(...) with the phone's new BluetoothGatt. */
    private synchronized void onConnectGatt(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        if (!poweredOn) {
            BluetoothGattCallback callback = sg.getGattCallback();
            main.post(() -> callback.onConnectionStateChange(g, STATUS_NOT_FOUND, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        gatt = g;
        mtu = 23;
        notifying = false;
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        app = sg.getGattCallback();
        sg.setGattCallback(new Link());     // what the phone sends now passes through the module
        main.post(() -> sg.notifyConnection(device.getAddress()));
    }

    private void dropLink(BluetoothGatt g, int status) {
        gatt = null;
        BluetoothGattCallback callback = shadowOf(g).getGattCallback();
        main.post(() -> callback.onConnectionStateChange(g, status, BluetoothProfile.STATE_DISCONNECTED));
    }

    private class Link extends BluetoothGattCallback {
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) { app.onConnectionStateChange(g, status, newState); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            synchronized (BleWifiModule.this) { mtu = Math.min(newMtu, 517); }
            app.onMtuChanged(g, newMtu, status);
        }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            synchronized (BleWifiModule.this) {
                notifying = CCC.equals(d.getUuid()) && !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid())) received(g, value);
        }
    }

    /** One request written to BAF1: run it and notify the reply. */
    private synchronized void received(BluetoothGatt g, byte[] value) {
        if (g != gatt) return;
        JSONObject reply;
        try {
            reply = run(new JSONObject(new String(value, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            reply = failure();
        }
        send(g, reply.toString());
        if (rebooting) {
            rebooting = false;
            join();
            main.post(() -> shadowOf(g).notifyDisconnection(device.getAddress()));   // restarts: the link goes
            gatt = null;
        }
    }


    private JSONObject run(JSONObject request) throws JSONException {
        String command = request.optString("command");
        JSONObject data = new JSONObject();
        switch (command) {
            case "getinfo":
                data.put("info", new JSONObject().put("lastError", lastError));
                break;
            case "getconfig":
                data.put("config", new JSONObject().put("regdomain", regdomain));
                break;
            case "getaplist":
                JSONArray list = new JSONArray();
                for (AccessPoint ap : accessPoints) {
                    list.put(new JSONObject().put("ssid", ap.ssid).put("ishidden", false).put("bssid", ap.bssid)
                            .put("security", ap.security).put("channel", ap.channel).put("rssi", ap.rssi));
                }
                data.put("getaplist", list);
                break;
            case "identify":
                identifyCount++;
                data.put("blinktime", 10);
                break;
            case "wpsstart":
                wpsStarted = true;
                break;
            case "reboot":
                rebootCount++;
                rebooting = true;
                break;
            case "setconfig":
                if (!setConfig(request.optJSONObject("data"))) return failure();
                data.put("rebootrequired", true);
                break;
            default:
                return failure();
        }
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject failure() {
        try {
            return new JSONObject().put("success", false).put("data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores what a setconfig carries: the station settings and/or the region. */
    private boolean setConfig(JSONObject data) throws JSONException {
        if (data == null || !(data.has("ssid") || data.has("regdomain"))) return false;
        if (data.has("regdomain")) {
            int region = data.getInt("regdomain");
            if (region < 0 || region > 2) return false;
            regdomain = region;
        }
        if (data.has("ssid")) {
            ssid = data.getString("ssid");
            security = data.optInt("security", 0);
            password = data.has("pass") ? data.getString("pass") : null;
            dhcp = data.optBoolean("dhcp", true);
            ip = ints(data.optJSONArray("ip"));
            netmask = ints(data.optJSONArray("netmask"));
            gateway = ints(data.optJSONArray("dfltgw"));
            dns1 = ints(data.optJSONArray("dns1"));
            dns2 = ints(data.optJSONArray("dns2"));
        }
        return true;
    }

    private static int[] ints(JSONArray array) throws JSONException {
        if (array == null) return null;
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) values[i] = array.getInt(i);
        return values;
    }

    /** After a reboot: join the configured network; the codes are the module's last-error codes. */
    private void join() {
        joinedSsid = null;
        if (ssid == null) return;
        AccessPoint found = null;
        for (AccessPoint ap : accessPoints) if (ap.ssid.equals(ssid)) found = ap;
        if (found == null) {
            lastError = 1;                                             // SSID not found
        } else if (found.security != 0 && !found.password.equals(password)) {
            lastError = 2;                                             // authentication failed / invalid key
        } else {
            lastError = 0;
            joinedSsid = ssid;
        }
    }

    /** The reply as notifications on BAF2, each "##" + count + index + as much payload as the MTU lets through. */
    private void send(BluetoothGatt g, String reply) {
        if (!notifying) return;
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        int size = mtu - ATT_HEADER - CHUNK_HEADER;
        int count = Math.max(1, (bytes.length + size - 1) / size);
        if (count > Byte.MAX_VALUE) throw new IllegalStateException("reply too long for one exchange");
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int from = i * size, to = Math.min(bytes.length, from + size);
            byte[] packet = new byte[CHUNK_HEADER + to - from];
            packet[0] = '#'; packet[1] = '#'; packet[2] = (byte) count; packet[3] = (byte) (i + 1);
            System.arraycopy(bytes, from, packet, CHUNK_HEADER, to - from);
            packets.add(packet);
        }
        BluetoothGattCallback callback = app;
        main.post(() -> {
            for (byte[] packet : packets) {
                notify.setValue(packet);
                callback.onCharacteristicChanged(g, notify, packet);
            }
        });
    }
}
