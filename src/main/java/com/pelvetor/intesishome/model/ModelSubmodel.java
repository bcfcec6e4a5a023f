package com.pelvetor.intesishome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * One model of a device subfamily, from the device detail reply: {"id":12,"name":"..."}. The id is
 * what a device edit sends as "model".
 */
public class ModelSubmodel implements Parcelable {

    public Integer identifier;
    public String name;

    public ModelSubmodel(JsonObject object) {
        identifier = object.has("id") && !object.get("id").isJsonNull() ? object.get("id").getAsInt() : null;
        name = ModelDevice.getString(object, "name");
    }

    protected ModelSubmodel(Parcel in) {
        // Same order as writeToParcel.
        identifier = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(identifier);
        out.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelSubmodel> CREATOR = new Creator<ModelSubmodel>() {
        @Override
        public ModelSubmodel createFromParcel(Parcel in) {
            return new ModelSubmodel(in);
        }

        @Override
        public ModelSubmodel[] newArray(int size) {
            return new ModelSubmodel[size];
        }
    };
}
