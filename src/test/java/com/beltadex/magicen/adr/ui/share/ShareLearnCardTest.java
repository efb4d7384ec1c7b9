/*
 * Opens the learning-stats card as a logged-in user and checks three things: that it shows the
 * user's name, that sharing to QQ without QQ installed only shows a toast, and that saving writes
 * one image file and inserts it into the media store. The second test refuses the storage
 * permission and checks that nothing is inserted. Both reach the card through openCard, then
 * settle the permission request of the save button with AppFlows.answerPermissions.
 */
package com.beltadex.magicen.adr.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.ui.learn.ShareViewLearnActivity;
import com.beltadex.magicen.adr.util.FileUtils;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * The learning-stats card (ShareViewLearnActivity, opened by the flaunt button of the word
 * screens) filled from api/share/data/1 and the user, shared, or saved to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareLearnCardTest extends AppFlows {

    @Test
    public void cardIsFilledSharedAndSavedToTheGallery() throws Exception {
        ShareViewLearnActivity card = openCard();
        List<String> texts = Screens.texts(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("小明"));

        card.findViewById(R.id.dialog_share_qzone).performClick();
        // The toast is posted on the main looper, so the looper is idled before the latest toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装QQ，无法分享", ShadowToast.getTextOfLatestToast());

        // The device's gallery: the media provider stores the first picture the app inserts.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The stream is registered before the save click, so the write that follows the insert
        // goes into it, and gallery.size() later proves that bytes were written.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        card.findViewById(R.id.dialog_save_image).performClick();
        // Granting fills the result array with PERMISSION_GRANTED and also grants the permissions
        // on the application shadow, so the save goes ahead.
        answerPermissions(card, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(FileUtils.getSubDirectory(app, "images")).listFiles();
        // There is exactly one file in the app's images directory: the saved card, whose name must
        // match the DISPLAY_NAME of the first media-store insert.
        assertEquals(1, saved.length);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(saved[0].getName(), inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(gallery.size() > 0);
        // No URI was deleted, so the inserted gallery row stays in place.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
    }

    @Test
    public void refusedStoragePermissionSavesNothing() throws Exception {
        ShareViewLearnActivity card = openCard();

        card.findViewById(R.id.dialog_save_image).performClick();
        // Refusing passes PERMISSION_DENIED for every requested permission and grants nothing to
        // the application.
        answerPermissions(card, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the failure toast follows, and the empty insert list shows the media store was
        // never touched.
        assertEquals(app.getString(R.string.get_permission_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    /** A user logged in, as the word screens that open the card require, then the card. */
    private ShareViewLearnActivity openCard() throws Exception {
        // Login comes after startApp and before the card opens, and open then waits until today's
        // date shows on the filled card.
        startApp();
        loginFreshUser();
        return open(ShareViewLearnActivity.class, new Intent(app, ShareViewLearnActivity.class), TimeUtils.getTodayDate());
    }
}
