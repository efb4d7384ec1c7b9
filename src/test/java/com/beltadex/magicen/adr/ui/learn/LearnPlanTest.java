/*
 * Tests LearnPlanActivity, reached from the learn tab's book card. It covers the book strip,
 * switching books with a new words-per-day, removing and resetting plans, and the daily reminder.
 * openPlans builds the common start through the app's own requests: a logged-in user holding two
 * plans. DeviceCalendar is registered under the calendar authority, so the reminder test can read
 * back every row the app inserts, in order. The last test reaches the reminder switch through
 * SettingsActivity instead and answers the permission request with denials.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.addPlan;
import static com.beltadex.magicen.adr.ui.learn.LearnTabTest.openLearnTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.AppTestSupport;
import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.ui.main.MainActivity;
import com.beltadex.magicen.adr.ui.mine.SettingsActivity;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The plan screen from the learn tab, its plans strip, words per day, switch, remove, reset and reminder. */
@RunWith(RobolectricTestRunner.class)
public class LearnPlanTest extends AppTestSupport {

    /** A user learning b1 who added b2 before; the learn tab's book card opens the plan screen. */
    private static LearnPlanActivity openPlans() throws Exception {
        startApp();
        loginFreshUser();
        // Adding b2 first and b1 last leaves b1 as the book the card and plan screen show first.
        addPlan("b2", 20);
        addPlan("b1", 20);
        MainActivity main = openLearnTab();
        // The card fills in asynchronously, so the test waits for b1's name before tapping it.
        waitFor(() -> texts(main).contains("小学核心词汇"));
        main.findViewById(R.id.rl_words_detail).performClick();
        LearnPlanActivity plans = next(main, LearnPlanActivity.class);
        // "重置" is the operate label of the current plan, so its appearance means the plan screen
        // has loaded.
        waitFor(() -> texts(plans).contains("重置"));
        return plans;
    }

    @Test
    public void switchToAnotherBookWithItsWordsPerDay() throws Exception {
        LearnPlanActivity plans = openPlans();
        RecyclerView strip = plans.findViewById(R.id.rv_word_book);
        // Two plans plus a third item, at index 2, that opens the book chooser, as the next click
        // checks.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("小学核心词汇", text(plans, R.id.tv_book_name));
        assertEquals("保存修改", text(plans, R.id.tv_book_revise));
        strip.getChildAt(2).performClick();
        assertEquals(WordBookActivity.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());

        strip.getChildAt(1).performClick();
        assertEquals("初中必备词汇", text(plans, R.id.tv_book_name));
        // For a plan that is not current, the operate button offers removal and the revise button
        // offers switching to it.
        assertEquals("删除", text(plans, R.id.tv_word_operate));
        assertEquals("换这本书", text(plans, R.id.tv_book_revise));
        WordBookTest.drag(plans.findViewById(R.id.sb_word_per_day), 25);
        // b2's 40 words at 25 a day take 1.6 days, shown as 2.
        assertEquals("2", text(plans, R.id.tv_word_finish_day));
        plans.findViewById(R.id.tv_book_revise).performClick();
        // Confirming the switch closes the plan screen.
        waitFor(plans::isFinishing);
    }

    @Test
    public void removingTheShownPlanShowsTheJoinedOneAndResetAsksFirst() throws Exception {
        LearnPlanActivity plans = openPlans();
        RecyclerView strip = plans.findViewById(R.id.rv_word_book);
        strip.getChildAt(1).performClick();
        plans.findViewById(R.id.tv_word_operate).performClick();
        assertTrue(dialogTexts().contains("移除后词书将不再展示，但学习进度会被保留。确定移除？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        // Removal waits on the request; the strip then drops to one plan plus the add item, and
        // the screen falls back to b1.
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        assertEquals("小学核心词汇", text(plans, R.id.tv_book_name));
        assertEquals("重置", text(plans, R.id.tv_word_operate));

        plans.findViewById(R.id.tv_word_operate).performClick();
        // The reset prompt quotes the words learned so far, 0 for a fresh user. Confirming it
        // closes the screen with a toast.
        assertTrue(dialogTexts().contains("你已经学习了该计划的0个单词，重置后将无法撤销，确定重置计划？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        waitFor(plans::isFinishing);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
    }

    /** The device's calendar provider: no calendars yet; keeps each row written and gives it the next id. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Parallel lists: entry i of uris and rows belong to the same insert, in call order.
         */
        final List<Uri> uris = new ArrayList<>();
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns an empty cursor with the requested columns, so the app never
            // finds an existing row.
            return new MatrixCursor(projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Dropping the query part lets a recorded URI compare equal to CalendarContract's
            // plain content URIs in the assertions.
            uris.add(uri.buildUpon().clearQuery().build());
            rows.add(values);
            // The id is the running insert count, so the second insert, the event, gets id 2. The
            // reminder test expects that id in EVENT_ID.
            return ContentUris.withAppendedId(uris.get(uris.size() - 1), rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static List<String> dialogTexts() {
        // Collects the texts of the whole window of the most recent dialog, for matching its
        // message.
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void dailyReminderTimeIsStoredAndWrittenToTheCalendar() throws Exception {
        LearnPlanActivity plans = openPlans();
        // Permissions are granted and the provider is registered before the switch is pressed, so
        // enabling the reminder writes straight to this provider.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        // The time row stays hidden until reminders are switched on.
        assertEquals(View.GONE, plans.findViewById(R.id.settings_remind_time_layout).getVisibility());
        press(plans.findViewById(R.id.settings_remind));
        assertTrue(CoreConfig.isRemindEnable(app));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.settings_remind_time_layout).getVisibility());

        plans.findViewById(R.id.settings_remind_time_layout).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked time is checked three ways: the label, the stored millis read back as a local
        // hour and minute, and the event's start.
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:30", text(plans, R.id.tv_remind_time));
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(CoreConfig.getRemindTime(app));
        assertEquals(21, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stored.get(Calendar.MINUTE));

        // Three inserts: the event is the second and its reminder the third. The reminder points
        // at id 2, the id the provider handed out for the event.
        assertEquals(3, calendar.uris.size());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.uris.get(1));
        assertEquals(CoreConfig.getRemindTime(app), (long) calendar.rows.get(1).getAsLong(CalendarContract.Events.DTSTART));
        // The event repeats every day.
        assertEquals("FREQ=DAILY", calendar.rows.get(1).getAsString(CalendarContract.Events.RRULE));
        assertEquals(CalendarContract.Reminders.CONTENT_URI, calendar.uris.get(2));
        assertEquals(2L, (long) calendar.rows.get(2).getAsLong(CalendarContract.Reminders.EVENT_ID));
    }

    @Test
    public void refusedCalendarPermissionStoresNothing() throws Exception {
        // No login is needed; settings are reached through the mine tab.
        startApp();
        MainActivity main = openLearnTab();
        main.findViewById(R.id.nav_item_mine).performClick();
        // Idling the main looper runs the tab switch's posted work before the settings entry is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_setting).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);

        press(settings.findViewById(R.id.settings_remind));
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // The request is only recorded, so the test answers it by calling the callback itself,
        // with a denial for each of the two permissions.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取权限失败，请在设置中开启", ShadowToast.getTextOfLatestToast());
        // After a denial the reminder flag stays off and the time row stays hidden.
        assertFalse(CoreConfig.isRemindEnable(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.settings_remind_time_layout).getVisibility());
    }
}
