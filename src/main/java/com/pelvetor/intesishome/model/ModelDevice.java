/*
 * Builds a device from a Gson JsonObject and carries it between Android components as a
 * Parcelable. The JSON constructor reads text members through getString, which ModelSubfamily also
 * calls. The nested "facilities" array goes to ModelFacility.createFacilities and each
 * "subfamilies" element to ModelSubfamily's constructor. The parcel constructor and writeToParcel
 * must stay in step field by field, including the two typed lists written last.
 */
package com.pelvetor.intesishome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * A device as the account API describes it in /device/search/ and /device/detail/ replies:
 * {"id":1234,"name":"...","mac":"...","model":12,"subfamily":"3","familyName":"...",
 * "subfamilyName":"...","modelName":"...","facilityName":"...",
 * "facilities":[{installation}], "subfamilies":[{"name":"...","models":[{"id":12,"name":"..."}]}]}.
 * facilities are the installations the device can be moved to, subfamilies the models it can be
 * switched to. Ids are read whether they come as numbers or as strings.
 */
public class ModelDevice implements Parcelable {

    public long identifier;
    public String name;
    public String mac;
    public Integer model;
    public String subfamily;
    public String familyName;
    public String subfamilyName;
    public String modelName;
    public String facilityName;
    public ArrayList<ModelFacility> facilities = new ArrayList<>();
    public ArrayList<ModelSubfamily> subfamilies = new ArrayList<>();

    public ModelDevice(JsonObject object) {
        // "id" is required: a missing member makes get return null and the call throw. A string
        // such as "1234" is parsed as 1234.
        identifier = object.get("id").getAsLong();
        name = getString(object, "name");
        mac = getString(object, "mac");
        // model stays null, not 0, when absent or JSON null. Both 12 and "12" give 12.
        model = object.has("model") && !object.get("model").isJsonNull() ? object.get("model").getAsInt() : null;
        subfamily = getString(object, "subfamily");
        familyName = getString(object, "familyName");
        subfamilyName = getString(object, "subfamilyName");
        modelName = getString(object, "modelName");
        facilityName = getString(object, "facilityName");
        // Without an array here, facilities keeps its empty initial list instead of becoming null.
        if (object.has("facilities") && object.get("facilities").isJsonArray()) {
            facilities = ModelFacility.createFacilities(object.getAsJsonArray("facilities"));
        }
        if (object.has("subfamilies") && object.get("subfamilies").isJsonArray()) {
            // Each element must be an object, since getAsJsonObject throws on anything else.
            for (JsonElement subfamilyObject : object.getAsJsonArray("subfamilies")) {
                subfamilies.add(new ModelSubfamily(subfamilyObject.getAsJsonObject()));
            }
        }
    }

    /**
     * The member as text, or null when it is missing or null.
     */
    static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // getAsString also turns numbers into text, so {"subfamily":3} gives "3". An object or
        // array member throws.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    protected ModelDevice(Parcel in) {
        // Same order as writeToParcel.
        identifier = in.readLong();
        name = in.readString();
        mac = in.readString();
        // readValue pairs with writeValue so that a null model survives the round trip, which
        // readInt could not do.
        model = (Integer) in.readValue(Integer.class.getClassLoader());
        subfamily = in.readString();
        familyName = in.readString();
        subfamilyName = in.readString();
        modelName = in.readString();
        facilityName = in.readString();
        // readTypedList fills the lists that the field initialisers already created, which is why
        // both start non-null.
        in.readTypedList(facilities, ModelFacility.CREATOR);
        in.readTypedList(subfamilies, ModelSubfamily.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(identifier);
        out.writeString(name);
        out.writeString(mac);
        // writeValue records the value's type along with it, so null is kept.
        out.writeValue(model);
        out.writeString(subfamily);
        out.writeString(familyName);
        out.writeString(subfamilyName);
        out.writeString(modelName);
        out.writeString(facilityName);
        out.writeTypedList(facilities);
        out.writeTypedList(subfamilies);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild ModelDevice objects, including those sent as part of another
     * parcel.
     */
    public static final Creator<ModelDevice> CREATOR = new Creator<ModelDevice>() {
        @Override
        public ModelDevice createFromParcel(Parcel in) {
            return new ModelDevice(in);
        }

        @Override
        public ModelDevice[] newArray(int size) {
            return new ModelDevice[size];
        }
    };
}
