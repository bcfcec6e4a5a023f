/*
 * Holds one device's identity and widget list read from JSON, plus a map from uid to raw value
 * that callers install with setStatusMap, and turns those raw values into the nested enums,
 * booleans and numbers. Each status and config getter reads through getUidValue, which needs the
 * map to be set and throws UidNotPresentException for an absent uid and InvalidValueException for
 * the invalid-value marker. The enum getters index values() by the raw number, so those enums'
 * codes must keep matching their declaration order. The scene variants apply the same range check
 * to a caller-supplied value and never touch the map.
 */
package com.pelvetor.intesishome.model.objects;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Device {

    public enum DeviceFamily {
        PANASONIC(0x1500), //5376 in decimal
        IR_WIFI(0x2000);

        private int mVal;

        DeviceFamily(int idx) {
            this.mVal = idx;
        }

        public int getVal() {
            return mVal;
        }
    }

    /**
     * Thrown for the invalid-value marker and for numbers at or past the end of the target enum.
     */
    public static class InvalidValueException extends Exception {

        public InvalidValueException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by getUidValue when the installed map lacks the requested uid; its message carries
     * both the uid and the device id.
     */
    public static class UidNotPresentException extends Exception {

        public UidNotPresentException(String message) {
            super(message);
        }
    }

    /**
     * Each code equals the constant's position, which getStatusMode and getSceneStatusMode rely on
     * when they index values() with the raw number; reordering or inserting a constant would shift
     * every mapping.
     */
    public enum Mode {
        Auto(0x00),
        Heat(0x01),
        Dry(0x02),
        Fan(0x03),
        Cool(0x04);

        private int mVal;

        Mode(int idx) {
            this.mVal = idx;
        }

        public int getVal() {
            return mVal;
        }
    }

    /**
     * Decodes both the climate and the tank working-mode uids, so codes 0 to 2 mean the same thing
     * for either.
     */
    public enum WorkingMode {
        Comfort(0x00),
        Eco(0x01),
        Powerful(0x02);

        private int mVal;

        WorkingMode(int idx) {
            this.mVal = idx;
        }

        public int getVal() {
            return mVal;
        }
    }

    public enum OperatingMode {
        Manteinance(0x00),
        Heat(0x01),
        HeatTank(0x02),
        Tank(0x03),
        CoolTank(0x04),
        Cool(0x05),
        Auto(0x06),
        AutoTank(0x07);

        private int mVal;

        OperatingMode(int idx) {
            this.mVal = idx;
        }

        public int getVal() {
            return mVal;
        }
    }


    public enum Fan {
        Auto(0x00),
        SP1(0x01),
        SP2(0x02),
        SP3(0x03),
        SP4(0x04),
        SP5(0x05),
        SP6(0x06);

        private int mVal;

        Fan(int idx) {
            this.mVal = idx;
        }

        public int getVal() {
            return mVal;
        }
    }

    public enum VaneUD {
        Auto(0x00),
        POS1(0x01),
        POS2(0x02),
        POS3(0x03),
        POS4(0x04),
        POS5(0x05),
        POS6(0x06),
        POS7(0x07),
        POS8(0x08),
        Stop(0x09),
        Swing(0x0A),
        Swirl(0x0B);

        private int mVal;

        VaneUD(int idx) {
            this.mVal = idx;
        }

        public int getVal() {
            return mVal;
        }
    }

    /**
     * Shares codes 0 to 11 with VaneUD and adds Wide and Spot, which is why the left-right getters
     * accept two more values than the up-down ones.
     */
    public enum VaneLR {
        Auto(0x00),
        POS1(0x01),
        POS2(0x02),
        POS3(0x03),
        POS4(0x04),
        POS5(0x05),
        POS6(0x06),
        POS7(0x07),
        POS8(0x08),
        Stop(0x09),
        Swing(0x0A),
        Swirl(0x0B),
        Wide(0x0C),
        Spot(0x0D);

        private int mVal;

        VaneLR(int idx) {
            this.mVal = idx;
        }

        public int getVal() {
            return mVal;
        }
    }

    public enum VanePulse {
        VPosition(0x00),
        HPosition(0x01),
        VPulse(0x02),
        HPulse(0x03);

        private int mVal;

        VanePulse(int idx) {
            this.mVal = idx;
        }

        public int getVal() {
            return mVal;
        }
    }

    /**
     * Ties each zone to a widget id (60 for the common zone, then 61 to 68 for zones 1 to 8), the
     * uid whose value holds its status, and a string resource for its label; getStatusZone is
     * meant to receive the uid from getUID().
     */
    public enum Zone {
        CommonZone(60, Api.UID.ZONING_ZONE_C_STATUS.getVal(), R.string.common_zone),
        Zone1(61, Api.UID.ZONING_ZONE_1_STATUS.getVal(), R.string.zone_1),
        Zone2(62, Api.UID.ZONING_ZONE_2_STATUS.getVal(), R.string.zone_2),
        Zone3(63, Api.UID.ZONING_ZONE_3_STATUS.getVal(), R.string.zone_3),
        Zone4(64, Api.UID.ZONING_ZONE_4_STATUS.getVal(), R.string.zone_4),
        Zone5(65, Api.UID.ZONING_ZONE_5_STATUS.getVal(), R.string.zone_5),
        Zone6(66, Api.UID.ZONING_ZONE_6_STATUS.getVal(), R.string.zone_6),
        Zone7(67, Api.UID.ZONING_ZONE_7_STATUS.getVal(), R.string.zone_7),
        Zone8(68, Api.UID.ZONING_ZONE_8_STATUS.getVal(), R.string.zone_8);

        private final int mWidgetId;
        private final int mUID;
        private final int mStringId;

        Zone(int widgetId, int uid, int stringId) {
            this.mWidgetId = widgetId;
            this.mUID = uid;
            this.mStringId = stringId;
        }

        public int getWidgetId() {
            return mWidgetId;
        }

        public int getUID() {
            return mUID;
        }

        public int getStringId() {
            return mStringId;
        }
    }

    /**
     * Status codes 0 to 2 with their label resources; for zones other than the common one,
     * getStatusZone's switch matches these same codes.
     */
    public enum StatusZone {
        Off(0x00, R.string.off),
        On(0x01, R.string.on),
        Spill(0x02, R.string.spill);

        private final int mStatus;
        private final int mStringId;

        StatusZone(int status, int stringId) {
            this.mStatus = status;
            this.mStringId = stringId;
        }

        public int getStatus() {
            return mStatus;
        }

        public int getStringId() {
            return mStringId;
        }

    }

    private String mName;
    private long mDeviceId;
    private int mFamilyId;
    private int mOrder;
    /**
     * Can be null when the JSON had no widgets array; getWidgetIds then returns an empty list.
     */
    private JSONArray mWidgetsJsonArray;
    /**
     * Raw values keyed by uid; both constructors leave it null until setStatusMap installs one,
     * and getUidValue and hasUID need it set.
     */
    private HashMap<Long, Long> mUidValueMap;

    public Device(String name, long deviceId, int familyId, int order, JSONArray widgetArray) {
        this.mName = name;
        this.mOrder = order;
        this.mDeviceId = deviceId;
        this.mFamilyId = familyId;
        this.mWidgetsJsonArray = widgetArray;
        mUidValueMap = null;
    }

    /**
     * A missing name becomes an empty string, missing familyId and order become 0 and missing
     * widgets null, as org.json's opt methods default; the id is read as a string and parsed, so a
     * missing or non-numeric id throws NumberFormatException.
     */
    public Device(JSONObject jsonObject) {
        this.mName = jsonObject.optString("name");
        this.mDeviceId = Long.parseLong(jsonObject.optString("id"));
        this.mFamilyId = jsonObject.optInt("familyId");
        this.mOrder = jsonObject.optInt("order");
        this.mWidgetsJsonArray = jsonObject.optJSONArray("widgets");
        this.mUidValueMap = null;
    }

    public JSONArray getWidgetsJsonArray() {
        return mWidgetsJsonArray;
    }

    public int getOrder() {
        return mOrder;
    }

    public long getId() {
        return mDeviceId;
    }

    public int getFamilyId() {
        return mFamilyId;
    }

    /**
     * Compares against a literal family code rather than a DeviceFamily constant.
     */
    public boolean isAquarea() {
        return mFamilyId == 6656;
    }

    public String getName() {
        return mName;
    }

    // 0x8000 marks an invalid value reported for a uid
    public long getUidValue(long uid) throws UidNotPresentException, NullPointerException, InvalidValueException {
        // Throws NullPointerException when setStatusMap has not been called, before any uid
        // lookup.
        Objects.requireNonNull(mUidValueMap);
        if (!mUidValueMap.containsKey(uid))
            throw new UidNotPresentException(String.format("uid %d not present in this device(%d))", uid, getId()));
        // The long uid boxes to Long to match the map's key type; callers passing int uids, as
        // getStatusZone does, are widened first and so find the same keys.
        long val = mUidValueMap.get(uid);
        // For example a stored 32768 throws here, while 32767 or 0 is returned as is.
        if (val == 0x8000)
            throw new InvalidValueException(String.format("Invalid value %d on uid %d", val, uid));
        return val;
    }

    /**
     * Does not check for a null map, so calling it before setStatusMap throws NullPointerException
     * from containsKey; it returns true even when the stored value is the invalid marker.
     */
    public boolean hasUID(long uid) {
        return mUidValueMap.containsKey(uid);
    }

    private boolean addWidget(int val) {
        switch (val) {
            case 23: //widget 23 is never listed
                return false;
            default:
                return true;
        }
    }

    /**
     * Reads each entry with optInt, so a non-numeric entry comes back as 0 and is kept, and drops
     * 23 through addWidget; for example [5, 23, 60] yields [5, 60].
     */
    public ArrayList<Integer> getWidgetIds() {
        ArrayList<Integer> widgetIds = new ArrayList<>();
        if (mWidgetsJsonArray != null) {
            for (int i = 0; i < mWidgetsJsonArray.length(); i++) {
                if (addWidget(mWidgetsJsonArray.optInt(i))) {
                    widgetIds.add(mWidgetsJsonArray.optInt(i));
                }
            }
        }
        return widgetIds;
    }

    /**
     * Stores the caller's map by reference, so later changes to that map are seen by every getter;
     * passing null returns the device to the state where getUidValue throws NullPointerException.
     */
    public void setStatusMap(HashMap<Long, Long> statusMap) {
        this.mUidValueMap = statusMap;
    }

    /**
     * Reads the user-mode uid and indexes Mode.values() by it: 4 gives Cool, 5 or more throws
     * InvalidValueException, and the catch blocks rethrow each exception unchanged.
     */
    public Mode getStatusMode() throws UidNotPresentException, InvalidValueException {
        try {
            final long status = getUidValue(Api.UID.USER_MODE.getVal());
            if (status >= Mode.values().length)
                throw new InvalidValueException("unknown value");
            return Mode.values()[(int) status];
        } catch (UidNotPresentException e) {
            throw e;
        } catch (InvalidValueException e) {
            throw e;
        }
    }

    /**
     * Same range check on a value the caller supplies, so it works without a status map.
     */
    public Mode getSceneStatusMode(long val) throws UidNotPresentException, InvalidValueException {
        if (val >= Mode.values().length)
            throw new InvalidValueException("unknown value");
        return Mode.values()[(int) val];
    }

    /**
     * Fan has seven constants, so 6 maps to SP6 and 7 throws InvalidValueException.
     */
    public Fan getStatusFan() throws UidNotPresentException, InvalidValueException {
        final long status = getUidValue(Api.UID.FAN_SPEED.getVal());
        if (status >= Fan.values().length)
            throw new InvalidValueException("unknown value");
        return Fan.values()[(int) status];
    }

    public Fan getSceneStatusFan(long val) throws UidNotPresentException, InvalidValueException {
        if (val >= Fan.values().length)
            throw new InvalidValueException("unknown value");
        return Fan.values()[(int) val];
    }

    public WorkingMode getStatusWorkingMode() throws UidNotPresentException, InvalidValueException {
        final long status = getUidValue(Api.UID.CLIMA_WORKING_MODE.getVal());
        if (status >= WorkingMode.values().length)
            throw new InvalidValueException("unknown value");
        return WorkingMode.values()[(int) status];
    }

    /**
     * Reads the tank working-mode uid but decodes it with the same three-value WorkingMode enum as
     * the climate mode, so 2 gives Powerful and 3 throws.
     */
    public WorkingMode getStatusNewTankMode() throws UidNotPresentException, InvalidValueException {
        final long status = getUidValue(Api.UID.TANK_WORKING_MODE.getVal());
        if (status >= WorkingMode.values().length)
            throw new InvalidValueException("unknown value");
        return WorkingMode.values()[(int) status];
    }

    public WorkingMode getSceneStatusNewTankMode(long val) throws UidNotPresentException, InvalidValueException {
        if (val >= WorkingMode.values().length)
            throw new InvalidValueException("unknown value");
        return WorkingMode.values()[(int) val];
    }

    /**
     * OperatingMode has eight constants, so values 0 to 7 map and 8 or more throws.
     */
    public OperatingMode getStatusOperatingMode() throws UidNotPresentException, InvalidValueException {
        final long status = getUidValue(Api.UID.OPERATING_MODE.getVal());
        if (status >= OperatingMode.values().length)
            throw new InvalidValueException("unknown value");
        return OperatingMode.values()[(int) status];
    }

    public OperatingMode getSceneStatusOperatingMode(long val) throws UidNotPresentException, InvalidValueException {
        if (val >= OperatingMode.values().length)
            throw new InvalidValueException("unknown value");
        return OperatingMode.values()[(int) val];
    }

    /**
     * VaneLR has fourteen constants, so 12 maps to Wide here while getStatusVanesUD, with twelve
     * constants, throws for the same number.
     */
    public VaneLR getStatusVanesLR() throws UidNotPresentException, InvalidValueException {
        final long status = getUidValue(Api.UID.VANE_LR.getVal());
        if (status >= VaneLR.values().length)
            throw new InvalidValueException("unknown value");
        return VaneLR.values()[(int) status];
    }

    public VaneLR getScenesVanesLR(long val) throws UidNotPresentException, InvalidValueException {
        if (val >= VaneLR.values().length)
            throw new InvalidValueException("unknown value");
        return VaneLR.values()[(int) val];
    }

    public VaneUD getStatusVanesUD() throws UidNotPresentException, InvalidValueException {
        final long status = getUidValue(Api.UID.VANE_UD.getVal());
        if (status >= VaneUD.values().length)
            throw new InvalidValueException("unknown value");
        return VaneUD.values()[(int) status];
    }

    public VaneUD getScenesVanesUD(long val) throws UidNotPresentException, InvalidValueException {
        if (val >= VaneUD.values().length)
            throw new InvalidValueException("unknown value");
        return VaneUD.values()[(int) val];
    }

    /**
     * Returns the raw stored number with no scaling and no range check beyond the invalid marker;
     * the other getters below that return long behave the same way.
     */
    public long getStatusSetPointTemp() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.SETPOINT_TEMP.getVal());
    }

    public long getStatusAmbientTemp() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.AMBIENT_TEMP.getVal());
    }

    /**
     * Unlike the other getters it absorbs a missing or invalid value, printing the stack trace and
     * returning 0, so callers cannot tell that case from a stored 0; a null status map still
     * throws NullPointerException.
     */
    public long getFahrenheitConversionType(){
        try {
            return getUidValue(Api.UID.FAHRENHEIT_TYPE.getVal());
        } catch (UidNotPresentException e) {
            e.printStackTrace();
        } catch (InvalidValueException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getStatusTankTemp() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.TANK_WATER_TEMPERATURE.getVal());
    }

    public long getStatusInstantPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.INSTANT_POWER_CONSUMPTION.getVal());
    }

    public long getStatusAccumulatedPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.ACCUMULATED_POWER_CONSUMPTION.getVal());
    }

    public long getStatusWeeklyPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.WEEKLY_POWER_CONSUMPTION.getVal());
    }

    public long getStatusOutdoorTemp() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.OUTDOOR_TEMP.getVal());
    }

    /**
     * Any nonzero value counts as on, so 1 and 2 both give true.
     */
    public Boolean getStatusPower() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.ON_OFF.getVal()) != 0;
    }

    public Boolean getStatusHeat810() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal()) != 0;
    }

    public Boolean hasNewExtremeProtection() throws UidNotPresentException, InvalidValueException {
        // Passes the extra-features value and index 1 to DeviceUtils.checkBit, so the result
        // follows that helper's bit numbering.
        return DeviceUtils.checkBit(getUidValue(Api.UID.EXTRA_FEATURES_CHAR_MAP.getVal()), 1);
    }

    public Boolean getStatusExtremes() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.EXTREMES_PROTECTION.getVal()) != 0;
    }

    public int getStatusExtremesStatus() throws UidNotPresentException, InvalidValueException {
        return (int) getUidValue(Api.UID.EXTREMES_PROTECTION_STATUS.getVal());
    }

    public Boolean getStatusQuiet() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.QUIET_MODE.getVal()) != 0;
    }

    public Boolean getStatusSolar() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.SOLAR_STATUS.getVal()) != 0;
    }

    public Boolean getStatusAlarm() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.ALARM_STATUS.getVal()) != 0;
    }

    public long getStatusAquareaHeatPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.AQUAREA_HEAT_CONSUMPTION.getVal());
    }

    public long getStatusAquareaCoolPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.AQUAREA_COOL_CONSUMPTION.getVal());
    }

    public long getStatusAquareaTankPowerConsumption() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.AQUAREA_TANK_CONSUMPTION.getVal());
    }

    /**
     * The long value is cast to int, keeping only its low 32 bits; the RSSI and binary-input
     * getters cast the same way.
     */
    public int getStatusErrorCode() throws UidNotPresentException, InvalidValueException {
        return (int) getUidValue(Api.UID.ERROR_CODE.getVal());
    }

    public int getStatusRSSI() throws UidNotPresentException, InvalidValueException {
        return (int) getUidValue(Api.UID.RSSI.getVal());
    }

    public long getStatusBinaryInput() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.BINARY_INPUT.getVal());
    }

    /**
     * Picks the window uid when isWindow is true and the occupancy uid otherwise; a null isWindow
     * throws NullPointerException on unboxing.
     */
    public int getStatusBinaryInput2(Boolean isWindow) throws UidNotPresentException, InvalidValueException {
        return (int) getUidValue((isWindow) ? Api.UID.UID_BINARY_INPUT_WINDOW.getVal() : Api.UID.UID_BINARY_INPUT_OCCUPANCY.getVal());
    }

    public boolean getSleepStatusBinaryInput2() throws UidNotPresentException, InvalidValueException {
        return (int) getUidValue(Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal()) > 0;
    }

    /**
     * Inverted compared with getSleepStatusBinaryInput2: true for 0 or a negative value, false for
     * 1 or more.
     */
    public boolean getOnOffBinaryInput2() throws UidNotPresentException, InvalidValueException {
        return (int) getUidValue(Api.UID.UID_BINARY_INPUT_ON_OFF.getVal()) <= 0;
    }

    public long getStatusThermoshiftHeatEco() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_HEAT_ECO.getVal());
    }

    public long getStatusThermoshiftHeatPowerful() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_HEAT_POWERFUL.getVal());
    }

    public long getStatusThermoshiftCoolEco() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_COOL_ECO.getVal());
    }

    public long getStatusThermoshiftCoolPowerful() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_COOL_POWERFUL.getVal());
    }

    public long getStatusThermoshiftTankEco() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_TANK_ECO.getVal());
    }

    public long getStatusThermoshiftTankPowerful() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.THERMOSHIFT_TANK_POWERFUL.getVal());
    }

    public Boolean getConfigQuiet() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_QUIET.getVal()) != 0;
    }

    public Boolean getConfigMustConfirmOff() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_CONFIRM_OFF.getVal()) != 0;
    }

    public long getConfigSetpointUpperLimit() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_SETPOINT_UPPER_LIMIT.getVal());
    }

    public long getConfigSetpointLowerLimit() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_SETPOINT_LOWER_LIMIT.getVal());
    }

    public long getConfigModeMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_MODE_MAP.getVal());
    }

    public long getConfigVaneUDMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_VERTICAL_VANES.getVal());
    }

    public long getConfigVaneLRMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_HORIZONTAL_VANES.getVal());
    }

    public long getConfigModeRestrictions() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.RUNTIME_MODE_RESTRICTIONS.getVal());
    }

    public long getConfigFanMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_FAN_MAP.getVal());
    }

    public long getConfigOperatingModeMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_OPERATING_MODE.getVal());
    }

    public long getConfigPulseVaneMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_VANES_PULSE.getVal());
    }

    public long getConfigBinaryInputMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.CONFIG_BINARY_INPUT.getVal());
    }

    /**
     * Reads the same uid that Zone.CommonZone carries, so getStatusZone on that uid interprets
     * this very value through its lowest bit.
     */
    public long getConfigZoneMap() throws UidNotPresentException, InvalidValueException {
        return getUidValue(Api.UID.ZONING_ZONE_C_STATUS.getVal());
    }

    /**
     * Decodes the common zone differently from zones 1 to 8, choosing the branch by comparing the
     * uid with Zone.CommonZone's uid.
     */
    public StatusZone getStatusZone(int uid) throws UidNotPresentException, InvalidValueException {


        if( uid == Zone.CommonZone.getUID() ) {
            // Only the lowest bit decides the common zone: 5 is "101" and gives On, 4 is "100" and
            // gives Off, and Spill is never returned here.
            String binaryString = Long.toBinaryString(getUidValue(uid));
            if (binaryString.endsWith("1"))
                return StatusZone.On;
            else
                return StatusZone.Off;
        } else {
            // Other zones map 0 to Off and 1 to On; any other value, such as 7, falls to Spill
            // just like 2.
            switch ((int) getUidValue(uid)) {
                case 0x00:
                    return StatusZone.Off;
                case 0x01:
                    return StatusZone.On;
                case 0x02:
                    return StatusZone.Spill;
                default:
                    return StatusZone.Spill;
            }
        }
    }


}
