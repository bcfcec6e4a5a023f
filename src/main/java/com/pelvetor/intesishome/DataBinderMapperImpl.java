/*
 * Maps Android layout resource ids and root-view tags to the binding classes for the app's 21
 * layouts, for the androidx data binding framework. A static SparseIntArray turns each R.layout id
 * into a private code from 1 to 21. getDataBinder switches on that code, checks that the root
 * view's tag names the same layout, and builds the matching binding. getLayoutId runs the reverse
 * path, from tag string back to R.layout id, through a separate HashMap, so both tables and the
 * switch must list the same layouts and tags. convertBrIdToString reads a two-entry table of
 * binding variable names, and collectDependencies returns one further mapper.
 */
package com.pelvetor.intesishome;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.databinding.ActivityConfigWifiBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceAdvancedConfigBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceConfigDoneBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceManualConfigBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceScanQrBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWifiNetworkBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWifiNetworksBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWpsConfigBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDevicesBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiAutoBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiDetailBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiDiscoverDevicesBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiInfoBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiManualBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiModesBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiScanQrBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiSettingsBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiSuccessBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiWpsBindingImpl;
import com.pelvetor.intesishome.databinding.ItemBleDeviceBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All lookup tables are static and filled in class initializers, so instances hold no state of
 * their own and every method reads the same shared tables.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private layout codes run from 1 to 21 with no gaps and start at 1 because SparseIntArray.get
   * returns 0 for an absent key, which getDataBinder treats as "not one of these layouts". Adding
   * a layout takes a fresh code, a lookup entry, a switch case and a tag entry in
   * InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYCONFIGWIFI = 1;

  private static final int LAYOUT_FRAGMENTBLEDEVICE = 2;

  private static final int LAYOUT_FRAGMENTBLEDEVICEADVANCEDCONFIG = 3;

  private static final int LAYOUT_FRAGMENTBLEDEVICECONFIGDONE = 4;

  private static final int LAYOUT_FRAGMENTBLEDEVICEMANUALCONFIG = 5;

  private static final int LAYOUT_FRAGMENTBLEDEVICESCANQR = 6;

  private static final int LAYOUT_FRAGMENTBLEDEVICEWIFINETWORK = 7;

  private static final int LAYOUT_FRAGMENTBLEDEVICEWIFINETWORKS = 8;

  private static final int LAYOUT_FRAGMENTBLEDEVICEWPSCONFIG = 9;

  private static final int LAYOUT_FRAGMENTBLEDEVICES = 10;

  private static final int LAYOUT_FRAGMENTCONFIGWIFIAUTO = 11;

  private static final int LAYOUT_FRAGMENTCONFIGWIFIDETAIL = 12;

  private static final int LAYOUT_FRAGMENTCONFIGWIFIDISCOVERDEVICES = 13;

  private static final int LAYOUT_FRAGMENTCONFIGWIFIINFO = 14;

  private static final int LAYOUT_FRAGMENTCONFIGWIFIMANUAL = 15;

  private static final int LAYOUT_FRAGMENTCONFIGWIFIMODES = 16;

  private static final int LAYOUT_FRAGMENTCONFIGWIFISCANQR = 17;

  private static final int LAYOUT_FRAGMENTCONFIGWIFISETTINGS = 18;

  private static final int LAYOUT_FRAGMENTCONFIGWIFISUCCESS = 19;

  private static final int LAYOUT_FRAGMENTCONFIGWIFIWPS = 20;

  private static final int LAYOUT_ITEMBLEDEVICE = 21;

  /**
   * Keys are R.layout ids and values are the private codes above; the initial capacity of 21
   * matches the entries put below, so the array need not grow while the static block fills it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(21);

  static {
    // Each R.layout id gets exactly one code; a repeated id would overwrite the earlier code, and
    // a missing one makes getDataBinder return null for that layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_config_wifi, LAYOUT_ACTIVITYCONFIGWIFI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device, LAYOUT_FRAGMENTBLEDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device_advanced_config, LAYOUT_FRAGMENTBLEDEVICEADVANCEDCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device_config_done, LAYOUT_FRAGMENTBLEDEVICECONFIGDONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device_manual_config, LAYOUT_FRAGMENTBLEDEVICEMANUALCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device_scan_qr, LAYOUT_FRAGMENTBLEDEVICESCANQR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device_wifi_network, LAYOUT_FRAGMENTBLEDEVICEWIFINETWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device_wifi_networks, LAYOUT_FRAGMENTBLEDEVICEWIFINETWORKS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_device_wps_config, LAYOUT_FRAGMENTBLEDEVICEWPSCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_devices, LAYOUT_FRAGMENTBLEDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_auto, LAYOUT_FRAGMENTCONFIGWIFIAUTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_detail, LAYOUT_FRAGMENTCONFIGWIFIDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_discover_devices, LAYOUT_FRAGMENTCONFIGWIFIDISCOVERDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_info, LAYOUT_FRAGMENTCONFIGWIFIINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_manual, LAYOUT_FRAGMENTCONFIGWIFIMANUAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_modes, LAYOUT_FRAGMENTCONFIGWIFIMODES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_scan_qr, LAYOUT_FRAGMENTCONFIGWIFISCANQR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_settings, LAYOUT_FRAGMENTCONFIGWIFISETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_success, LAYOUT_FRAGMENTCONFIGWIFISUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_config_wifi_wps, LAYOUT_FRAGMENTCONFIGWIFIWPS);
    // This last entry fills the 21 slots reserved for the array.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ble_device, LAYOUT_ITEMBLEDEVICE);
  }

  /**
   * Resolves the layout id to a private code, then requires the view's tag to be the exact string
   * for that layout before constructing its binding. Example: R.layout.fragment_ble_devices looks
   * up to 10, case 10 compares the tag with "layout/fragment_ble_devices_0", and on a match
   * returns a new FragmentBleDevicesBindingImpl over the view. An unknown layout id returns null
   * without reading the tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only codes 1 to 21 pass; 0 comes from a layout id absent from the lookup.
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so a view of an unknown layout may be untagged
      // without error.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view carries no tag fails hard here rather than returning
        // null.
        throw new RuntimeException("view must have a tag");
      }
      // Every code put in the lookup has a case, and each case either returns or throws, so no
      // known layout falls through to the final return.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONFIGWIFI: {
          // equals is called on the literal, so a tag that is not a String simply fails the match
          // and reaches the throw below.
          if ("layout/activity_config_wifi_0".equals(tag)) {
            return new ActivityConfigWifiBindingImpl(component, view);
          }
          // A tag naming another layout, or any other object, is rejected with the received value
          // in the message.
          throw new IllegalArgumentException("The tag for activity_config_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICE: {
          if ("layout/fragment_ble_device_0".equals(tag)) {
            return new FragmentBleDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICEADVANCEDCONFIG: {
          if ("layout/fragment_ble_device_advanced_config_0".equals(tag)) {
            return new FragmentBleDeviceAdvancedConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device_advanced_config is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICECONFIGDONE: {
          if ("layout/fragment_ble_device_config_done_0".equals(tag)) {
            return new FragmentBleDeviceConfigDoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device_config_done is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICEMANUALCONFIG: {
          if ("layout/fragment_ble_device_manual_config_0".equals(tag)) {
            return new FragmentBleDeviceManualConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device_manual_config is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICESCANQR: {
          if ("layout/fragment_ble_device_scan_qr_0".equals(tag)) {
            return new FragmentBleDeviceScanQrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device_scan_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICEWIFINETWORK: {
          if ("layout/fragment_ble_device_wifi_network_0".equals(tag)) {
            return new FragmentBleDeviceWifiNetworkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device_wifi_network is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICEWIFINETWORKS: {
          if ("layout/fragment_ble_device_wifi_networks_0".equals(tag)) {
            return new FragmentBleDeviceWifiNetworksBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device_wifi_networks is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICEWPSCONFIG: {
          if ("layout/fragment_ble_device_wps_config_0".equals(tag)) {
            return new FragmentBleDeviceWpsConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_device_wps_config is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBLEDEVICES: {
          if ("layout/fragment_ble_devices_0".equals(tag)) {
            return new FragmentBleDevicesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ble_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFIAUTO: {
          if ("layout/fragment_config_wifi_auto_0".equals(tag)) {
            return new FragmentConfigWifiAutoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_auto is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFIDETAIL: {
          if ("layout/fragment_config_wifi_detail_0".equals(tag)) {
            return new FragmentConfigWifiDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFIDISCOVERDEVICES: {
          if ("layout/fragment_config_wifi_discover_devices_0".equals(tag)) {
            return new FragmentConfigWifiDiscoverDevicesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_discover_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFIINFO: {
          if ("layout/fragment_config_wifi_info_0".equals(tag)) {
            return new FragmentConfigWifiInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFIMANUAL: {
          if ("layout/fragment_config_wifi_manual_0".equals(tag)) {
            return new FragmentConfigWifiManualBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_manual is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFIMODES: {
          if ("layout/fragment_config_wifi_modes_0".equals(tag)) {
            return new FragmentConfigWifiModesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_modes is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFISCANQR: {
          if ("layout/fragment_config_wifi_scan_qr_0".equals(tag)) {
            return new FragmentConfigWifiScanQrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_scan_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFISETTINGS: {
          if ("layout/fragment_config_wifi_settings_0".equals(tag)) {
            return new FragmentConfigWifiSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFISUCCESS: {
          if ("layout/fragment_config_wifi_success_0".equals(tag)) {
            return new FragmentConfigWifiSuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_success is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONFIGWIFIWPS: {
          if ("layout/fragment_config_wifi_wps_0".equals(tag)) {
            return new FragmentConfigWifiWpsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_config_wifi_wps is invalid. Received: " + tag);
        }
        // Last case; 21 is the highest code in the lookup.
        case  LAYOUT_ITEMBLEDEVICE: {
          if ("layout/item_ble_device_0".equals(tag)) {
            return new ItemBleDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_ble_device is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller this mapper has no binding for the given layout id.
    return null;
  }

  /**
   * Overload for a layout given as several root views. A null or empty array returns null at once;
   * for a known layout id only the first view's tag is checked. Every call that does not throw
   * returns null, and no layout listed here builds a binding from several views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view overload, so unknown ids skip the tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected; the rest of the array is never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverses the tag check in getDataBinder by mapping a root-view tag string back to its R.layout
   * id, and returns 0 for a null tag or any tag not in the table. Example:
   * "layout/item_ble_device_0" yields R.layout.item_ble_device, while "layout/item_ble_device_1"
   * yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // HashMap.get returns null for a missing key; the ternary turns that null into 0 instead of
    // unboxing it into a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name stored for a binding-variable id, or null for any id other than 0 and 1,
   * since SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Each call builds a new list of capacity 1 holding a new instance of the base adapters mapper
   * from the androidx data binding library.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is required because that mapper shares the simple name
    // DataBinderMapperImpl with this class, so it cannot be imported.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the binding-variable names, with 0 mapped to "_all" and 1 to "viewModel". As a static
   * nested class, it builds its table on first access to sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Tag-to-layout table used only by getLayoutId. Its 21 keys must match, character for character,
   * the literals compared in getDataBinder, or a tag accepted there would resolve to 0 here. It is
   * initialized on first access to sKeys.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(21);

    static {
      // Every key has the form layout/<layout name>_0, the same form the single-view getDataBinder
      // compares against.
      sKeys.put("layout/activity_config_wifi_0", R.layout.activity_config_wifi);
      sKeys.put("layout/fragment_ble_device_0", R.layout.fragment_ble_device);
      sKeys.put("layout/fragment_ble_device_advanced_config_0", R.layout.fragment_ble_device_advanced_config);
      sKeys.put("layout/fragment_ble_device_config_done_0", R.layout.fragment_ble_device_config_done);
      sKeys.put("layout/fragment_ble_device_manual_config_0", R.layout.fragment_ble_device_manual_config);
      sKeys.put("layout/fragment_ble_device_scan_qr_0", R.layout.fragment_ble_device_scan_qr);
      sKeys.put("layout/fragment_ble_device_wifi_network_0", R.layout.fragment_ble_device_wifi_network);
      sKeys.put("layout/fragment_ble_device_wifi_networks_0", R.layout.fragment_ble_device_wifi_networks);
      sKeys.put("layout/fragment_ble_device_wps_config_0", R.layout.fragment_ble_device_wps_config);
      sKeys.put("layout/fragment_ble_devices_0", R.layout.fragment_ble_devices);
      sKeys.put("layout/fragment_config_wifi_auto_0", R.layout.fragment_config_wifi_auto);
      sKeys.put("layout/fragment_config_wifi_detail_0", R.layout.fragment_config_wifi_detail);
      sKeys.put("layout/fragment_config_wifi_discover_devices_0", R.layout.fragment_config_wifi_discover_devices);
      sKeys.put("layout/fragment_config_wifi_info_0", R.layout.fragment_config_wifi_info);
      sKeys.put("layout/fragment_config_wifi_manual_0", R.layout.fragment_config_wifi_manual);
      sKeys.put("layout/fragment_config_wifi_modes_0", R.layout.fragment_config_wifi_modes);
      sKeys.put("layout/fragment_config_wifi_scan_qr_0", R.layout.fragment_config_wifi_scan_qr);
      sKeys.put("layout/fragment_config_wifi_settings_0", R.layout.fragment_config_wifi_settings);
      sKeys.put("layout/fragment_config_wifi_success_0", R.layout.fragment_config_wifi_success);
      sKeys.put("layout/fragment_config_wifi_wps_0", R.layout.fragment_config_wifi_wps);
      sKeys.put("layout/item_ble_device_0", R.layout.item_ble_device);
    }
  }
}
