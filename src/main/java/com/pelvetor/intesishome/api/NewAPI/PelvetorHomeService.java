package com.pelvetor.intesishome.api.NewAPI;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.pelvetor.intesishome.AppConstants;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the client of the account API (users, installations, devices) under
 * AppConstants.apiEndpoint. Replies of the given type are read by the given deserializer; the
 * callbacks run on the main thread.
 */
public class PelvetorHomeService {

    private final IntesishomeAPI service;

    public PelvetorHomeService(Class<?> responseType, JsonDeserializer<?> deserializer) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(responseType, deserializer)
                .create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppConstants.apiEndpoint)
                .setConverter(new GsonConverter(gson))
                .build();

        service = restAdapter.create(IntesishomeAPI.class);
    }

    public IntesishomeAPI getService() {
        return service;
    }
}
