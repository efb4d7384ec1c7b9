/*
 * Tests WordWriteActivity, opened from ll_write on the learning screen. It checks the word audio
 * played on open, a wrong spelling shown in the error colour with the right one, the tip replaying
 * the audio, a right spelling that differs only in case, and a second verify that finishes the
 * screen.
 */
package com.beltadex.magicen.adr.ui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.yaoniu.movieen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WordWriteTest extends WordLearnFlow {

    @Test
    public void spellsTheQuizWordAfterHearingIt() throws Exception {
        WordLearnActivity learn = startLearning(learnTab(1));
        learn.findViewById(R.id.ll_write).performClick();
        WordWriteActivity write = next(learn, WordWriteActivity.class);
        DataSource apple = audio("us/apple.mp3");
        // The newest entry in played is apple's US audio, played when the screen opens.
        assertEquals(apple, played.get(played.size() - 1));
        assertTrue(texts(write).contains("/ˈæpəl/"));

        EditText edit = write.findViewById(R.id.ed_write_word);
        TextView result = write.findViewById(R.id.tv_write_result);
        edit.setText("aple");
        write.findViewById(R.id.iv_verify_word).performClick();
        assertEquals("拼写错误，正确拼写：", result.getText().toString());
        assertEquals(ContextCompat.getColor(write, R.color.write_error), edit.getCurrentTextColor());
        assertTrue(texts(write).contains("apple"));

        // The list is cleared, so the tip's sound is the first entry.
        played.clear();
        write.findViewById(R.id.iv_word_tips).performClick();
        assertEquals(apple, played.get(0));
        edit.setText("Apple");
        // Editing the field takes away the correct spelling shown after the wrong answer.
        assertFalse(texts(write).contains("apple"));
        write.findViewById(R.id.iv_verify_word).performClick();
        assertEquals("拼写正确", result.getText().toString());
        // The first verify after a right spelling only shows the result; the second one finishes.
        assertFalse(write.isFinishing());
        write.findViewById(R.id.iv_verify_word).performClick();
        assertTrue(write.isFinishing());
    }
}
