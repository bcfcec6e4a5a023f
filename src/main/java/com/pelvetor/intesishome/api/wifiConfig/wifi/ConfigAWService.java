package com.pelvetor.intesishome.api.wifiConfig.wifi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit service for the Wi-Fi module's /api.cgi, whose replies of the given type are
 * read by the given deserializer. The module's address is the system property
 * intesishome.module (default http://127.0.0.1:18090), read on every request.
 */
public class ConfigAWService {

    private static final String MODULE_PROPERTY = "intesishome.module";
    private static final String DEFAULT_MODULE = "http://127.0.0.1:18090";

    private final Class<?> type;
    private final JsonDeserializer<?> deserializer;

    public ConfigAWService(Class<?> type, JsonDeserializer<?> deserializer) {
        this.type = type;
        this.deserializer = deserializer;
    }

    public ConfigAWAPI getService() {
        // A hierarchy adapter, so the raw ArrayList.class also matches ArrayList<ModelWifi>.
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(type, deserializer).create();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        return System.getProperty(MODULE_PROPERTY, DEFAULT_MODULE);
                    }

                    @Override
                    public String getName() {
                        return "module";
                    }
                })
                .setConverter(new GsonConverter(gson))
                .build();
        return restAdapter.create(ConfigAWAPI.class);
    }
}
