/*
 * Holds one reported device value (device id, uid and value) parsed from the "status" array of
 * server JSON; for some temperature uids the value is converted from unsigned to signed 16-bit
 * during construction.
 */
package com.pelvetor.intesishome.model.objects;

import android.util.Log;

import com.pelvetor.intesishome.api.Api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Status
{
	private long mDeviceId;
	private int mUid;
	private long mValue;

	public Status(long devId, int uid, long val)
	{
		mDeviceId = devId;
		mUid = uid;
		mValue = val;
	}

	/**
	 * Entries that are not JSON objects are also logged and skipped; a missing "status" array
	 * gives an empty list.
	 */
	public static ArrayList<Status> getAllStatus(JSONObject obj)
	{
		ArrayList<Status> allStatusList = new ArrayList<Status>();

		JSONArray statusArray = obj.optJSONArray("status");
		if (statusArray != null)
		{
			for (int i = 0; i < statusArray.length(); i++)
			{
				JSONObject statusObj;
				try
				{
					statusObj = statusArray.getJSONObject(i);
					allStatusList.add(new Status(statusObj));
				} catch (JSONException | NumberFormatException e)
				{
					e.printStackTrace();
				}

			}
		}

		return allStatusList;
	}

	// For uids 10, 37 and 45 the value is a signed 16-bit number;
	// values above 32767 are converted to their negative equivalent
	private void inHonorOfNataly()
	{
		if (mUid == Api.UID.AMBIENT_TEMP.getVal() || mUid == Api.UID.OUTDOOR_TEMP.getVal() || mUid == Api.UID.TANK_WATER_TEMPERATURE.getVal())
		{
			if (mValue > 32767)
			{
				// Keeps the low 15 bits and subtracts 32768: 65535 gives 32767 - 32768 = -1, and
				// 40000 gives 7232 - 32768 = -25536.
				mValue = ((int) mValue & 0x7fff) - 32767 - 1;
			}
		}
	}

	public Status(JSONObject obj)
	{
		// A missing deviceId gives an empty string, and Long.parseLong throws
		// NumberFormatException; getAllStatus then skips the entry.
		mDeviceId = Long.parseLong(obj.optString("deviceId"));
		// A missing uid or value defaults to 0.
		mUid = obj.optInt("uid");
		mValue = obj.optLong("value");

		inHonorOfNataly();
	}

	public long getDeviceId()
	{
		return mDeviceId;
	}

	public int getUid()
	{
		return mUid;
	}

	public long getValue()
	{
		return mValue;
	}

	public void dump()
	{
		Log.d("Status",
				String.format("Status: devId: %d uid: %d value: %d",
						getDeviceId(), getUid(), getValue()));
	}
}
