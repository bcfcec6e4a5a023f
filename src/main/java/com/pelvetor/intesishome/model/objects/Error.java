/*
 * Holds one error entry, either read from a JSON object or built from explicit values, and
 * getAllErrors turns the "error" array of a response object into a list of them. Missing fields
 * default to 0 or an empty string through org.json's opt methods. An array entry that is not an
 * object is skipped after its stack trace is printed, and a missing array yields an empty list.
 */
package com.pelvetor.intesishome.model.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Error {

    private int mFamilyId;
    private int mSeverity;
    private int mReset;
    private String mDescription;
    private int mCode;
    private String mCodeString;


    public Error(JSONObject jsonObject) {
        this.mFamilyId = jsonObject.optInt("familyId");
        this.mSeverity = jsonObject.optInt("severity");
        this.mReset = jsonObject.optInt("reset");
        this.mDescription = jsonObject.optString("desc");
        this.mCode = jsonObject.optInt("code");
        // The code is kept twice, as a number from "code" and as a string from "rc", read
        // independently of each other.
        this.mCodeString = jsonObject.optString("rc");
    }

    public static ArrayList<Error> getAllErrors(JSONObject jsonObject) {
        ArrayList<Error> errorArray = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("error");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    errorArray.add(new Error(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return errorArray;
    }

    public Error(int familyId, int severity, int reset, String description, int code, String codeString) {
        this.mFamilyId = familyId;
        this.mSeverity = severity;
        this.mReset = reset;
        this.mDescription = description;
        this.mCode = code;
        this.mCodeString = codeString;
    }

    public int getFamilyId() {
        return mFamilyId;
    }

    public int getSeverity() {
        return mSeverity;
    }

    public int getReset() {
        return mReset;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getCode() {
        return mCode;
    }

    public String getCodeString() {
        return mCodeString;
    }
}
