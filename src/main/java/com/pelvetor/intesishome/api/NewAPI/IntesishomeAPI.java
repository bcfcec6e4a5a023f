/*
 * Declares the remote API's endpoints for Retrofit 1. Each method is a form-encoded POST that
 * returns nothing; the parsed reply arrives later through its Callback. Most calls send the same
 * four fields (version, os, username and password), with the last two carrying the caller's
 * token_username and token_password values. Request details go in a "data" JSON object. The
 * Callback's type decides what the reply is parsed into, such as ApiResponseModel for plain add,
 * edit and delete calls.
 */
package com.pelvetor.intesishome.api.NewAPI;

import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.FacilitiesResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.FacilityResponseModel;
import com.pelvetor.intesishome.model.ModelProfile;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The interface for Inteshome API.
 */
public interface IntesishomeAPI {

    /**
     * Each call posts form fields and returns at once; the result arrives through the Callback.
     * The "data" JSON is form-encoded like the other fields.
     */
    @FormUrlEncoded
    @POST("/installations/detail/")
    void detailFacility(@Field("version") String version, @Field("os") String os, @Field("username") String token_username,
                        @Field("password") String token_password, @Field("data") JSONObject data, Callback<FacilityResponseModel> response);

    /**
     * Posts to the same path as detailFacility but sends no "data" field, and expects a list of
     * installations rather than a single one.
     */
    @FormUrlEncoded
    @POST("/installations/detail/")
    void searchFacilities(@Field("version") String version, @Field("os") String os, @Field("username") String token_username,
                                @Field("password") String token_password, Callback<FacilitiesResponseModel> response);

    /**
     * Add, edit and delete calls return only a status or error text, read through
     * ApiResponseModel, not the changed installation.
     */
    @FormUrlEncoded
    @POST("/installations/add/")
    void addFacility(@Field("version") String version, @Field("os") String os, @Field("username") String token_username,
                     @Field("password") String token_password, @Field("data") JSONObject data,
                     Callback<ApiResponseModel> response);

    @FormUrlEncoded
    @POST("/installations/edit/")
    void editFacility(@Field("version") String version, @Field("os") String os, @Field("username") String token_username,
                      @Field("password") String token_password, @Field("data") JSONObject data,
                      Callback<ApiResponseModel> response);

    /**
     * Deletion uses the "del" path segment, as removeDevice does.
     */
    @FormUrlEncoded
    @POST("/installations/del/")
    void removeFacility(@Field("version") String version, @Field("os") String os, @Field("username") String token_username,
                        @Field("password") String token_password, @Field("data") JSONObject data,
                        Callback<ApiResponseModel> response);

    /**
     * The Callback receives a ModelProfile directly, with no wrapper carrying success or error
     * fields.
     */
    @FormUrlEncoded
    @POST("/user/detail/")
    void detailUser(@Field("version") String version, @Field("os") String os, @Field("username") String token_username,
                    @Field("password") String token_password, @Field("data") JSONObject data,
                    Callback<ModelProfile> response);

    /**
     * Like the other edit calls, only success or error text comes back, not the updated profile.
     */
    @FormUrlEncoded
    @POST("/user/edit/")
    void editUser(@Field("version") String version, @Field("os") String os, @Field("username") String token_username,
                  @Field("password") String token_password, @Field("data") JSONObject data,
                  Callback<ApiResponseModel> response);

    /**
     * Sends no username or password fields; the request details go only in "data".
     */
    @FormUrlEncoded
    @POST("/user/add/")
    void addUser(@Field("version") String version, @Field("os") String os,
                 @Field("data") JSONObject data,
                 Callback<ApiResponseModel> response);

    /**
     * Changing the password or email still authenticates with the current token pair in username
     * and password, while the new value travels in "data".
     */
    @FormUrlEncoded
    @POST("/user/changePassword/")
    void changePassword(@Field("version") String version, @Field("os") String os,
                 @Field("username") String token_username, @Field("password") String token_password,
                 @Field("data") JSONObject data,
                 Callback<ApiResponseModel> response);

    @FormUrlEncoded
    @POST("/user/changeEmail/")
    void changeEmail(@Field("version") String version, @Field("os") String os,
                 @Field("username") String token_username, @Field("password") String token_password,
                 @Field("data") JSONObject data,
                 Callback<ApiResponseModel> response);

    /**
     * Device add, delete and edit mirror the installation calls and share their ApiResponseModel
     * reply type.
     */
    @FormUrlEncoded
    @POST("/device/add/")
    void addDevice(@Field("version") String version, @Field("os") String os,
                   @Field("username") String token_username, @Field("password") String token_password,
                   @Field("data") JSONObject data,
                   Callback<ApiResponseModel> response);

    @FormUrlEncoded
    @POST("/device/del/")
    void removeDevice(@Field("version") String version, @Field("os") String os,
                   @Field("username") String token_username, @Field("password") String token_password,
                   @Field("data") JSONObject data,
                   Callback<ApiResponseModel> response);

    @FormUrlEncoded
    @POST("/device/edit/")
    void editDevice(@Field("version") String version, @Field("os") String os,
                   @Field("username") String token_username, @Field("password") String token_password,
                   @Field("data") JSONObject data,
                   Callback<ApiResponseModel> response);

    /**
     * Expects the single device that DataDetailDeviceDeserializer reads from the reply's "data"
     * object.
     */
    @FormUrlEncoded
    @POST("/device/detail/")
    void detailDevice(@Field("version") String version, @Field("os") String os,
                   @Field("username") String token_username, @Field("password") String token_password,
                   @Field("data") JSONObject data,
                   Callback<DeviceResponseModel> response);

    /**
     * Shares the DeviceResponseModel reply type with detailDevice, so a search result holds at
     * most one device.
     */
    @FormUrlEncoded
    @POST("/device/search/")
    void searchDevice(@Field("version") String version, @Field("os") String os,
                   @Field("username") String token_username, @Field("password") String token_password,
                   @Field("data") JSONObject data,
                   Callback<DeviceResponseModel> response);
}
