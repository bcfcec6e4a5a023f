/*
 * Models a scheduled scene (name, time of day, timer, enabled, repeat and deleted flags, and an
 * optional pattern id) whose device actions are kept as JSON array text. Scenes come from server
 * JSON, either the top-level "scenes" array or each pattern's "scenes" array, and are copied or
 * passed on through Parcel. Static helpers keep a working set of actions in the default
 * SharedPreferences under "tempActions", stored as a JSON object that maps each device id string
 * to that device's action array. getTempActionsAsArray and setTempActionsAsArray convert between
 * that map and a flat array whose elements are tagged with deviceId. Action wraps one uid/value
 * pair for a device.
 */
package com.pelvetor.intesishome.model.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.pelvetor.intesishome.api.Api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements Parcelable
{
	private static final String DATE_FORMAT_TIME = "HH:mm";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_TIME = "time";
	private static final String KEY_IS_TIMER = "istimer";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_REPEAT = "repeat";
	private static final String KEY_DELETED = "deleted";
	private static final String KEY_ACTIONS = "actions";

	private static final String KEY_PATTERN_ID = "id";
	private static final String KEY_DEVICE_ID = "deviceId";

	public static final int NO_PATTERN = 0;

	/**
	 * Reads value, uid and deviceId from one action object, each -1 when absent; the parcel field
	 * order must stay value, uid, deviceId.
	 */
	public static class Action implements Parcelable
	{
		private static final String KEY_VALUE = "value";
		private static final String KEY_UID = "uid";

		private long mValue;
		private long mUid;
		private long mDeviceId;

		public Action(JSONObject obj)
		{
			super();
			mValue = obj.optLong(KEY_VALUE, -1);
			mUid = obj.optLong(KEY_UID, -1);
			mDeviceId = obj.optLong(KEY_DEVICE_ID, -1);
		}

		public long getValue()
		{
			return mValue;
		}

		public long getUid()
		{
			return mUid;
		}

		public long getDeviceId()
		{
			return mDeviceId;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		public Action(Parcel in)
		{
			readFromParcel(in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			out.writeLong(mValue);
			out.writeLong(mUid);
			out.writeLong(mDeviceId);
		}

		public void readFromParcel(Parcel in)
		{
			mValue = in.readLong();
			mUid = in.readLong();
			mDeviceId = in.readLong();
		}

		public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>()
		{
			@Override
			public Action createFromParcel(Parcel in)
			{
				return new Action(in);
			}

			@Override
			public Action[] newArray(int size)
			{
				return new Action[size];
			}
		};
	}

	private int mId;
	private String mName;
	private Date mTime;
	private int mIsTimer;
	private int mEnabled;
	private int mRepeat;
	private int mDeleted;
	/**
	 * JSON array text of all actions, each object carrying uid, value and deviceId; it is "[]"
	 * when the scene JSON had no actions.
	 */
	private String mActions;
	/**
	 * Set only by setPatternActions or a parcel; while it is null, getPatternActions returns null.
	 */
	private String mPatternActions;
	private int mPatternId;
	private ArrayList<Action> mActionsList;

	public Scene(int id, String name, int isTimer, Date time, int enabled,
			int repeat, int deleted, int patternId, String actions)
	{
		mId = id;
		mName = name;
		mTime = time;
		mIsTimer = isTimer;
		mEnabled = enabled;
		mRepeat = repeat;
		mDeleted = deleted;
		mActions = actions;
		mPatternId = patternId;
	}

	public int getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public Date getTime()
	{
		return mTime;
	}

	public String getTimeString(Context c)
	{
		java.text.DateFormat df = DateFormat.getTimeFormat(c);
		return df.format(mTime);
	}

	/**
	 * Always 24-hour "HH:mm" regardless of locale, unlike getTimeString.
	 */
	public String getTimeStringSerialize()
	{
		java.text.DateFormat dfSerialize = new SimpleDateFormat(DATE_FORMAT_TIME);

		return dfSerialize.format(mTime);
	}

	public long getTimeAsLong()
	{
		return mTime.getTime();
	}

	public int getIsTimer()
	{
		return mIsTimer;
	}

	public int getEnabled()
	{
		return mEnabled;
	}

	public void toggleEnabled()
	{
		// Any nonzero value counts as enabled and becomes 0; 0 becomes 1.
		mEnabled = (mEnabled == 0) ? 1 : 0;
	}

	public int getRepeat()
	{
		return mRepeat;
	}

	public int getDeleted()
	{
		return mDeleted;
	}

	public int getPatternId()
	{
		return mPatternId;
	}

	public void setPatternId(int id)
	{
		this.mPatternId = id;
	}

	public void setTime(Date time)
	{
		this.mTime = time;
	}

	/**
	 * Parses in the device's locale time format; on failure the old time is kept and the error is
	 * only logged.
	 */
	public void setTime(String time, Context c)
	{
		java.text.DateFormat df = DateFormat.getTimeFormat(c);

		try
		{
			mTime = df.parse(time);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	public JSONArray getPatternActions()
	{
		if (mPatternActions != null)
		{
			try
			{
				return new JSONArray(mPatternActions);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	public void setPatternActions(JSONArray array)
	{
		mPatternActions = array.toString();
	}

	public String getActions()
	{
		return mActions;
	}

	/**
	 * Returns a new array of the action objects in mActions whose deviceId equals the argument;
	 * actions without a deviceId compare as -1. If mActions does not parse, the result is empty,
	 * and if a later element is not an object, the matches found before it are returned.
	 */
	public JSONArray getActionsOfDeviceId(long deviceId)
	{
		JSONArray deviceActions = new JSONArray();
		JSONArray allActions;
		try
		{
			allActions = new JSONArray(mActions);
			for (int i = 0; i < allActions.length(); i++)
			{
				JSONObject jsonObj = allActions.getJSONObject(i);
				long tmpDeviceId = jsonObj.optLong(KEY_DEVICE_ID, -1);
				if (tmpDeviceId == deviceId)
				{
					deviceActions.put(jsonObj);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return deviceActions;
	}

	/**
	 * Returns null when nothing is stored, because the empty default string is not valid JSON, or
	 * when the map has no array for this device; in both cases the exception is only logged.
	 */
	public static JSONArray getTempActionsOfDeviceId(long deviceId, Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		JSONArray actions = null;

		try
		{
			actions = new JSONObject(prefs.getString("tempActions", ""))
					.getJSONArray(String.valueOf(deviceId));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return actions;
	}

	/**
	 * Returns the value of the first action whose uid matches and throws UidNotPresentException
	 * when none does; an element lacking uid or value ends the search with 0.
	 */
	public static long getSceneValueUidOfActions(Api.UID u, JSONArray actionArray)
			throws Device.UidNotPresentException
	{
		try
		{
			for (int i = 0; i < actionArray.length(); i++)
			{
				JSONObject actionElement = actionArray.getJSONObject(i);
				if (actionElement.getLong("uid") == u.getVal())
				{
					return actionElement.getLong("value");
				}
			}
			throw new Device.UidNotPresentException("Uid not present is scene");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * commit writes synchronously, so a read that follows sees the key gone.
	 */
	public static void resetTempActions(Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor edit = prefs.edit();

		edit.remove("tempActions");
		edit.commit();
	}

	/**
	 * Read-modify-write of the stored map: only this device's array is replaced and other devices
	 * keep theirs. If the stored text is malformed, nothing is written.
	 */
	public static void storeTempActions(JSONArray tempActions, long deviceId,
			Context c)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor edit = prefs.edit();

		JSONObject tempActionsPrefs;
		try
		{
			tempActionsPrefs = getTempActions(c);

			tempActionsPrefs.put(String.valueOf(deviceId), tempActions);

			edit.putString("tempActions", tempActionsPrefs.toString());
			edit.commit();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to "{}", so an empty object comes back when nothing is stored; malformed stored
	 * text is rethrown to the caller.
	 */
	public static JSONObject getTempActions(Context c) throws JSONException
	{
		JSONObject retJsonObj = null;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

		try
		{
			retJsonObj = new JSONObject(prefs.getString("tempActions", "{}"));
		} catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}

		return retJsonObj;
	}

	/**
	 * Example: a stored map {"12":[{"uid":1,"value":3}]} becomes
	 * [{"uid":1,"value":3,"deviceId":"12"}], with the device id added as a string.
	 */
	public static JSONArray getTempActionsAsArray(Context c) throws JSONException
	{
		// Get actions as our JSONObject structure and convert them to
		// a JSONArray
		JSONObject retJsonObj = null;
		JSONArray retJsonArr = new JSONArray();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

		try
		{
			retJsonObj = new JSONObject(prefs.getString("tempActions", "{}"));
		} catch (JSONException e)
		{
			e.printStackTrace();
			throw e;
		}

		Iterator<String> keys = retJsonObj.keys();

		while (keys.hasNext())
		{
			String key = keys.next();
			try
			{
				JSONArray array = retJsonObj.getJSONArray(key);
				for (int j = 0; j < array.length(); j++)
				{
					JSONObject jObj = array.getJSONObject(j);
					jObj.put(KEY_DEVICE_ID, key);

					retJsonArr.put(jObj);
				}
			} catch (JSONException e)
			{
				// Not a JSONArray, ignore it
			}
		}

		return retJsonArr;
	}

	/**
	 * The inverse of getTempActionsAsArray: groups the elements by deviceId into the stored map
	 * and replaces whatever was stored before. Every element needs a deviceId; otherwise
	 * JSONException propagates before the preferences are touched.
	 */
	public static void setTempActionsAsArray(Context c, JSONArray array)
			throws JSONException
	{
		JSONObject finalJson = new JSONObject();
		// First lets reconstruct our JSONObject structure
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject jObj = array.getJSONObject(i);
			String deviceId = jObj.getString(KEY_DEVICE_ID);

			// Removes the key from the caller's own objects, so the array passed in is changed as
			// well.
			jObj.remove(KEY_DEVICE_ID);

			if (finalJson.has(deviceId))
			{
				finalJson.getJSONArray(deviceId).put(jObj);
			} else
			{
				JSONArray newArray = new JSONArray();
				newArray.put(jObj);
				finalJson.put(deviceId, newArray);
			}
		}

		// Clearing and writing are two separate commits.
		resetTempActions(c);

		// Now overwrite existing ones
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("tempActions", finalJson.toString());
		edit.commit();
	}

	/**
	 * The time is parsed as "HH:mm" with a default of "12:00", which gives a Date on the epoch day
	 * in the default time zone; a missing name becomes "unknown scene" and missing flags become 0.
	 */
	public Scene(JSONObject obj)
	{
		mId = obj.optInt(KEY_ID, -1);
		mName = obj.optString(KEY_NAME, "unknown scene");

		SimpleDateFormat dfSerialize = new SimpleDateFormat(DATE_FORMAT_TIME);

		try
		{
			mTime = dfSerialize.parse(obj.optString(KEY_TIME, "12:00"));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		mIsTimer = obj.optInt(KEY_IS_TIMER, 0);
		mEnabled = obj.optInt(KEY_ENABLED, 0);
		mRepeat = obj.optInt(KEY_REPEAT, 0);
		mDeleted = obj.optInt(KEY_DELETED, 0);

		// Parsed scenes start without a pattern; getAllScenesPattern sets the id afterwards.
		mPatternId = NO_PATTERN;

		// A scene without an "actions" array gets an empty one.
		JSONArray actions = obj.optJSONArray(KEY_ACTIONS);
		mActions = actions != null ? actions.toString() : "[]";
	}

	/**
	 * Returns the top-level "scenes" entries whose pattern id is NO_PATTERN; entries that are not
	 * objects are skipped, and a missing array gives an empty list.
	 */
	public static ArrayList<Scene> getAllScenesNoPattern(JSONObject obj)
	{
		ArrayList<Scene> allScenesList = new ArrayList<Scene>();

		JSONArray scenesArray = obj.optJSONArray("scenes");
		if (scenesArray != null)
		{
			for (int i = 0; i < scenesArray.length(); i++)
			{
				JSONObject sceneObj;
				try
				{
					sceneObj = scenesArray.getJSONObject(i);
					Scene s = new Scene(sceneObj);
					if (s.getPatternId() == NO_PATTERN)
					{
						allScenesList.add(s);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		return allScenesList;
	}

	/**
	 * Works like getAllScenesNoPattern but over each pattern's "scenes" array, tagging every scene
	 * with the pattern's "id" (0, equal to NO_PATTERN, if absent).
	 */
	public static ArrayList<Scene> getAllScenesPattern(JSONObject obj)
	{
		ArrayList<Scene> allScenesList = new ArrayList<Scene>();

		JSONArray patternsArray = obj.optJSONArray("patterns");
		if (patternsArray != null)
		{
			for (int i = 0; i < patternsArray.length(); i++)
			{
				JSONObject patternObj;
				try
				{
					patternObj = patternsArray.getJSONObject(i);
					// A pattern without a "scenes" array throws a JSONException, caught below, as in
					// Rule.getAllRules.
					JSONArray sceneArray = patternObj.getJSONArray("scenes");

					for (int j = 0; j < sceneArray.length(); j++)
					{
						Scene s = new Scene(sceneArray.getJSONObject(j));
						s.setPatternId(patternObj.optInt(KEY_PATTERN_ID, 0));

						allScenesList.add(s);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		return allScenesList;
	}

	/**
	 * Makes copies through a Parcel round trip, the same way Rule.getTempListOfRules does.
	 */
	public static ArrayList<Scene> getTempListOfScenes(ArrayList<Scene> scenes)
	{
		ArrayList<Scene> scenesTmp = new ArrayList<Scene>(scenes.size());
		for (int i = 0; i < scenes.size(); i++)
		{
			Scene scene = scenes.get(i);
			Parcel parcel = Parcel.obtain();
			parcel.writeValue(scene);
			parcel.setDataPosition(0);
			Scene copy = (Scene) parcel.readValue(Scene.class.getClassLoader());
			parcel.recycle();
			scenesTmp.add(copy);
		}
		return scenesTmp;
	}

	public Scene(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * The order must match readFromParcel; mPatternActions may be null, and writeString carries
	 * that through.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(mIsTimer);
		out.writeInt(mEnabled);
		out.writeInt(mRepeat);
		out.writeInt(mId);
		out.writeInt(mDeleted);
		out.writeString(mName);
		out.writeLong(mTime.getTime());
		out.writeInt(mPatternId);
		out.writeString(mActions);
		out.writeString(mPatternActions);
	}

	public void readFromParcel(Parcel in)
	{
		mIsTimer = in.readInt();
		mEnabled = in.readInt();
		mRepeat = in.readInt();
		mId = in.readInt();
		mDeleted = in.readInt();
		mName = in.readString();
		mTime = new Date(in.readLong());
		mPatternId = in.readInt();
		mActions = in.readString();
		mPatternActions = in.readString();
	}

	public static final Parcelable.Creator<Scene> CREATOR = new Parcelable.Creator<Scene>()
	{
		@Override
		public Scene createFromParcel(Parcel in)
		{
			return new Scene(in);
		}

		@Override
		public Scene[] newArray(int size)
		{
			return new Scene[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
