/*
 * Parses a calendar event JSON string into a CalendarEvent with text fields and an optional
 * recurrence rule, which CalendarRepeatRule parses from its own JSON string. Text values,
 * including start, end and reminder, are kept as strings without further parsing. Repeat-rule
 * numbers are narrowed from doubles to shorts, and an absent day, week or month list stays null
 * rather than empty. Parsing errors surface as JSONException from either fromJson.
 */
package com.draratix.android.sdk.api.data;

import androidx.annotation.Nullable;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent {
    @Nullable public final String id;
    @Nullable public final String description;
    @Nullable public final String location;
    @Nullable public final String summary;
    @Nullable public final String start;
    @Nullable public final String end;
    @Nullable public final String status;
    @Nullable public final String transparency;
    @Nullable public final String reminder;
    @Nullable public final CalendarRepeatRule recurrence;

    /**
     * Populate a CalendarEvent instance from a JSON String
     *
     * @param calendarJsonString JSON String that represents a calendar event
     * @return an instance of CalendarEvent
     * @throws JSONException if parsing the JSON fails
     */
    public static CalendarEvent fromJson(String calendarJsonString) throws JSONException {
        // Malformed JSON throws here; every field of the event is then read through
        // Utils.optString.
        JSONObject calendarJson = new JSONObject(calendarJsonString);
        // Read from the id key; the local name differs, but the value fills the id field.
        String uid = Utils.optString(calendarJson,"id");
        String description = Utils.optString(calendarJson,"description");
        String location = Utils.optString(calendarJson,"location");
        String summary = Utils.optString(calendarJson,"summary");
        String start = Utils.optString(calendarJson,"start");
        String end = Utils.optString(calendarJson,"end");
        String status = Utils.optString(calendarJson,"status");
        String transparency = Utils.optString(calendarJson,"transparency");
        String reminders = Utils.optString(calendarJson,"reminder");
        // The recurrence value is read as a string and parsed again; a null string gives a null
        // rule, while a string that is not a JSON object makes the whole event fail with
        // JSONException.
        CalendarRepeatRule recurrence = CalendarRepeatRule.fromJson(Utils.optString(calendarJson,"recurrence"));
        return new CalendarEvent(uid, description, location, summary, start, end, status, transparency, reminders, recurrence);
    }

    CalendarEvent(@Nullable String id, @Nullable String description, @Nullable String location,
                  @Nullable String summary, @Nullable String start, @Nullable String end,
                  @Nullable String status, @Nullable String transparency, @Nullable String reminder,
                  @Nullable CalendarRepeatRule recurrence) {
        this.id = id;
        this.description = description;
        this.location = location;
        this.summary = summary;
        this.start = start;
        this.end = end;
        this.status = status;
        this.transparency = transparency;
        this.reminder = reminder;
        this.recurrence = recurrence;
    }

    public static class CalendarRepeatRule {
        @Nullable public final String frequency;
        public final short interval;
        @Nullable public final String expires;
        @Nullable public final String exceptionDates;
        @Nullable public final short[] daysInWeek;
        @Nullable public final short[] daysInMonth;
        @Nullable public final short[] daysInYear;
        @Nullable public final short[] weeksInMonth;
        @Nullable public final short[] monthsInYear;

        /**
         * Returns null for a null string, so events without recurrence carry a null rule instead
         * of an empty one.
         */
        public static CalendarRepeatRule fromJson(String calendarJson) throws JSONException {
            if (calendarJson == null) {
                return null;
            }
            JSONObject calendarRepeatJson = new JSONObject(calendarJson);
            String frequency = Utils.optString(calendarRepeatJson,"frequency");
            // optDouble gives NaN for a missing key, and casting NaN to short gives 0. Other
            // values are truncated toward zero and then cut to 16 bits, so 2.7 becomes 2 and 70000
            // becomes 4464.
            short interval = (short) calendarRepeatJson.optDouble("interval");
            String expires = Utils.optString(calendarRepeatJson,"expires");
            String exceptionDates = Utils.optString(calendarRepeatJson,"exceptionDates");
            // Each list is read on its own; a missing key leaves only that array null.
            short[] daysInWeek = toShortArray(calendarRepeatJson.optJSONArray("daysInWeek"));
            short[] daysInMonth = toShortArray(calendarRepeatJson.optJSONArray("daysInMonth"));
            short[] daysInYear = toShortArray(calendarRepeatJson.optJSONArray("daysInYear"));
            short[] weeksInMonth = toShortArray(calendarRepeatJson.optJSONArray("weeksInMonth"));
            short[] monthsInYear = toShortArray(calendarRepeatJson.optJSONArray("monthsInYear"));
            return new CalendarRepeatRule(frequency, interval, expires, exceptionDates, daysInWeek,
                    daysInMonth, daysInYear, weeksInMonth, monthsInYear);
        }

        /**
         * Returns null for a missing array and a zero-length array for an empty one, so callers
         * can tell absent from empty.
         */
        @Nullable static short[] toShortArray(@Nullable JSONArray jsonArray) throws JSONException {
            if (jsonArray == null) {
                return null;
            }

            short[] shorts = new short[jsonArray.length()];
            for (int i=0; i< shorts.length; i++) {
                // getDouble throws JSONException for an element that is neither a number nor a
                // numeric string, which fails the whole rule; numbers go through the same
                // double-to-short narrowing as interval.
                shorts[i] = (short) jsonArray.getDouble(i);
            }
            return shorts;
        }

        CalendarRepeatRule(@Nullable String frequency, short interval, @Nullable String expires,
                           @Nullable String exceptionDates, @Nullable short[] daysInWeek,
                           @Nullable short[] daysInMonth, @Nullable short[] daysInYear,
                           @Nullable short[] weeksInMonth, @Nullable short[] monthsInYear
        ) {
            this.frequency = frequency;
            this.interval = interval;
            this.expires = expires;
            this.exceptionDates = exceptionDates;
            this.daysInWeek = daysInWeek;
            this.daysInMonth = daysInMonth;
            this.daysInYear = daysInYear;
            this.weeksInMonth = weeksInMonth;
            this.monthsInYear = monthsInYear;
        }
    }
}
