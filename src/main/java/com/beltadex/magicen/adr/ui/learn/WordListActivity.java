/*
 * Shows a book's words in three tabs (unlearned, learning, mastered) over a ViewPager whose
 * adapter is built from the bookId extra; each tab's count comes from the launching intent. Tab
 * taps and page swipes both go through updateTabSelection, which moves the highlight of label,
 * count and indicator to one tab. A toggle shows or hides translations across the adapter's
 * WordFeedFragment pages.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.WordPageStateAdapter;
import com.yaoniu.movieen.R;

public class WordListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extras are read once in initViews; the counts are shown as given and are not refreshed on
     * this screen.
     */
    private String bookId;
    private int masterCount;
    private int learnCount;
    private int unlearnedCount;

    private TextView unlearnedTab;
    private TextView unlearnedNum;
    private View unlearnedIndicator;

    private TextView learningTab;
    private TextView learningNum;
    private View learningIndicator;

    private TextView masterTab;
    private TextView masterNum;
    private View masterIndicator;

    private TextView translateToggle;
    /**
     * False at start: the first tap passes true to setCoverHidden and changes the label to the
     * hide wording.
     */
    private boolean translationVisible;

    /**
     * The currently highlighted tab parts, cleared at the start of each updateTabSelection call.
     */
    private TextView selectedTab;
    private TextView selectedNum;
    private View selectedIndicator;
    private ViewPager viewPager;
    private WordPageStateAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_list;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        bookId = getIntent().getStringExtra("bookId");
        masterCount = getIntent().getIntExtra("masterCount", 0);
        learnCount = getIntent().getIntExtra("learnCount", 0);
        unlearnedCount = getIntent().getIntExtra("unlearnedCount", 0);

        translateToggle = (TextView) findViewById(R.id.tv_display_translate);
        translateToggle.setOnClickListener(this);

        // Passes the tapped row's view id, which updateTabSelection matches against the row ids.
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabSelection(v.getId());
            }
        };
        findViewById(R.id.rl_unearned).setOnClickListener(tabClickListener);
        findViewById(R.id.rl_learning).setOnClickListener(tabClickListener);
        findViewById(R.id.rl_master).setOnClickListener(tabClickListener);

        findViewById(R.id.img_title_back).setOnClickListener(this);

        unlearnedTab = (TextView) findViewById(R.id.tv_unearned);
        unlearnedNum = (TextView) findViewById(R.id.tv_unearned_num);
        unlearnedIndicator = findViewById(R.id.view_unearned_indicator);
        learningTab = (TextView) findViewById(R.id.tv_learning);
        learningNum = (TextView) findViewById(R.id.tv_learning_num);
        learningIndicator = findViewById(R.id.view_learning_indicator);
        masterTab = (TextView) findViewById(R.id.tv_master);
        masterNum = (TextView) findViewById(R.id.tv_master_num);
        masterIndicator = findViewById(R.id.view_master_indicator);

        unlearnedNum.setText(String.valueOf(unlearnedCount));
        learningNum.setText(String.valueOf(learnCount));
        masterNum.setText(String.valueOf(masterCount));

        viewPager = (ViewPager) findViewById(R.id.word_pager);
        pagerAdapter = new WordPageStateAdapter(getSupportFragmentManager(), viewPager, bookId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Passes the page index, which updateTabSelection matches against 0, 1 and 2.
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts with the unlearned tab highlighted and the pager on page 0.
        updateTabSelection(findViewById(R.id.rl_unearned).getId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_display_translate:
                EventTracker.trackEvent(666046);
                // The two labels mean "show definitions" and "hide definitions". The flag is
                // flipped only after the fragments are updated, so they get the new state: while
                // it is false they receive setCoverHidden(true) and the label becomes "hide".
                if (translationVisible) {
                    translateToggle.setText("显示释义");
                } else {
                    translateToggle.setText("隐藏释义");
                }
                if (pagerAdapter != null) {
                    // Only the fragments returned by the adapter's getFragments are updated.
                    for (Fragment fragment : pagerAdapter.getFragments()) {
                        if (fragment instanceof WordFeedFragment) {
                            ((WordFeedFragment) fragment).setCoverHidden(!translationVisible);
                        }
                    }
                }
                translationVisible = !translationVisible;
                break;
        }
    }

    /**
     * Takes either a tab view id (switches the pager) or a page index (pager already switched).
     */
    private void updateTabSelection(int id) {
        // Clears the previous highlight first; these fields are null on the very first call.
        if (selectedTab != null) selectedTab.setSelected(false);
        if (selectedNum != null) selectedNum.setSelected(false);
        if (selectedIndicator != null) selectedIndicator.setVisibility(View.INVISIBLE);

        // Row view ids are generated resource ids, which do not collide with 0 to 2, so each case
        // is unambiguous. A row id switches the pager and falls through to its index case.
        // setCurrentItem can fire onPageSelected and re-enter this method with the index, which
        // applies the same highlight again.
        switch (id) {
            case R.id.rl_unearned:
                viewPager.setCurrentItem(0);
                // fall through
            case 0:
                unlearnedTab.setSelected(true);
                unlearnedNum.setSelected(true);
                unlearnedIndicator.setVisibility(View.VISIBLE);
                selectedTab = unlearnedTab;
                selectedNum = unlearnedNum;
                selectedIndicator = unlearnedIndicator;
                break;

            case R.id.rl_learning:
                viewPager.setCurrentItem(1);
                // fall through
            case 1:
                learningTab.setSelected(true);
                learningNum.setSelected(true);
                learningIndicator.setVisibility(View.VISIBLE);
                selectedTab = learningTab;
                selectedNum = learningNum;
                selectedIndicator = learningIndicator;
                break;

            case R.id.rl_master:
                viewPager.setCurrentItem(2);
                // fall through
            case 2:
                masterTab.setSelected(true);
                masterNum.setSelected(true);
                masterIndicator.setVisibility(View.VISIBLE);
                selectedTab = masterTab;
                selectedNum = masterNum;
                selectedIndicator = masterIndicator;
                break;
        }

    }

}
