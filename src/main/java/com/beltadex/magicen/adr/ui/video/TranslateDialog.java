/*
 * A bottom dialog that shows one word's text, its US and UK phonetics and its meaning, read from a
 * WordInfo. newInstance puts the WordInfo in the fragment arguments, and onCreate reads it back
 * before initViews fills the layout. Tapping a phonetic row plays that accent, the add button
 * toggles the word in the new-word book after a login check, and the detail button opens the
 * word's detail screen. Each tap logs an event first. Audio can also start on open, depending on
 * the saved pronunciation settings, and the AudioPlayer singleton is released when the dialog is
 * destroyed.
 */
package com.beltadex.magicen.adr.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.util.AudioPlayer;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.WordInfo;
import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;
import com.beltadex.magicen.adr.ui.learn.WordDetailActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.widgets.SuonaImageView;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class TranslateDialog extends BaseBottomDialog implements View.OnClickListener {
    private WordInfo wordInfo;
    private View addWordView;
    private SuonaImageView usAudioView, ukAudioView;

    /**
     * Keeping the word in the arguments bundle lets it come back when the framework recreates the
     * fragment. putSerializable requires WordInfo to be Serializable.
     */
    public static TranslateDialog newInstance(WordInfo wordInfo) {
        TranslateDialog dialog = new TranslateDialog();
        Bundle args = new Bundle();
        args.putSerializable("wordInfo", wordInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // This relies on the dialog being created through newInstance, which is what puts wordInfo
        // in the arguments.
        wordInfo = (WordInfo) arguments.getSerializable("wordInfo");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_translate;
    }

    @Override
    protected void initViews(View view) {
        TextView tvWord = view.findViewById(R.id.tv_word_text);
        TextView tvUS = view.findViewById(R.id.tv_phonetic_us);
        TextView tvUK = view.findViewById(R.id.tv_phonetic_uk);
        TextView tvTranslate = view.findViewById(R.id.tv_word_meaning);

        tvWord.setText(wordInfo.getWord());
        // Each phonetic is prefixed with its label: 美 for the US line and 英 for the UK line.
        tvUS.setText("美 " + wordInfo.getPhonetic_us());
        tvUK.setText("英 " + wordInfo.getPhonetic_uk());
        tvTranslate.setText(wordInfo.getTranslate());

        // audio view
        usAudioView = view.findViewById(R.id.iv_phonetic_us);
        ukAudioView = view.findViewById(R.id.iv_phonetic_uk);
        view.findViewById(R.id.ll_phonetic_us).setOnClickListener(this);
        view.findViewById(R.id.ll_phonetic_uk).setOnClickListener(this);

        view.findViewById(R.id.iv_add_new_word).setOnClickListener(this);
        view.findViewById(R.id.iv_word_detail).setOnClickListener(this);

        addWordView = view.findViewById(R.id.iv_add_new_word);
        // The selected state shows whether the word is already in the new-word book, and onClick
        // flips it.
        addWordView.setSelected(wordInfo.isAddedNewWord());

        // Only one accent plays automatically: US when isPronOnUS is true, UK otherwise.
        boolean autoPlay = CoreConfig.isAutoPronunciation(getContext());
        if (autoPlay) {
            // play audio
            boolean onUS = CoreConfig.isPronOnUS(getContext());
            if (onUS) {
                usAudioView.play(wordInfo.getUs_audio());
            } else {
                ukAudioView.play(wordInfo.getUk_audio());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_phonetic_us:
                EventTracker.trackEvent(666087, "audioType","audioUS");
                usAudioView.play(wordInfo.getUs_audio());
                break;
            case R.id.ll_phonetic_uk:
                EventTracker.trackEvent(666087, "audioType","audioUK");
                ukAudioView.play(wordInfo.getUk_audio());
                break;
            case R.id.iv_add_new_word:
                EventTracker.trackEvent(666089);
                // Logged-out users get a toast and the login screen, and the button's state is
                // left unchanged.
                if(!UserSession.isLoggedIn()){
                    ToastUtils.showToastResId(getContext(), R.string.please_login_in_first,Toast.LENGTH_SHORT);
                    startActivity(new Intent(getContext(), UserLoginActivity.class));
                    return;
                }
                // The view is flipped first and its new state picks the request: selected adds the
                // word, unselected deletes it. The toast and the flip happen without waiting for
                // the server, and no callback is given to learn its result.
                addWordView.setSelected(!addWordView.isSelected());
                if (addWordView.isSelected()) {
                    ToastUtils.showToast(getContext(), "已添加至生词本", Toast.LENGTH_SHORT);
                    ApiRequests.addNewWord(wordInfo.getId(), null);
                } else {
                    ToastUtils.showToast(getContext(), "已从生词本移除", Toast.LENGTH_SHORT);
                    // deleteNewWords takes a list, so the single id is wrapped in a one-item list.
                    List<String> wordIds = new ArrayList<>();
                    wordIds.add(wordInfo.getId());
                    ApiRequests.deleteNewWords(wordIds, null);
                }
                break;
            case R.id.iv_word_detail:
                EventTracker.trackEvent(666088);
                // 查看词典详情
                startActivity(new Intent(getContext(), WordDetailActivity.class)
                        .putExtra("wordId", wordInfo.getId()));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().release();
    }
}
