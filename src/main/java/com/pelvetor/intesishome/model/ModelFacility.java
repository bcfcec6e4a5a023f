package com.pelvetor.intesishome.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvetor.intesishome.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An installation (facility) as the account API describes it:
 * {"id":"7","name":"...","address":"...","postalcode":"...","country":"ES","timezone":51,
 * "devices":["Living room","Bedroom"]}. country is an ISO code of R.array.countries_code, timezone
 * is one more than its index in R.array.timezones, devices are the names of its devices.
 */
public class ModelFacility implements Parcelable {

    public String id;
    public String name;
    public String address;
    public String postalcode;
    public String country;
    public int timezone;
    public ArrayList<String> devices;

    public ModelFacility(JsonObject object) {
        id = ModelDevice.getString(object, "id");
        name = ModelDevice.getString(object, "name");
        address = ModelDevice.getString(object, "address");
        postalcode = ModelDevice.getString(object, "postalcode");
        country = ModelDevice.getString(object, "country");
        timezone = object.has("timezone") && !object.get("timezone").isJsonNull() ? object.get("timezone").getAsInt() : 0;
        if (object.has("devices") && object.get("devices").isJsonArray()) {
            devices = new ArrayList<>();
            for (JsonElement device : object.getAsJsonArray("devices")) {
                devices.add(device.getAsString());
            }
        }
    }

    /**
     * The facilities of an "installations" array; an absent array gives an empty list.
     */
    public static ArrayList<ModelFacility> createFacilities(JsonArray array) {
        ArrayList<ModelFacility> facilities = new ArrayList<>();
        if (array != null) {
            for (JsonElement facility : array) {
                facilities.add(new ModelFacility(facility.getAsJsonObject()));
            }
        }
        return facilities;
    }

    /**
     * Index of the country code in R.array.countries_code (and so of its name in
     * R.array.countries_name), or -1 when the code is not there.
     */
    public int getCountryIndex(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.countries_code)).indexOf(country);
    }

    /**
     * The country's name, or an empty text when its code is unknown.
     */
    public String getCountry(Context context) {
        int index = getCountryIndex(context);
        return index < 0 ? "" : context.getResources().getStringArray(R.array.countries_name)[index];
    }

    /**
     * Index in R.array.timezones: the server counts from 1.
     */
    public int getTimezoneIndex(Context context) {
        return timezone - 1;
    }

    /**
     * The time zone's text, or an empty text when the server value is out of the list.
     */
    public String getTimezone(Context context) {
        String[] timezones = context.getResources().getStringArray(R.array.timezones);
        int index = getTimezoneIndex(context);
        return index < 0 || index >= timezones.length ? "" : timezones[index];
    }

    protected ModelFacility(Parcel in) {
        // Same order as writeToParcel.
        id = in.readString();
        name = in.readString();
        address = in.readString();
        postalcode = in.readString();
        country = in.readString();
        timezone = in.readInt();
        devices = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(address);
        out.writeString(postalcode);
        out.writeString(country);
        out.writeInt(timezone);
        out.writeStringList(devices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelFacility> CREATOR = new Creator<ModelFacility>() {
        @Override
        public ModelFacility createFromParcel(Parcel in) {
            return new ModelFacility(in);
        }

        @Override
        public ModelFacility[] newArray(int size) {
            return new ModelFacility[size];
        }
    };
}
