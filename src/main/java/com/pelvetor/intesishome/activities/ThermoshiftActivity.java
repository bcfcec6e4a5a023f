/*
 * Edits a device's six thermoshift offsets: eco and powerful for heat, cool and tank. Values are
 * read from the device status loaded from the local database, and the screen shows each with a
 * sign. The -/+ buttons step them by 10 within fixed ranges. Save sends each magnitude to the
 * device through TCPServer. Sections are shown only for modes flagged in the device's
 * operating-mode bitmap. On tablets the window is resized to a fixed dialog-like size.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.App;
import com.pelvetor.intesishome.utils.Convert;
import com.pelvetor.intesishome.utils.DeviceUtils;

import java.util.HashMap;

public class ThermoshiftActivity extends BaseActivity {
        final String analyticsPrefix = "SCREEN";
        final String analyticsSufix = "thermoshifts";

        /**
         * Loaded from the local database by the deviceId extra, with its status map attached so
         * that the thermoshift getters can read values.
         */
        private Device mDevice;
        /**
         * Shown values keep their sign: heatEco, coolPowerful and tankEco are negative or zero,
         * and the other three are zero or positive. onSaveClick strips the sign with Math.abs.
         */
        private long heatEco;
        private long heatPowerful;
        private long coolEco;
        private long coolPowerful;
        private long tankEco;
        private long tankPowerful;
        private TextView mTextHeatEco;
        private TextView mTextHeatPowerful;
        private TextView mTextCoolEco;
        private TextView mTextCoolPowerful;
        private TextView mTextTankEco;
        private TextView mTextTankPowerful;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_thermoshift);

                ScrollView scrollView = findViewById(R.id.scrollview_thermoshift);
                // On tablets the window becomes 320dp wide and up to 640dp tall.
                boolean isTablet = App.isTabletInterface(getApplicationContext(),6);
                if (isTablet) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        int defaultHeight = (int) Convert.dpToPixel(640,getApplicationContext());
                        int height = defaultHeight;

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();

                        int sdk = Build.VERSION.SDK_INT;
                        // Above SDK 13 the real display height caps the window height. Example: a
                        // 1200px-tall display with 640dp equal to 1280px gives a height of 1200px.
                        if (sdk > Build.VERSION_CODES.HONEYCOMB_MR2) {
                                display.getSize(size);
                                height = Math.min(size.y, defaultHeight);
                        }

                        params.height = height;
                        params.width  = (int) Convert.dpToPixel(320, getApplicationContext());

                        getWindow().setAttributes(params);
                }


                setTitle(R.string.thermoshifts);

                Intent intent = getIntent();
                // Defaults to 0 when the extra is missing.
                long deviceId = intent.getLongExtra("deviceId", 0);
                mDevice       = DbUtils.getDevice(getApplicationContext(), deviceId);
                HashMap<Long, Long> uidValueMap = DbUtils.getUidValueMapFromKnownDevice(getApplicationContext(), deviceId);
                // The getters below read from this status map, so it must be set before any of
                // them is called.
                mDevice.setStatusMap(uidValueMap);

                mTextHeatEco = findViewById(R.id.textHeatEco);
                mTextHeatPowerful = findViewById(R.id.textHeatPowerful);
                mTextCoolEco = findViewById(R.id.textCoolEco);
                mTextCoolPowerful = findViewById(R.id.textCoolPowerful);
                mTextTankEco = findViewById(R.id.textTankEco);
                mTextTankPowerful = findViewById(R.id.textTankPowerful);

                // A missing uid or an invalid value falls back to 0 in every block below, so each
                // field always starts within its button range.
                try {
                        // The device value is negated for display. Example: a stored 20 is shown
                        // as -20, and saving sends abs(-20) = 20 back.
                        heatEco = mDevice.getStatusThermoshiftHeatEco() * -1;
                } catch (Device.UidNotPresentException e) {
                        heatEco = 0;
                        e.printStackTrace();
                } catch (Device.InvalidValueException e) {
                        heatEco = 0;
                        e.printStackTrace();
                }
                try {
                        heatPowerful = mDevice.getStatusThermoshiftHeatPowerful();
                } catch (Device.UidNotPresentException e) {
                        heatPowerful = 0;
                        e.printStackTrace();
                } catch (Device.InvalidValueException e) {
                        heatPowerful = 0;
                        e.printStackTrace();
                }
                try {
                        coolEco = mDevice.getStatusThermoshiftCoolEco();
                } catch (Device.UidNotPresentException e) {
                        coolEco = 0;
                        e.printStackTrace();
                } catch (Device.InvalidValueException e) {
                        coolEco = 0;
                        e.printStackTrace();
                }
                try {
                        // Negated like heatEco, so this value lives in the range -50..0.
                        coolPowerful = mDevice.getStatusThermoshiftCoolPowerful() * -1;
                } catch (Device.UidNotPresentException e) {
                        coolPowerful = 0;
                        e.printStackTrace();
                } catch (Device.InvalidValueException e) {
                        coolPowerful = 0;
                        e.printStackTrace();
                }
                try {
                        // Negated as well, with a display range of -100..0.
                        tankEco = mDevice.getStatusThermoshiftTankEco() * -1;
                } catch (Device.UidNotPresentException e) {
                        tankEco = 0;
                        e.printStackTrace();
                } catch (Device.InvalidValueException e) {
                        tankEco = 0;
                        e.printStackTrace();
                }
                try {
                        tankPowerful = mDevice.getStatusThermoshiftTankPowerful();
                } catch (Device.UidNotPresentException e) {
                        tankPowerful = 0;
                        e.printStackTrace();
                } catch (Device.InvalidValueException e) {
                        tankPowerful = 0;
                        e.printStackTrace();
                }



                // Renders every value and sets the initial enabled state of its buttons before any
                // click can happen.
                setHeatEco();
                setHeatPowerful();
                setCoolEco();
                setCoolPowerful();
                setTankEco();
                setTankPowerful();

                // Every button below changes its value by 10 and re-renders through the matching
                // setter. That setter disables a button at the range edge, which is what keeps the
                // values inside their limits.
                findViewById(R.id.button_heatEcoMinus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                heatEco -= 10;
                                setHeatEco();
                        }
                });

                findViewById(R.id.button_heatEcoPlus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                heatEco += 10;
                                setHeatEco();
                        }
                });

                findViewById(R.id.button_heatPowerfulMinus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                heatPowerful -= 10;
                                setHeatPowerful();
                        }
                });

                findViewById(R.id.button_heatPowerfulPlus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                heatPowerful += 10;
                                setHeatPowerful();
                        }
                });

                findViewById(R.id.button_coolEcoMinus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                coolEco -= 10;
                                setCoolEco();
                        }
                });

                findViewById(R.id.button_coolEcoPlus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                coolEco += 10;
                                setCoolEco();
                        }
                });

                findViewById(R.id.button_coolPowerfulMinus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                coolPowerful -= 10;
                                setCoolPowerful();
                        }
                });

                findViewById(R.id.button_coolPowerfulPlus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                coolPowerful += 10;
                                setCoolPowerful();
                        }
                });

                findViewById(R.id.button_tankEcoMinus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                tankEco -= 10;
                                setTankEco();
                        }
                });

                findViewById(R.id.button_tankEcoPlus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                tankEco += 10;
                                setTankEco();
                        }
                });

                findViewById(R.id.button_tankPowerfulMinus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                tankPowerful -= 10;
                                setTankPowerful();
                        }
                });

                findViewById(R.id.button_tankPowerfulPlus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                tankPowerful += 10;
                                setTankPowerful();
                        }
                });

                try {
                        // DeviceUtils.checkBit tests bit 0 for heat, bit 4 for cool and bit 2 for
                        // tank. Each bit shows or hides the title and both rows of its section.
                        long operationModeBitMap = mDevice.getConfigOperatingModeMap();

                        boolean heatSupported = DeviceUtils.checkBit(operationModeBitMap,  0);
                        boolean coolSupported = DeviceUtils.checkBit(operationModeBitMap,  4);
                        boolean tankSupported = DeviceUtils.checkBit(operationModeBitMap,  2);

                        findViewById(R.id.layout_heat).setVisibility(heatSupported ? View.VISIBLE : View.GONE);
                        findViewById(R.id.layout_heatEco).setVisibility(heatSupported ? View.VISIBLE : View.GONE);
                        findViewById(R.id.layout_heatPowerful).setVisibility(heatSupported ? View.VISIBLE : View.GONE);

                        findViewById(R.id.layout_cool).setVisibility(coolSupported ? View.VISIBLE : View.GONE);
                        findViewById(R.id.layout_coolEco).setVisibility(coolSupported ? View.VISIBLE : View.GONE);
                        findViewById(R.id.layout_coolPowerful).setVisibility(coolSupported ? View.VISIBLE : View.GONE);

                        findViewById(R.id.layout_tank).setVisibility(tankSupported ? View.VISIBLE : View.GONE);
                        findViewById(R.id.layout_tankEco).setVisibility(tankSupported ? View.VISIBLE : View.GONE);
                        findViewById(R.id.layout_tankPowerful).setVisibility(tankSupported ? View.VISIBLE : View.GONE);

                } catch (Device.UidNotPresentException e) {
                        e.printStackTrace();
                } catch (Device.InvalidValueException e) {
                        e.printStackTrace();
                }
        }
        /**
         * Range -50..0: minus stops at -50 and plus stops at 0. Example: from -40, minus gives -50
         * and disables minus.
         */
        private void setHeatEco() {
                mTextHeatEco.setText(DeviceUtils.formatTempIncrement(getBaseContext(), heatEco));
                findViewById(R.id.button_heatEcoMinus).setEnabled(heatEco > -50);
                findViewById(R.id.button_heatEcoPlus).setEnabled(heatEco < 0);
        }

        /**
         * Range 0..50.
         */
        private void setHeatPowerful() {
                mTextHeatPowerful.setText(DeviceUtils.formatTempIncrement(getBaseContext(), heatPowerful));
                findViewById(R.id.button_heatPowerfulMinus).setEnabled(heatPowerful > 0);
                findViewById(R.id.button_heatPowerfulPlus).setEnabled(heatPowerful < 50);
        }

        /**
         * Range 0..50.
         */
        private void setCoolEco() {
                mTextCoolEco.setText(DeviceUtils.formatTempIncrement(getBaseContext(), coolEco));
                findViewById(R.id.button_coolEcoMinus).setEnabled(coolEco > 0);
                findViewById(R.id.button_coolEcoPlus).setEnabled(coolEco < 50);
        }

        /**
         * Range -50..0.
         */
        private void setCoolPowerful() {
                mTextCoolPowerful.setText(DeviceUtils.formatTempIncrement(getBaseContext(), coolPowerful));
                findViewById(R.id.button_coolPowerfulMinus).setEnabled(coolPowerful > -50);
                findViewById(R.id.button_coolPowerfulPlus).setEnabled(coolPowerful < 0);
        }

        /**
         * Range -100..0, twice the heat and cool ranges.
         */
        private void setTankEco() {
                mTextTankEco.setText(DeviceUtils.formatTempIncrement(getBaseContext(), tankEco));
                findViewById(R.id.button_tankEcoMinus).setEnabled(tankEco > -100);
                findViewById(R.id.button_tankEcoPlus).setEnabled(tankEco < 0);
        }

        /**
         * Range 0..100.
         */
        private void setTankPowerful() {
                mTextTankPowerful.setText(DeviceUtils.formatTempIncrement(getBaseContext(), tankPowerful));
                findViewById(R.id.button_tankPowerfulMinus).setEnabled(tankPowerful > 0);
                findViewById(R.id.button_tankPowerfulPlus).setEnabled(tankPowerful < 100);
        }

        /**
         * Closes the screen without sending anything.
         */
        public void  onCancelClick (View view) {
                this.finish();
        }

        /**
         * Sends the magnitude of each value, so the negated fields go back in the device's
         * positive form. The screen stays open after sending; only Cancel closes it.
         */
        public void  onSaveClick  (View view) {
                String debMsg;

                debMsg = String.format("heatEco = %d\n", heatEco);
                debMsg = String.format("heatPowerful = %d\n", heatPowerful);
                debMsg = String.format("coolEco = %d\n", coolEco);
                debMsg = String.format("coolPowerful = %d\n", coolPowerful);
                debMsg = String.format("tankEco = %d\n", tankEco);
                debMsg = String.format("tankPowerful = %d\n", tankPowerful);
                // Each of the six uids is sent in its own call to the shared TCPServer instance,
                // all to this device's id.
                TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_COOL_ECO.getVal(), Math.abs(coolEco));
                TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_COOL_POWERFUL.getVal(), Math.abs(coolPowerful));
                TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_HEAT_ECO.getVal(), Math.abs(heatEco));
                TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_HEAT_POWERFUL.getVal(), Math.abs(heatPowerful));
                TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_TANK_ECO.getVal(), Math.abs(tankEco));
                TCPServer.getInstance().send(mDevice.getId(), Api.UID.THERMOSHIFT_TANK_POWERFUL.getVal(), Math.abs(tankPowerful));
        }

        @Override
        public void onResume() {
                super.onResume();

                Bundle params = new Bundle();
                // Item name becomes "SCREEN_thermoshifts".
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        }

}
