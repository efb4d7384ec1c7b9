/*
 * Keeps one daily study reminder in the system calendar through the CalendarContract provider.
 * addReminder first removes the reminder stored earlier. It then finds a writable calendar or
 * creates a local one, inserts a daily repeating event with an alert at its start, and saves the
 * event id in the alarm.config preferences. removeReminder deletes the event by that saved id and
 * clears the key. These provider calls need the app's calendar permissions.
 */
package com.beltadex.magicen.adr.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * 每日学习提醒：在系统日历中写一个每天重复、带提醒的日程；日程 id 保存在 alarm.config
 */
public final class AlarmUtils {
    private static final String PREFS_NAME = "alarm.config";
    private static final String KEY_EVENT_ID = "event_id";
    private static final String ACCOUNT_NAME = "magicen";

    private AlarmUtils() {
    }

    /**
     * timeMillis is the epoch time of the first occurrence; the event repeats every day from then
     * on.
     */
    public static void addReminder(Context context, long timeMillis) {
        // Removing first keeps at most one stored reminder: a second call replaces the earlier
        // event instead of adding another.
        removeReminder(context);
        ContentResolver resolver = context.getContentResolver();
        long calendarId = findCalendar(resolver);
        // A negative id means no calendar was found or created. Nothing is inserted or stored, and
        // the earlier reminder is already gone.
        if (calendarId < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, "学英语时间到了");
        event.put(CalendarContract.Events.DESCRIPTION, "今天的单词还没学完，快来学习吧");
        event.put(CalendarContract.Events.DTSTART, timeMillis);
        // The RFC 5545 duration PT10M means ten minutes. A repeating event is given a duration
        // rather than an end time.
        event.put(CalendarContract.Events.DURATION, "PT10M");
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        // A failed insert leaves no saved id, so a later removeReminder has nothing to delete.
        if (eventUri == null) {
            return;
        }
        // The new event's id is the last numeric segment of the returned URI.
        long eventId = ContentUris.parseId(eventUri);
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // Zero minutes before start, so the alert fires at the event time itself.
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        // Saved after the reminder insert, whose result is not checked, so the id is stored even
        // if only the event was written.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_EVENT_ID, eventId).apply();
    }

    public static void removeReminder(Context context) {
        // -1 is the default when nothing is stored; any negative value means there is no reminder
        // to delete.
        long eventId = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(KEY_EVENT_ID, -1);
        if (eventId < 0) {
            return;
        }
        context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        // The key is removed whether or not the delete matched a row, so a stale id is not tried
        // again.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_EVENT_ID).apply();
    }

    /**
     * 第一个可写的日历；没有时建一个本地日历
     */
    private static long findCalendar(ContentResolver resolver) {
        // Selects calendars whose access level is at least contributor, meaning they accept
        // events. With no sort order, which row comes first is up to the provider.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        // Reached only when the query found no writable calendar or returned a null cursor.
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "学习提醒");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The local calendar is created as a sync adapter, with the account name and local account
        // type in the URI.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = resolver.insert(uri, calendar);
        // -1 when the provider rejects the insert, which makes addReminder stop.
        return created == null ? -1 : ContentUris.parseId(created);
    }
}
