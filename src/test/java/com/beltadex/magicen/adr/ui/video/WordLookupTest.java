/*
 * Drives a word lookup from the home feed. It opens the main screen, taps the program's card and
 * launches the video screen from the intent that tap started. Then it taps one word of the first
 * subtitle and checks the translation dialog's text, the paused video, the US and then UK
 * pronunciation players, the new-words add, and playback resuming once the dialog is dismissed. A
 * second test checks that a subtitle view given null text holds an empty string.
 */
package com.beltadex.magicen.adr.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;

import com.beltadex.magicen.adr.Screens;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.widgets.WordTextView;
import com.hello.video.player.VideoView;
import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** A word tapped in a subtitle is looked up, pronounced and put in the new-words book (text laid out as on a device). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordLookupTest extends VideoTestSupport {

    @Test
    public void tappedWordShowsItsGlossSpeaksAndGoesIntoTheNewWords() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps every media player shadow in creation order, so the last element is the newest
        // player for the pronunciation checks below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        loginFreshUser();
        VideoEnglishActivity activity = Robolectric.buildActivity(VideoEnglishActivity.class,
                tapOnHome(openMain(), "介绍我的家人")).setup().get();
        VideoView video = playerOf(activity);

        // "This is my family.": the finger on "family"
        RecyclerView list = activity.findViewById(R.id.rv_subtitles);
        WordTextView line = list.getChildAt(0).findViewById(R.id.tv_subtitle_en);
        Layout layout = line.getLayout();
        // Adding 3 to the start of "family" puts the tap on its fourth letter, inside the word and
        // away from its edges.
        int offset = line.getText().toString().indexOf("family") + 3;
        int row = layout.getLineForOffset(offset);
        // Layout coordinates exclude padding, so the total paddings are added; y is the midpoint
        // between the line's top and bottom. This needs the native graphics mode to give real
        // positions.
        tap(line, line.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset),
                line.getTotalPaddingTop() + (layout.getLineTop(row) + layout.getLineBottom(row)) / 2f);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TranslateDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TranslateDialog");
        idle(100);
        List<String> texts = Screens.texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("family"));
        assertTrue(texts.toString(), texts.contains("美 ˈfæməli"));
        assertTrue(texts.toString(), texts.contains("n. 家庭；家人"));
        // the video waits while the word is up
        assertFalse(video.isPlaying());

        // said aloud at once (US by default), then the UK sound on a tap
        String audio = server().getBaseUrl() + "media/audio/";
        // The pronunciation is taken to play through the newest player, so its data source must be
        // the US file.
        assertEquals(DataSource.toDataSource(audio + "us/family.mp3"), players.get(players.size() - 1).getDataSource());
        dialog.getDialog().findViewById(R.id.ll_phonetic_uk).performClick();
        idle(100);
        // Taken after the UK tap, so it should be the player that click used.
        ShadowMediaPlayer uk = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(audio + "uk/family.mp3"), uk.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, uk.getState());

        dialog.getDialog().findViewById(R.id.iv_add_new_word).performClick();
        assertTrue(dialog.getDialog().findViewById(R.id.iv_add_new_word).isSelected());
        assertEquals("已添加至生词本", ShadowToast.getTextOfLatestToast());
        // Polls the new-words query for the first page of 10 until the added word shows up as its
        // only entry.
        waitFor(() -> WordLookupTest.<Messages.WORD_ITEM_RESULT>await(cb -> ApiRequests.getNewWords(0, 10, cb)).data.size() == 1);

        dialog.dismiss();
        idle(100);
        assertTrue(video.isPlaying());
    }

    @Test
    public void nullTextEmptiesTheLine() {
        WordTextView line = new WordTextView(app);
        line.setText(null);
        assertEquals("", line.getText().toString());
    }
}
