/*
 * Reads a subfamily's name and its models from JSON and writes both to a parcel in a fixed order.
 * Each "models" element becomes one ModelSubmodel. The parcel constructor reads back in
 * writeToParcel's order: name first, then the typed list.
 */
package com.pelvetor.intesishome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * A device subfamily with the models a device of it can be switched to, from the device detail
 * reply: {"name":"...","models":[{"id":12,"name":"..."}]}.
 */
public class ModelSubfamily implements Parcelable {

    public String name;
    public ArrayList<ModelSubmodel> models = new ArrayList<>();

    public ModelSubfamily(JsonObject object) {
        name = ModelDevice.getString(object, "name");
        // A missing or non-array "models" leaves the list empty, never null.
        if (object.has("models") && object.get("models").isJsonArray()) {
            for (JsonElement model : object.getAsJsonArray("models")) {
                // Each element must be an object, since getAsJsonObject throws otherwise.
                models.add(new ModelSubmodel(model.getAsJsonObject()));
            }
        }
    }

    protected ModelSubfamily(Parcel in) {
        // Same order as writeToParcel.
        name = in.readString();
        // The models are read into the list the field initialiser created.
        in.readTypedList(models, ModelSubmodel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        // writeTypedList relies on ModelSubmodel writing itself, and ModelSubmodel.CREATOR reads
        // it back.
        out.writeTypedList(models);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelSubfamily> CREATOR = new Creator<ModelSubfamily>() {
        @Override
        public ModelSubfamily createFromParcel(Parcel in) {
            return new ModelSubfamily(in);
        }

        @Override
        public ModelSubfamily[] newArray(int size) {
            return new ModelSubfamily[size];
        }
    };
}
