/*
 * Runs the search screen. Typing schedules associationTask after a pause, which requests suggested
 * words and shows them unless the box text has changed since the request. search runs from the
 * keyboard action, the search button or a tapped suggestion. It stops any pending suggestion work
 * and hides the list, then writes the text into the box under the ignoreTextChange flag and swaps
 * in a new SearchResultFragment. associationRequest holds the live suggestion request. onDestroy
 * drops both it and the delayed task.
 */
package com.beltadex.magicen.adr.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.search.adapter.SearchAssociationAdapter;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

/**
 * 搜索页：输入时列出联想单词（searchWords），搜索（键盘搜索键、搜索按钮或点联想词）时
 * 在下方显示 SearchResultFragment。
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        SearchAssociationAdapter.OnWordClickListener {

    /**
     * 输入停顿多久后请求联想词
     */
    private static final long ASSOCIATION_DELAY = 300;

    private EditText keywordEdit;
    private View clearView;
    private RecyclerView associationList;
    private SearchAssociationAdapter associationAdapter;

    /**
     * The one in-flight suggestion request. cancelAssociation disposes and nulls it before any new
     * request, so at most one is live.
     */
    private Disposable associationRequest;
    /**
     * Set while the text is changed from code (a search fills the box), so that change does not
     * ask for suggestions.
     */
    private boolean ignoreTextChange;

    /**
     * Reads and trims the box when it runs, not when it is posted, so the text left after the
     * pause is the text requested.
     */
    private final Runnable associationTask = new Runnable() {
        @Override
        public void run() {
            loadAssociation(keywordEdit.getText().toString().trim());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        clearView = findViewById(R.id.iv_search_clear);
        clearView.setOnClickListener(this);

        associationList = findViewById(R.id.rv_search_association);
        associationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With no item animator, replacing the suggestions redraws the rows without change
        // animations.
        associationList.setItemAnimator(null);
        // The adapter reports taps to this activity through OnWordClickListener.
        associationAdapter = new SearchAssociationAdapter(this, "");
        associationList.setAdapter(associationAdapter);

        keywordEdit = findViewById(R.id.et_search_keyword);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated before the ignore check, so the clear button also follows text set from
                // code.
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (ignoreTextChange) {
                    return;
                }
                // Every edit cancels the earlier posted task, which restarts the wait. Typing "c",
                // "ca", "cat" with short gaps sends one request, for "cat".
                keywordEdit.removeCallbacks(associationTask);
                // Text of only spaces counts as empty: the in-flight request is dropped and the
                // list hidden.
                if (s.toString().trim().length() == 0) {
                    cancelAssociation();
                    hideAssociation();
                } else {
                    // Waits for a pause in typing, so not every key press sends a request.
                    keywordEdit.postDelayed(associationTask, ASSOCIATION_DELAY);
                }
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter key-down. event is null for
                // IME actions, so it is checked before use. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(keywordEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        keywordEdit.requestFocus();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.iv_search_clear:
                // Setting empty text runs afterTextChanged, which hides the clear button and the
                // suggestions.
                keywordEdit.setText("");
                showKeyboard();
                break;
            case R.id.tv_search:
                search(keywordEdit.getText().toString());
                break;
        }
    }

    @Override
    public void onWordClick(String word) {
        search(word);
    }

    /**
     * Shows the results for keyword in place of any earlier ones. An empty keyword only shows a
     * hint.
     */
    private void search(String keyword) {
        // A null keyword becomes empty; "  cat " is searched as "cat".
        final String text = keyword == null ? "" : keyword.trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, "请输入要搜索的内容", Toast.LENGTH_SHORT);
            return;
        }
        // Without these three steps, a delayed task or a late reply could show suggestions again
        // over the results.
        keywordEdit.removeCallbacks(associationTask);
        cancelAssociation();
        hideAssociation();

        // Fills the box with the searched word (e.g. a tapped suggestion) without asking for
        // suggestions again.
        if (!text.equals(keywordEdit.getText().toString())) {
            ignoreTextChange = true;
            keywordEdit.setText(text);
            // Puts the cursor after the written text.
            keywordEdit.setSelection(text.length());
            ignoreTextChange = false;
        }
        hideKeyboard();

        // replace removes any earlier result fragment. commitAllowingStateLoss lets the commit run
        // even after the activity state has been saved.
        Fragment fragment = SearchResultFragment.newInstance(text);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_search_result, fragment)
                .commitAllowingStateLoss();
    }

    private void loadAssociation(final String keyword) {
        cancelAssociation();
        // associationTask passes trimmed text; an empty keyword only hides the list.
        if (TextUtils.isEmpty(keyword)) {
            hideAssociation();
            return;
        }
        associationRequest = ApiRequests.searchWords(keyword, new ResultCallback<Messages.WORD_LIST_INFO>() {
            @Override
            public void onSuccess(Messages.WORD_LIST_INFO result) {
                // A reply for text that has changed since is dropped.
                if (!keyword.equals(keywordEdit.getText().toString().trim())) {
                    return;
                }
                // A null reply, null data or an empty list hides the suggestions instead of
                // showing an empty list.
                if (result != null && result.data != null && !result.data.isEmpty()) {
                    associationAdapter.setData(result.data);
                    // Scrolls to the top so each new suggestion set starts at its first word.
                    associationList.scrollToPosition(0);
                    associationList.setVisibility(View.VISIBLE);
                } else {
                    hideAssociation();
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                // Suggestions are optional; the search itself still works.
                hideAssociation();
            }
        });
    }

    private void cancelAssociation() {
        if (associationRequest != null && !associationRequest.isDisposed()) {
            associationRequest.dispose();
        }
        // Nulled even when already disposed, so the field never keeps a finished request.
        associationRequest = null;
    }

    private void hideAssociation() {
        // Clears the adapter as well as hiding the list, so the next show cannot flash old words.
        associationAdapter.clear();
        associationList.setVisibility(View.GONE);
    }

    private void showKeyboard() {
        keywordEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(keywordEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending suggestion request and the delayed one are dropped, so no callback reaches
        // the views after destroy.
        keywordEdit.removeCallbacks(associationTask);
        // Runs after super.onDestroy; keywordEdit must already be set by initViews.
        cancelAssociation();
    }
}
