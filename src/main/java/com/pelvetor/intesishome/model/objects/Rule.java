/*
 * Holds one schedule rule: a set of weekdays packed as bits plus an inclusive start and finish
 * date, tied to a pattern by id. Rules come from server JSON (getAllRules walks each pattern's
 * "rules" array), from the field constructor, or from a parcel round trip. Dates become locale
 * strings for display or "yyyy-MM-dd" strings for serializing. ruleHasDay tests one calendar day
 * against the date range and the weekday bits, and checkPatternHasDay applies that test to every
 * rule of a pattern loaded through DbUtils. A finish date earlier than the start date means the
 * rule has no end.
 */
package com.pelvetor.intesishome.model.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.utils.DeviceUtils;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rule implements Parcelable
{

	private static final String KEY_ID = "id";
	private static final String KEY_WEEKDAYS = "weekdays";
	private static final String KEY_START_DATE = "startat";
	private static final String KEY_FINISH_DATE = "finishat";

	private static final String DATE_FORMAT_READ_STRING = "yyyy-MM-dd";
	private static final String DATE_FORMAT_WRITE_STRING = "dd/MM/yyyy";

	/**
	 * Each constant's value is its bit position in the weekday mask, with Sunday lowest, so a rule
	 * for Monday and Sunday stores 64 + 1 = 65.
	 */
	public static enum Weekdays
	{
		Monday(6), Tuesday(5), Wednesday(4), Thursday(3), Friday(2), Saturday(
				1), Sunday(0);

		private int mVal;

		Weekdays(int val)
		{
			mVal = val;
		}

		public int getVal()
		{
			return mVal;
		}
	}

	private int mId;
	private int mPatternId;
	private int mWeekdays;
	private Date mStartAt;
	private Date mFinishAt;

	public Rule(int id, int patternId, int weekdays, Date startAt,
			Date finishAt)
	{
		mId = id;
		mPatternId = patternId;
		mStartAt = startAt;
		mFinishAt = finishAt;
		mWeekdays = weekdays;
	}

	public int getId()
	{
		return mId;
	}

	public int getPatternId()
	{
		return mPatternId;
	}

	public int getWeekdays()
	{
		return mWeekdays;
	}

	public Date getStartDate()
	{
		return mStartAt;
	}

	public Date getFinishDate()
	{
		return mFinishAt;
	}

	public String getStartDateAsString(Context c)
	{
		java.text.DateFormat df = DateFormat.getDateFormat(c);
		return df.format(mStartAt);
	}

	/**
	 * Returns null when the finish precedes the start, which is the no-end encoding that noEndDate
	 * also tests, so callers can show an empty field.
	 */
	public String getFinishDateAsString(Context c)
	{
		java.text.DateFormat df = DateFormat.getDateFormat(c);
		String finishString = df.format(mFinishAt);

		if ((mFinishAt.getTime() - mStartAt.getTime()) < 0)
		{
			finishString = null;
		}

		return finishString;
	}

	public String getStartDateAsStringSerialize()
	{
		java.text.DateFormat dfSerialize = new SimpleDateFormat(
				DATE_FORMAT_READ_STRING);

		return dfSerialize.format(mStartAt);
	}

	/**
	 * Unlike the display variant, this also returns null for a finish that formats as
	 * "1970-01-01", the value setFinishDateFromString stores for a null date, even when the start
	 * is earlier than it.
	 */
	public String getFinishDateAsStringSerialize()
	{
		java.text.DateFormat dfSerialize = new SimpleDateFormat(
				DATE_FORMAT_READ_STRING);

		String finishString = dfSerialize.format(mFinishAt);

		if ((mFinishAt.getTime() - mStartAt.getTime()) < 0
				|| finishString.equals("1970-01-01"))
		{
			finishString = null;
		}

		return finishString;
	}

	// if finishAt = 01/01/1970 then
	// (mFinishAt.getTime() - mStartAt.getTime()) < 0
	public boolean noEndDate()
	{
		return (mFinishAt.getTime() - mStartAt.getTime()) < 0;
	}

	public boolean hasDay(Weekdays day)
	{
		return DeviceUtils.checkBit(mWeekdays, day.getVal());
	}

	/**
	 * Sets or clears the day's bit in the mask; positions only run 0 to 6, so the long shift fits
	 * the int. Example: setting Tuesday (5) on mask 1 gives 33, and clearing it again gives 1.
	 */
	public void updateWeekdaysDay(Weekdays day, boolean val)
	{
		if (val)
		{
			mWeekdays |= (1L << day.getVal());
		} else
		{
			mWeekdays &= ~(1L << day.getVal());
		}
	}

	public long getStartDateAsTime()
	{
		return mStartAt.getTime();
	}

	/**
	 * Expects the device's locale date format, as produced by getStartDateAsString; a parse
	 * failure is only logged and the old start date stays.
	 */
	public void setStartDateFromString(String date, Context c)
	{
		java.text.DateFormat df = DateFormat.getDateFormat(c);

		try
		{
			mStartAt = df.parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	public long getFinishDateAsTime()
	{
		return mFinishAt.getTime();
	}

	/**
	 * A null string means no end: the finish is set to 1 January 1970 in the default time zone,
	 * which is earlier than any later start and so makes noEndDate true. Any other string is
	 * parsed in the locale format, and on failure the old finish stays.
	 */
	public void setFinishDateFromString(String date, Context c)
	{
		if (date == null)
		{
			java.text.DateFormat dfSerialize = new SimpleDateFormat(
					DATE_FORMAT_WRITE_STRING);
			try
			{
				mFinishAt = dfSerialize.parse("01/01/1970");
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		} else
		{
			java.text.DateFormat df = DateFormat.getDateFormat(c);

			try
			{
				mFinishAt = df.parse(date);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setPatternId(int id)
	{
		mPatternId = id;
	}

	/**
	 * A missing date key falls back to "1901-01-01", so a rule without a finish and with a later
	 * start counts as having no end; a missing id gives -1 and missing weekdays an empty mask.
	 */
	public Rule(JSONObject ruleObj)
	{
		mId = ruleObj.optInt(KEY_ID, -1);
		mWeekdays = ruleObj.optInt(KEY_WEEKDAYS, 0);

		SimpleDateFormat dfSerialize = new SimpleDateFormat(
				DATE_FORMAT_READ_STRING);

		// Both parses share one try, so a bad start date also leaves the finish unparsed; the
		// error is only logged.
		try
		{
			mStartAt = dfSerialize.parse(ruleObj.optString(KEY_START_DATE,
					"1901-01-01"));
			mFinishAt = dfSerialize.parse(ruleObj.optString(KEY_FINISH_DATE,
					"1901-01-01"));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Flattens every pattern's rules into one list and stamps each rule with its pattern's "id" (0
	 * if absent); without a "patterns" array the list is empty.
	 */
	public static ArrayList<Rule> getAllRules(JSONObject obj)
	{
		ArrayList<Rule> allRulesList = new ArrayList<Rule>();

		// First get the patterns
		JSONArray patternsArray = obj.optJSONArray("patterns");
		if (patternsArray != null)
		{
			for (int i = 0; i < patternsArray.length(); i++)
			{
				JSONObject patternObj;
				try
				{
					patternObj = patternsArray.getJSONObject(i);
					// Now get rules inside every pattern
					// A pattern without a "rules" array throws a JSONException, caught below, and
					// adds no rules.
					JSONArray ruleArray = patternObj.getJSONArray("rules");

					// If a rule partway through is not an object, the rules of that pattern
					// already added stay in the list and the rest of that pattern is skipped.
					for (int j = 0; j < ruleArray.length(); j++)
					{
						Rule r = new Rule(ruleArray.getJSONObject(j));
						r.setPatternId(patternObj.optInt("id", 0));

						allRulesList.add(r);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}

		return allRulesList;
	}

	/**
	 * Copies each rule by writing it to a Parcel and reading it back through CREATOR, so the
	 * copies get their own Date objects and edits to them leave the input list alone.
	 */
	public static ArrayList<Rule> getTempListOfRules(ArrayList<Rule> rules)
	{
		ArrayList<Rule> rulesTmp = new ArrayList<Rule>(rules.size());
		for (int i = 0; i < rules.size(); i++)
		{
			Rule rule = rules.get(i);
			Parcel parcel = Parcel.obtain();
			parcel.writeValue(rule);
			// Rewinding to 0 is needed before readValue; otherwise reading would start at the end
			// of the written data.
			parcel.setDataPosition(0);
			Rule copy = (Rule) parcel.readValue(Rule.class.getClassLoader());
			parcel.recycle();
			rulesTmp.add(copy);
		}
		return rulesTmp;
	}

	public Rule(Parcel in)
	{
		readFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The field order here must match readFromParcel exactly; dates travel as epoch milliseconds.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(mId);
		out.writeInt(mWeekdays);
		out.writeInt(mPatternId);
		out.writeLong(mStartAt.getTime());
		out.writeLong(mFinishAt.getTime());
	}

	public static final Parcelable.Creator<Rule> CREATOR = new Parcelable.Creator<Rule>()
	{
		@Override
		public Rule createFromParcel(Parcel in)
		{
			return new Rule(in);
		}

		@Override
		public Rule[] newArray(int size)
		{
			return new Rule[size];
		}
	};

	public void readFromParcel(Parcel in)
	{
		mId = in.readInt();
		mWeekdays = in.readInt();
		mPatternId = in.readInt();
		mStartAt = new Date(in.readLong());
		mFinishAt = new Date(in.readLong());
	}

	/**
	 * Queries the database for the pattern's rules on every call and returns true at the first
	 * rule that covers the day; a null pattern or a pattern with no rules gives false.
	 */
	public static boolean checkPatternHasDay(Context c, CalendarPattern p,
			DateTime date)
	{
		if (p == null)
			return false;

		ArrayList<Rule> patternRules = DbUtils.getRulesFromPatternId(c,
				p.getId());

		for (Rule r : patternRules)
		{
			if (r.ruleHasDay(date))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Both bounds are inclusive and compared by calendar day only: the dates are formatted as
	 * "yyyy-MM-dd" before DateTime values are built, which drops the time of day. So a day equal
	 * to the finish date still matches if its weekday bit is set.
	 */
	public boolean ruleHasDay(DateTime date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(
				DATE_FORMAT_READ_STRING);
		DateTime startDate = new DateTime(sdf.format(mStartAt));

		if (date.gteq(startDate)) // Date must be later than startAt
		{
			if (noEndDate()) // if no end date
			{
				if (dateHasWeekDays(date))
				{
					return true;
				}
			} else
			{
				DateTime finishDate = new DateTime(sdf.format(mFinishAt));
				// Check end date if needed
				if (date.lteq(finishDate))
				{
					if (dateHasWeekDays(date))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * date4j numbers weekdays from 1 for Sunday to 7 for Saturday, and each case maps one of these
	 * to its enum bit; any other value leaves the result false.
	 */
	private boolean dateHasWeekDays(DateTime date)
	{
		boolean ret = false;
		switch (date.getWeekDay())
		{
		case 1:
			ret = hasDay(Weekdays.Sunday);
			break;
		case 2:
			ret = hasDay(Weekdays.Monday);
			break;
		case 3:
			ret = hasDay(Weekdays.Tuesday);
			break;
		case 4:
			ret = hasDay(Weekdays.Wednesday);
			break;
		case 5:
			ret = hasDay(Weekdays.Thursday);
			break;
		case 6:
			ret = hasDay(Weekdays.Friday);
			break;
		case 7:
			ret = hasDay(Weekdays.Saturday);
			break;
		}

		return ret;
	}
}
