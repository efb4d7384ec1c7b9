/*
 * Runs a spelling drill over the word list passed in the "wordItemList" intent extra, with one
 * banner page per word holding an input field, the hidden correct spelling and the translation.
 * The verify button checks the current page's input against its word and records wrong counts and
 * first-try success per word. A second confirm on a correct answer moves to the next page, or back
 * to the first word still marked false, and page changes reset the per-word flags that the click,
 * text and key handlers share through currentPosition. Once no word is marked false, a summary
 * sorted by wrong count replaces the drill.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.base.WeakHandler;
import com.beltadex.magicen.adr.ui.learn.adapter.WordWriteStateAdapter;
import com.beltadex.magicen.adr.util.AudioPlayer;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.widgets.MessageDialog;
import com.beltadex.magicen.adr.widgets.banner.BannerView;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WordGroupWriteActivity extends BaseActivity implements View.OnClickListener, WeakHandler.MessageCallback {
	private List<WordItemResult> words;
	private boolean useUsPronunciation;
	private BannerView bannerView;
	private LayoutInflater inflater;
	
	private TextView countView;
	private TextView phoneticView;
	
	/**
	 * Index of the page shown, set by onPageSelected and read by the verify and tip buttons to
	 * find the word and its views.
	 */
	private int currentPosition;
	/**
	 * True after verify until the user edits or moves on; the text watcher, delete key and
	 * second-confirm logic all depend on it.
	 */
	private boolean answerChecked;
	/**
	 * Either flag set while on a word makes a later correct answer count as false for that word.
	 */
	private boolean tipShown;
	private boolean wrongAttempt;
	
	/**
	 * Delivers the delayed tip message back to onMessage, which hides the phonetic again.
	 */
	private WeakHandler handler = new WeakHandler(this);
	
	/**
	 * Seeded with 0 for each distinct word, so it doubles as the denominator of the progress
	 * count; duplicate words collapse to one key in first-seen order.
	 */
	Map<String, Integer> wrongCounts = new LinkedHashMap<>();
	/**
	 * Holds only words verified at least once; true means spelled correctly with no tip and no
	 * earlier wrong try on that visit.
	 */
	Map<String, Boolean> correctState = new LinkedHashMap<>();
	public HashMap<Integer, EditText> editTexts = new HashMap<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_word_group_write;
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initViews() {
        setStatusBarTint(false);

		useUsPronunciation = CoreConfig.isPronOnUS(this);
		inflater = LayoutInflater.from(this);
		// The list must be non-null and non-empty, because the first word is read directly below.
		words = (List<WordItemResult>) getIntent().getSerializableExtra("wordItemList");
		phoneticView = (TextView) findViewById(R.id.tv_word_phonetic);
		countView = (TextView) findViewById(R.id.tv_write_count);

        findViewById(R.id.img_title_back).setOnClickListener(this);

		findViewById(R.id.iv_close_write).setOnClickListener(this);
        findViewById(R.id.iv_verify_word).setOnClickListener(this);
        findViewById(R.id.iv_word_tips).setOnClickListener(this);
        findViewById(R.id.iv_flaunt).setOnClickListener(this);

		for (WordItemResult item : words) {
			wrongCounts.put(item.getWord(), 0);
		}

		this.bannerView = (BannerView) findViewById(R.id.bv_write_view);
		// onPageSelected does not run for the initial page, so the first word's phonetic is set
		// here.
		this.phoneticView.setText(useUsPronunciation ? words.get(0).getPhonetic_us() : words.get(0).getPhonetic_uk());
		
		this.bannerView.setData(new BannerView.ItemFactory<WordItemResult>() {
			@Override
			public View createView(Context context, int idx) {
				return inflater.inflate(R.layout.list_item_write_word, null);				
			}

			@Override
			public void bindView(final Context context, View view, int idx, final WordItemResult data) {
				final EditText editText = (EditText) view.findViewById(R.id.ed_write_word);
				final TextView correctWordView = (TextView) view.findViewById(R.id.tv_correct_word);
				final TextView translateView = (TextView) view.findViewById(R.id.tv_word_translate);
				correctWordView.setText(data.getWord());
				translateView.setText(data.getTranslate());

				// Fields are keyed by page index. The banner's edge copies share their word's index,
				// so the verify button and page changes take the field from the current page's view.
				if (editTexts != null) {
					editTexts.put(idx, editText);
				}

				editText.addTextChangedListener(new TextWatcher() {
					private String previousText;
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						 previousText = s.toString();
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Any edit hides a correct spelling revealed by a wrong answer.
						if (correctWordView.getVisibility() == View.VISIBLE) {
							correctWordView.setVisibility(View.INVISIBLE);
						}
						
						// After a check, typing replaces the old answer with only the newly typed text
						if (answerChecked) {
							// Removes the checked answer from the new text, e.g. "apple" followed
							// by a typed "x" gives "applex", which becomes "x".
							String text = s.toString().replace(previousText, "");
							// Cleared before setText because setText calls afterTextChanged again;
							// with the flag false that nested call only checks visibility and
							// stops.
							answerChecked = false;
							editText.setTextColor(Color.BLACK);
							editText.setText(text);
							editText.setSelection(text.length());
						}
					}
				});

				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only key events with ACTION_DOWN trigger verify; editor actions without
						// an event return false and keep the default behaviour.
						if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
							findViewById(R.id.iv_verify_word).performClick();
							return true;
						}
						return false;
					}
				});

				editText.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_DEL) {
							// After a check, one delete wipes the whole answer and shows the
							// translation again; returning false still lets the field handle the
							// key.
							if (answerChecked) {
								editText.setTextColor(Color.BLACK);
								editText.setText("");
								translateView.setVisibility(View.VISIBLE);
								answerChecked = false;
							}

						}
						return false;
					}
				});
			}
		}, words);

		this.bannerView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				currentPosition = position;

				WordItemResult data = words.get(position);

				// Flags are per visit, so coming back to a word starts it fresh.
				answerChecked = false;
				wrongAttempt = false;
				tipShown = false;
				
				if (phoneticView.getVisibility() == View.VISIBLE) {
					phoneticView.setVisibility(View.GONE);
				}

				phoneticView.setText(useUsPronunciation ? data.getPhonetic_us() : data.getPhonetic_uk());
				// 自动发音开启
				if (CoreConfig.isAutoPronunciation(WordGroupWriteActivity.this)) {
                    AudioPlayer.getInstance().play(useUsPronunciation ? data.getUs_audio() : data.getUk_audio());
				}

				// Words never checked, or not right on the first try, get an empty black field;
				// words already marked true keep their answer.
				if (!correctState.containsKey(data.getWord()) || !correctState.get(data.getWord())) {
					View view = bannerView.findItemView(currentPosition);
					EditText text = (EditText) view.findViewById(R.id.ed_write_word);
					TextView correctText = (TextView) view.findViewById(R.id.tv_correct_word);
					TextView translateText = (TextView) view.findViewById(R.id.tv_word_translate);
					
					text.setText("");
					text.setTextColor(Color.BLACK);
					
					correctText.setVisibility(View.GONE);
					translateText.setVisibility(View.VISIBLE);
				}
			}
		});

		// 自动发音开启
		if (CoreConfig.isAutoPronunciation(this)) {
			// Page 0 fires no page change, so its auto-pronunciation is started here.
			String pronounceUrl = null;
			WordItemResult data = words.get(0);
			pronounceUrl = useUsPronunciation ? data.getUs_audio() : data.getUk_audio();
			AudioPlayer.getInstance().play(pronounceUrl);
		}
		// Progress starts at zero over the distinct word count, e.g. words cat, dog, cat give
		// "0/2".
		countView.setText("0/" + wrongCounts.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_title_back:
                finish();
				break;
			case R.id.iv_close_write:
				// 单词放弃听写
				MessageDialog dialog = new MessageDialog(this, "确定放弃拼写检查？");
				dialog.setPositiveButton(new MessageDialog.OnPositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						finish();
					}
				});
				dialog.setTitleText("提示");
				dialog.setNegativeButton(null);
				dialog.show();
				break;
			case R.id.iv_verify_word:
				EventTracker.trackEvent(666062);
				View view = bannerView.findItemView(currentPosition);
				EditText text = (EditText) view.findViewById(R.id.ed_write_word);
				TextView correctText = (TextView) view.findViewById(R.id.tv_correct_word);
				TextView translateText = (TextView) view.findViewById(R.id.tv_word_translate);
				WordItemResult data = words.get(currentPosition);
				// Input is trimmed and compared ignoring case, so " Apple " matches "apple".
				String result = text.getText().toString().trim();

				if (data.getWord().equalsIgnoreCase(result)) {
					text.setTextColor(ContextCompat.getColor(this, R.color.write_right));
					// A correct answer after a tip or a wrong try is stored as false, so the word
					// is revisited later.
					if (tipShown || wrongAttempt) {
						correctState.put(data.getWord(), false);
					} else {
						correctState.put(data.getWord(), true);
					}
					int successfulCount = 0;
					// Counts the true entries, which is the numerator of the progress text.
					for (Iterator iterator = correctState.values().iterator(); iterator.hasNext();) {
						Boolean state = (Boolean) iterator.next();
						if (state) successfulCount++;
					}
					countView.setText(successfulCount + "/" + wrongCounts.size());

					// A second confirm on a correct answer moves on to the next word
					if (answerChecked) {
						// Every distinct word has a recorded result. The pager jumps to the first
						// page whose word is still false, or shows the summary when none are false.
						if (correctState.size() == wrongCounts.size()) {
							int errorPosition = -1; 
							for (int i = 0; i < words.size(); i++) {
								if (!correctState.get(words.get(i).getWord())) {
									errorPosition = i;
									break;
								}
							}
							
							if (errorPosition < 0) {
								showWriteFinish();
							} else if (errorPosition == currentPosition) {
								// The same page fires no page change, so its reset is done here
								wrongAttempt = false;
								tipShown = false;
								text.setText("");
								text.setTextColor(Color.BLACK);
								translateText.setVisibility(View.VISIBLE);
							} else {
								bannerView.setCurrentItem(errorPosition);
							}
							
						} else {
							// Not every word has a result yet, so the drill goes forward in page
							// order.
							bannerView.setCurrentItem(currentPosition + 1);
						}
					}
				} else {
					// Any wrong try marks the word false even if it was true earlier, and reveals
					// the correct spelling in place of the translation.
					correctState.put(data.getWord(), false);
					wrongAttempt = true;
					text.setTextColor(ContextCompat.getColor(this, R.color.write_error));
					correctText.setVisibility(View.VISIBLE);
					translateText.setVisibility(View.GONE);
					
					// Never null, since each word was seeded with 0 in initViews.
					int count = wrongCounts.get(data.getWord());
					wrongCounts.put(data.getWord(), count + 1);
				}
				// Set on both outcomes, so the next verify on a correct answer advances and the
				// next keystroke replaces the checked text.
				answerChecked = true;
				break;
			case R.id.iv_word_tips:
				EventTracker.trackEvent(666061);
				tipShown = true;
				WordItemResult item = words.get(currentPosition);
				if (phoneticView.getVisibility() != View.VISIBLE) {
					phoneticView.setVisibility(View.VISIBLE);
				}
				
				String pronounceUrl = useUsPronunciation ? item.getUs_audio() : item.getUk_audio();
				AudioPlayer.getInstance().play(pronounceUrl);
				// Clearing pending messages first restarts the 5000 ms timer on each tap, so the
				// phonetic hides 5 seconds after the last tip.
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(2184, 1000 * 5);
				break;
			case R.id.iv_flaunt:
				EventTracker.trackEvent(666109);
				startActivity(new Intent(this, ShareViewLearnActivity.class));
				break;
		}
	}

	private void showWriteFinish() {
		EventTracker.trackEvent(666063);
		// The field bindView registered for the current index supplies the window token needed to
		// hide the keyboard.
		EditText text = editTexts.get(currentPosition);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		findViewById(R.id.rl_write_word).setVisibility(View.GONE);
		findViewById(R.id.ll_write_operation).setVisibility(View.GONE);
		findViewById(R.id.ll_write_finish).setVisibility(View.VISIBLE);
		
		RecyclerView stateView = (RecyclerView) findViewById(R.id.rv_word_write_state);
		stateView.setItemAnimator(null);
		stateView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		
		List<Map.Entry<String, Integer>> entries = new ArrayList<>(wrongCounts.entrySet());
		// Sorts by wrong count, highest first; Collections.sort is stable, so ties keep first-seen
		// word order.
		Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
				return o2.getValue().compareTo(o1.getValue());
			}
		});
		
		WordWriteStateAdapter adapter = new WordWriteStateAdapter(this);
		stateView.setAdapter(adapter);
		adapter.setEntries(entries);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending hide message so it is not handled after the screen is gone, then
		// releases the shared audio player.
		handler.removeCallbacksAndMessages(null);
		AudioPlayer.getInstance().release();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			// The message the tip button schedules; it hides the phonetic shown by the tip.
			case 2184:
				if (phoneticView.getVisibility() == View.VISIBLE) {
					phoneticView.setVisibility(View.GONE);
				}
				break;
		}
	}

}
