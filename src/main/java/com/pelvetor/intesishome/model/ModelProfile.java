package com.pelvetor.intesishome.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.pelvetor.intesishome.R;

import java.util.Arrays;

/**
 * The signed-in user's profile from the /user/detail/ reply's "data":
 * {"email":"...","firstname":"...","lastname":"...","country":"ES"}, country being an ISO code of
 * R.array.countries_code.
 */
public class ModelProfile {

    public String email;
    public String firstname;
    public String lastname;
    public String country;

    public ModelProfile(JsonObject object) {
        email = ModelDevice.getString(object, "email");
        firstname = ModelDevice.getString(object, "firstname");
        lastname = ModelDevice.getString(object, "lastname");
        country = ModelDevice.getString(object, "country");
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
}
