/*
 * Drives the learning tab. It shows progress through the user's current word book, fetched from
 * the server, and a horizontal strip of up to ten recent history entries read locally. onResume
 * requests the learning state when logged in, or fills placeholder texts otherwise. The result
 * sets hasNoBook and allWordsLearned, and those flags decide where the start button and the book
 * detail area lead. Only one state request is tracked, in loadingRequest; a new request or
 * onDestroy disposes the previous one.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.history.HistoryManager;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.model.LearnStateResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.learn.adapter.HistoryAdapter;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class LearnFragment extends BaseFragment implements View.OnClickListener {
    private LoadingView loadingView;
    private TextView stockNameView;
    private TextView finishView;
    private TextView wordCountView;
    private ProgressBar progressBar;
    private TextView newWordCountView;
    private TextView reviewWordCountView;
    private TextView unlearnWordCountView;
    private TextView startLearnView;
    private TextView wordListView;
    private HistoryAdapter historyAdapter;
    private RecyclerView historyRecyclerView;
    private View emptyView;


    /**
     * Both flags stay false until a successful load. Until then, a logged-in tap on start opens
     * WordLearnActivity.
     */
    private boolean allWordsLearned;
    private boolean hasNoBook;
    /**
     * The last successful state. The word-list click reads it, and it stays null until onSuccess
     * receives data.
     */
    private LearnStateResult learnState;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_learn;
    }

    @Override
    protected void lazyLoad() {
        // The loading view is shown only for logged-in users, and only the success path of
        // loadLearnState hides it again.
        if (UserSession.isLoggedIn()) {
            loadingView.showLoading();
        }
    }

    @Override
    protected void initViews(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        view.findViewById(R.id.rl_words_detail).setOnClickListener(this);
        wordListView = (TextView) view.findViewById(R.id.tv_word_list);
        wordListView.setOnClickListener(this);
        view.findViewById(R.id.rl_record_more).setOnClickListener(this);
        startLearnView = (TextView) view.findViewById(R.id.tv_start_learn_word);
        startLearnView.setOnClickListener(this);
        emptyView = view.findViewById(R.id.rl_learn_empty);


        stockNameView = (TextView) view.findViewById(R.id.tv_word_stock_name);
        finishView = (TextView) view.findViewById(R.id.tv_word_finish);
        wordCountView = (TextView) view.findViewById(R.id.tv_word_count);
        newWordCountView = (TextView) view.findViewById(R.id.tv_new_word_count);
        reviewWordCountView = (TextView) view.findViewById(R.id.tv_review_word_count);
        unlearnWordCountView = (TextView) view.findViewById(R.id.tv_unlearn_word_count);
        progressBar = (ProgressBar) view.findViewById(R.id.tv_word_progress);
        historyRecyclerView = (RecyclerView) view.findViewById(R.id.rv_video_record_list);
        // Lays history out horizontally, as a strip.
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        historyRecyclerView.setItemAnimator(null);
        historyAdapter = new HistoryAdapter(getContext());
        historyRecyclerView.setAdapter(historyAdapter);

    }
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // History is reread each time the fragment becomes visible, so entries watched elsewhere
        // show up.
        if (visible) {
            loadHistory();
        }
    }

    private void loadHistory() {
        // Does nothing until initViews has created the list.
        if (historyRecyclerView != null) {
            // The same query HistoryActivity uses for its first page: cursor -1 and page size 10.
            List<HistoryItem> items = HistoryManager.getInstance(getContext()).queryPage(-1, 10);
            if (items == null || items.size()==0) {
                historyRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                historyRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // The adapter receives the list even when it is null or empty, after the empty view
            // has been switched in.
            historyAdapter.setData(items);
        }
    }

    /**
     * The pending learning-state request, kept so it can be disposed.
     */
    private Disposable loadingRequest;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes a request still in flight when the fragment is destroyed, and drops the
        // reference.
        if (loadingRequest != null && !loadingRequest.isDisposed()) {
            loadingRequest.dispose();
            loadingRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out users get fixed placeholder texts, zero progress, the default start label and
        // a hidden word-list link instead of a request.
        if (UserSession.isLoggedIn()) {
            loadLearnState();
        } else {
            stockNameView.setText("没有正在学的单词书");
            finishView.setText("已完成0%");
            wordCountView.setText("0/0词");
            progressBar.setProgress(0);
            newWordCountView.setText("-");
            reviewWordCountView.setText("-");


            unlearnWordCountView.setText("-");
            startLearnView.setText("开始学习");
            wordListView.setVisibility(View.GONE);
        }
    }

    private void loadLearnState() {
        // Disposes any request still in flight, so at most one is tracked at a time.
        if (loadingRequest != null && !loadingRequest.isDisposed()) {
            loadingRequest.dispose();
            loadingRequest = null;
        }
        loadingRequest = ApiRequests.getLearnState(new ResultCallback<Messages.LEARN_STATE_RESULT>() {
            @Override
            public void onSuccess(Messages.LEARN_STATE_RESULT result) {
                // A null result or null data shows the error view, whose retry reruns
                // loadLearnState.
                if (result != null && result.data != null) {
                    learnState = result.data;
                    loadingView.hide();
                    // With an empty book id the method returns early, leaving the progress fields
                    // and the word-list link unchanged. Only the flag and the button label are
                    // set.
                    if (TextUtils.isEmpty(result.data.getBookId())) {
                        hasNoBook = true;
                        startLearnView.setText("添加词书");
                        return;
                    } else {
                        hasNoBook = false;
                        startLearnView.setText("开始学习");
                    }
                    wordListView.setVisibility(View.VISIBLE);
                    stockNameView.setText(learnState.getBookName());
                    int totalCount = learnState.getWordCount();
                    // Finished words are those learned plus those mastered.
                    int finishCount = learnState.getLearnCount() + learnState.getMasteryCount();
                    // For example, a word count of 200 with 30 learned and 20 mastered gives 5000
                    // / 200.0 = 25. Fractions are truncated, so 199 of 200 shows 99, and only a
                    // full book reaches the 100 branch.
                    int percent = (int) (finishCount * 100 / (totalCount * 1.0f));
                    if (percent == 100) {
                        finishView.setText("单词书已学完，进入复习阶段");
                    } else {
                        finishView.setText("已完成" + percent + "%");
                    }
                    progressBar.setProgress(percent);
                    wordCountView.setText(finishCount + "/" + totalCount + "词");
                    // isNoWord overrides the finish text and the button label set above. The new,
                    // review and unlearned count fields are refreshed only in the else branch, so
                    // here they keep their earlier values.
                    if (learnState.isNoWord()) {
                        allWordsLearned = true;
                        finishView.setText("单词书已学完");
                        startLearnView.setText("换本词书");
                    } else {
                        allWordsLearned = false;
                        newWordCountView.setText(String.valueOf(learnState.getNewWords()));
                        reviewWordCountView.setText(String.valueOf(learnState.getReviewWords()));
                        unlearnWordCountView.setText(String.valueOf(learnState.getUnlearnWords()));
                        // isFinished changes only the label; the click still leads to
                        // WordLearnActivity.
                        if (learnState.isFinished()) {
                            startLearnView.setText("再来一组");
                        }
                    }
                } else {

                    loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadLearnState();
                        }
                    });
                }
            }

            @Override
            public void onError(ErrorType error) {
                // A request error shows the same error view with retry as a missing result.
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadLearnState();
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Order of checks: not logged in goes to login with a toast, no book goes to the word
            // book list, a fully learned book goes to the plan screen, and anything else starts
            // learning.
            case R.id.tv_start_learn_word:// 开始学习
                EventTracker.trackEvent(666033);
                if (!UserSession.isLoggedIn()) {
                    ToastUtils.showToastResId(getContext(), R.string.please_login_in_first, Toast.LENGTH_SHORT);
                    startActivity(new Intent(getContext(), UserLoginActivity.class));
                    break;
                }
                if (hasNoBook) {
                    startActivity(new Intent(getContext(), WordBookActivity.class));
                    break;
                } else {
                    if (allWordsLearned) {
                        startActivity(new Intent(getContext(), LearnPlanActivity.class));
                    } else {
                        Intent intent = new Intent(getContext(), WordLearnActivity.class);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.tv_word_list:// 单词列表
                EventTracker.trackEvent(666035);
                // Reads learnState from the last successful load; onSuccess makes this link
                // visible only after a book id has been found.
                startActivity(new Intent(getContext(), WordListActivity.class)
                        .putExtra("bookId", learnState.getBookId())
                        .putExtra("bookName", learnState.getBookName())
                        .putExtra("wordCount", learnState.getWordCount())
                        .putExtra("masterCount", learnState.getMasteryCount())
                        .putExtra("learnCount", learnState.getLearnCount())
                        .putExtra("unlearnedCount", learnState.getUnlearnCount()));
                break;
            // Same login and no-book checks as the start button, but every other case opens the
            // plan screen.
            case R.id.rl_words_detail:// 单词书详情
                EventTracker.trackEvent(666034);
                if (!UserSession.isLoggedIn()) {
                    ToastUtils.showToastResId(getContext(), R.string.please_login_in_first, Toast.LENGTH_SHORT);
                    startActivity(new Intent(getContext(), UserLoginActivity.class));
                    break;
                }
                if (hasNoBook) {
                    startActivity(new Intent(getContext(), WordBookActivity.class));
                    break;
                } else {
                    startActivity(new Intent(getContext(), LearnPlanActivity.class));
                    break;
                }
            case R.id.rl_record_more://全部
                EventTracker.trackEvent(666065);

                // Opens the full, paged history screen.
                startActivity(new Intent(getContext(), HistoryActivity.class));
                break;

        }
    }
}
