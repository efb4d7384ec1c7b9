/*
 * Shows a word book learning plan and lets the user change it. loadData shows the loading view and
 * calls loadPlan, which in add mode fetches every plan into a horizontal list and otherwise
 * fetches the one plan for the intent's bookId. showPlan puts the chosen plan into the views and
 * into the plan field, which the reset/delete button, the save button and the finish-day estimate
 * all read. Each network call keeps its Disposable in a fixed slot of requests. The reminder
 * switch and time row keep their settings in CoreConfig and schedule alarms through AlarmUtils.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.model.LearnPlanResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.permission.PermissionCallback;
import com.beltadex.magicen.adr.permission.PermissionUtils;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.PlanWordBookAdapter;
import com.beltadex.magicen.adr.util.ActivityStack;
import com.beltadex.magicen.adr.util.AlarmUtils;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.widgets.MessageDialog;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.seekbar.RangeChangeListener;
import com.beltadex.magicen.adr.widgets.seekbar.RangeSeekBar;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LearnPlanActivity extends BaseActivity implements PlanWordBookAdapter.OnBookClickListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView tvBookName, tvWordOperate, tvWordCount, tvUnlearnWordCount, tvBookRevise;
    private RangeSeekBar sbWordPerDay;
    private TextView tvWordFinishDay;
    /**
     * True when the shown plan is the one in use, which is the first list item or the single plan
     * loaded in edit mode; it makes the operate button reset instead of delete.
     */
    private boolean isJoined;
    private PlanWordBookAdapter planAdapter;
    /**
     * Plan now on screen, set only by showPlan; reset, delete, save and updateFinishDay all read
     * it, so they rely on a successful load having run first.
     */
    private LearnPlanResult plan;
    private boolean isAddMode;
    private String bookId;
    /**
     * Last value passed to updateFinishDay; this is the daily count the save button sends to the
     * server.
     */
    private int wordsPerDay;
    /**
     * Adapter position of the book last picked through onBookSelected; deleteBook removes the item
     * at this position.
     */
    private int position;
    /**
     * Assigned only by the add-mode load, where it is the same list handed to the adapter.
     */
    private List<LearnPlanResult> planList;
    private LoadingView loadingView;
    /**
     * Slot 0 holds the plan load, 1 the reset, 2 the delete and 3 the daily-count save, so a
     * repeat of one call replaces only its own earlier request.
     */
    private Disposable[] requests = new Disposable[4];

    private TextView tvRemindTime;
    private Switch switchRemind;
    private View remindTimeDivider, remindTimeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learn_plan;
    }

    private void showLoadError() {
        // The retry handler clears the loading view's click listener before reloading; if the new
        // load fails, showLoadError runs again and installs a fresh handler.
        loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setOnClickListener(null);
                loadPlan();
            }
        });
    }

    /**
     * Any earlier load in slot 0 is disposed and cleared before a new one is stored.
     */
    private void loadPlan() {
        if (requests[0] != null) {
            requests[0].dispose();
            requests[0] = null;
        }
        if (isAddMode) {
            // Add mode shows the first plan in the list as the joined one; a null, empty or failed
            // response shows the retry error instead.
            requests[0] = ApiRequests.getLearnPlanList(new ResultCallback<Messages.LEARN_PLAN_LIST_RESULT>() {
                @Override
                public void onSuccess(Messages.LEARN_PLAN_LIST_RESULT data) {
                    if (data != null && data.data != null && !data.data.isEmpty()) {
                        loadingView.hide();
                        // planList keeps a reference to the list given to the adapter, and
                        // deleteBook later reads its first entry.
                        planAdapter.setData(planList = data.data);
                        showPlan(data.data.get(0), true);
                    } else {
                        showLoadError();
                    }
                }

                @Override
                public void onError(ErrorType errorType) {
                    showLoadError();
                }
            });
        } else {
            // Edit mode wraps the single plan in a one-item list so the adapter gets the same
            // shape as in add mode, and the plan is shown as joined.
            requests[0] = ApiRequests.getLearnPlan(bookId, new ResultCallback<Messages.LEARN_PLAN_RESULT>() {
                @Override
                public void onSuccess(Messages.LEARN_PLAN_RESULT data) {
                    if (data != null && data.data != null) {
                        loadingView.hide();
                        final List<LearnPlanResult> list = new ArrayList<>();
                        list.add(data.data);
                        planAdapter.setData(list);
                        showPlan(data.data, true);
                    } else {
                        showLoadError();
                    }
                }

                @Override
                public void onError(ErrorType errorType) {
                    showLoadError();
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Only changes made while the switch is pressed go on, so the setChecked calls in
        // initViews and onDenied return here and don't start the permission flow again.
        if (!buttonView.isPressed()) {
            return;
        }
        final int viewId = buttonView.getId();
        if (viewId == R.id.settings_remind) {
            EventTracker.trackEvent(666041);
            // The reminder setting is only saved after calendar permission is granted. If it is
            // denied, the switch goes back and a toast is shown.
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, new PermissionCallback() {
                @Override
                public void onDenied() {
                    // Flips the switch back to its state before the tap; this change is not a
                    // press, so the guard above stops it.
                    buttonView.setChecked(!isChecked);
                    ToastUtils.showToastResId(LearnPlanActivity.this, R.string.get_permission_fail, Toast.LENGTH_SHORT);
                }

                @Override
                public void onGranted() {
                    CoreConfig.setRemindEnable(LearnPlanActivity.this, isChecked);
                    if (isChecked) {
                        remindTimeDivider.setVisibility(View.VISIBLE);
                        remindTimeLayout.setVisibility(View.VISIBLE);
                        // The time label is filled even when no time is stored, but an alarm is
                        // only scheduled for a stored time greater than zero.
                        long remindTime = CoreConfig.getRemindTime(LearnPlanActivity.this);
                        tvRemindTime.setText(TimeUtils.formatDate(remindTime, "HH:mm"));
                        if (remindTime > 0) {
                            AlarmUtils.addReminder(LearnPlanActivity.this, remindTime);
                        }
                    } else {
                        remindTimeDivider.setVisibility(View.GONE);
                        remindTimeLayout.setVisibility(View.GONE);
                        // Turning reminders off hides the time row and cancels the alarm, but the
                        // stored time stays in CoreConfig for the next time the switch is turned
                        // on.
                        AlarmUtils.removeReminder(LearnPlanActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_word_operate:
                // For a book that is not the joined plan, the button removes it after
                // confirmation; for the joined plan it resets progress after confirmation.
                if (!isJoined) {
                    //删除计划
                    EventTracker.trackEvent(666038);
                    final MessageDialog messageDialog = new MessageDialog(this, "移除后词书将不再展示，但学习进度会被保留。确定移除？");
                    messageDialog.setPositiveButton(new MessageDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            deleteBook(plan.getBookId());
                        }
                    });
                    messageDialog.setTitleText("删除词书");
                    messageDialog.setNegativeButton(null);
                    messageDialog.show();
                } else {
                    //重置计划
                    EventTracker.trackEvent(666037);
                    // Words already learned are the total minus the unlearned ones, e.g. a
                    // 500-word plan with 380 unlearned gives 120.
                    final int count = plan.getWordCount() - plan.getUnLearnCount();
                    final MessageDialog messageDialog = new MessageDialog(this, "你已经学习了该计划的" + count + "个单词，重置后将无法撤销，确定重置计划？");
                    messageDialog.setPositiveButton(new MessageDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            resetPlan(plan.getBookId());
                        }
                    });
                    messageDialog.setTitleText("重置计划");
                    messageDialog.setNegativeButton(null);
                    messageDialog.show();
                }
                break;
            case R.id.tv_book_revise:
                EventTracker.trackEvent(666039);
                // Saving sends wordsPerDay, which holds the plan's own value until the seek bar is
                // released and then holds the value chosen there.
                if (requests[3] != null) {
                    requests[3].dispose();
                    requests[3] = null;
                }
                requests[3] = ApiRequests.updatePlanWordsPerDay(plan.getBookId(), wordsPerDay, new ResultCallback<Messages.BOOL_OBJ>() {
                    @Override
                    public void onSuccess(Messages.BOOL_OBJ data) {
                        // Only an explicit true from the server counts as success; a null body or
                        // false shows the failure toast and the screen stays open.
                        if (data != null && data.data != null && data.data) {
                            //清除栈内所有选词界面
                            ActivityStack.getInstance().finishActivities(WordBookActivity.class);
                            // Every LearnPlanActivity in the stack is finished as well, and
                            // finish() below closes this one too.
                            ActivityStack.getInstance().finishActivities(LearnPlanActivity.class);
                            finish();
                        } else {
                            ToastUtils.showToast(LearnPlanActivity.this, "修改失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(ErrorType errorType) {
                        ToastUtils.showToast(LearnPlanActivity.this, "修改失败", Toast.LENGTH_SHORT);
                    }
                });
                break;
            case R.id.settings_remind_time_layout:
                EventTracker.trackEvent(666042);
                // The calendar starts from the stored reminder timestamp and only its hour and
                // minute are replaced, so its date part is kept.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(CoreConfig.getRemindTime(LearnPlanActivity.this));
                TimePickerDialog dialog = new TimePickerDialog(LearnPlanActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The old reminder is removed before the new one is added, so changing the
                        // time doesn't leave the previous alarm in place.
                        AlarmUtils.removeReminder(LearnPlanActivity.this);
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        long time = calendar.getTimeInMillis();
                        AlarmUtils.addReminder(LearnPlanActivity.this, time);
                        tvRemindTime.setText(TimeUtils.formatDate(time, "HH:mm"));
                        CoreConfig.setRemindTime(LearnPlanActivity.this, time);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
                break;
        }
    }

    /**
     * Updated on every range change with the fraction cut off (37.8 becomes 37), but applied only
     * when the drag ends.
     */
    int selectedWordsPerDay = 0;

    private void resetPlan(String id) {
        if (requests[1] != null) {
            requests[1].dispose();
            requests[1] = null;
        }
        // A confirmed reset closes the screen; a null or false result or an error shows a failure
        // toast and keeps it open.
        requests[1] = ApiRequests.resetLearnPlanBook(id, new ResultCallback<Messages.BOOL_OBJ>() {
            @Override
            public void onSuccess(Messages.BOOL_OBJ data) {
                if (data != null && data.data != null && data.data) {
                    ToastUtils.showToast(LearnPlanActivity.this, "重置成功", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    ToastUtils.showToast(LearnPlanActivity.this, "重置失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                ToastUtils.showToast(LearnPlanActivity.this, "重置失败", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void loadData() {
        loadingView.showLoading();
        loadPlan();
    }

    @Override
    protected void initViews() {
        // When the extra is missing the screen opens in add mode; bookId is only used by the
        // edit-mode load.
        isAddMode = getIntent().getBooleanExtra("is_add_wordBook", true);
        bookId = getIntent().getStringExtra("bookId");
        loadingView = findViewById(R.id.loading_view);
        RecyclerView rvWordBook = findViewById(R.id.rv_word_book);
        tvBookName = findViewById(R.id.tv_book_name);
        tvWordOperate = findViewById(R.id.tv_word_operate);
        tvWordOperate.setOnClickListener(this);
        sbWordPerDay = findViewById(R.id.sb_word_per_day);
        tvWordCount = findViewById(R.id.tv_word_count);
        tvUnlearnWordCount = findViewById(R.id.tv_unlearn_word_count);
        tvWordFinishDay = findViewById(R.id.tv_word_finish_day);
        tvBookRevise = findViewById(R.id.tv_book_revise);
        tvBookRevise.setOnClickListener(this);

        findViewById(R.id.img_title_back).setOnClickListener(this);
        rvWordBook.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvWordBook.setItemAnimator(null);
        planAdapter = new PlanWordBookAdapter(this, isAddMode);
        rvWordBook.setAdapter(planAdapter);
        // The indicator shows whole numbers only, matching the integer cast in onRangeChanged.
        sbWordPerDay.setIndicatorTextDecimalFormat("0");
        sbWordPerDay.setOnRangeChangedListener(new RangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                selectedWordsPerDay = (int) leftValue;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                EventTracker.trackEvent(666036);
                // The finish-day estimate and wordsPerDay change only when the drag ends, not
                // while the thumb moves.
                updateFinishDay(selectedWordsPerDay);
            }
        });
        remindTimeDivider = findViewById(R.id.remind_time_divider);
        tvRemindTime = findViewById(R.id.tv_remind_time);
        remindTimeLayout = findViewById(R.id.settings_remind_time_layout);
        remindTimeLayout.setOnClickListener(this);
        switchRemind = findViewById(R.id.settings_remind);
        // The listener is attached before setChecked below, so that call reaches onCheckedChanged,
        // which returns early because the switch is not pressed.
        switchRemind.setOnCheckedChangeListener(this);
        if (CoreConfig.isRemindEnable(this)) {
            remindTimeDivider.setVisibility(View.VISIBLE);
            remindTimeLayout.setVisibility(View.VISIBLE);
            long timeStamp = CoreConfig.getRemindTime(this);
            tvRemindTime.setText(TimeUtils.formatDate(timeStamp, "HH:mm"));
            switchRemind.setChecked(true);
        } else {
            remindTimeDivider.setVisibility(View.GONE);
            remindTimeLayout.setVisibility(View.GONE);
            switchRemind.setChecked(false);
        }
    }

    private void updateFinishDay(int wordsPerDay) {
        this.wordsPerDay = wordsPerDay;
        int unlearnCount = plan.getUnLearnCount();
        // The quotient is taken in float, so 100 unlearned words at 20 a day give exactly 5.0 and
        // show 5 days.
        BigDecimal wordDay = new BigDecimal((float) unlearnCount / wordsPerDay);
        // Rounding up to 2 places happens before the ceiling, so a remainder still counts: 33.33
        // becomes 34 days, and 2001 / 2000 = 1.0005 rounds to 1.01 and gives 2 days.
        BigDecimal val = wordDay.setScale(2, BigDecimal.ROUND_UP);
        int result = (int) Math.ceil(val.doubleValue());
        tvWordFinishDay.setText(String.valueOf(result));
    }

    @Override
    public void onBookSelected(LearnPlanResult plan, int position) {
        this.position = position;
        showPlan(plan, position == 0);
    }

    private void showPlan(LearnPlanResult plan, boolean isJoined) {
        this.plan = plan;
        tvBookName.setText(plan.getName());
        tvWordCount.setText(String.valueOf(plan.getWordCount()));
        tvUnlearnWordCount.setText(String.valueOf(plan.getUnLearnCount()));
        // The seek bar and the estimate both start from the plan's own daily count, so wordsPerDay
        // matches the plan until the user drags.
        sbWordPerDay.setProgress(plan.getWordsPerDay());
        updateFinishDay(plan.getWordsPerDay());

        this.isJoined = isJoined;
        tvWordOperate.setText(isJoined ? "重置" : "删除");
        tvBookRevise.setText(isJoined ? "保存修改" : "换这本书");
    }

    private void deleteBook(String id) {
        if (requests[2] != null) {
            requests[2].dispose();
            requests[2] = null;
        }
        requests[2] = ApiRequests.deleteLearnPlan(id, new ResultCallback<Messages.BOOL_OBJ>() {
            @Override
            public void onSuccess(Messages.BOOL_OBJ data) {
                if (data != null && data.data != null && data.data) {
                    // After the server confirms, the picked item is removed and the first entry of
                    // planList is shown as the joined plan.
                    if (planAdapter != null) {
                        planAdapter.removeItem(position);
                        showPlan(planList.get(0), true);
                    }
                } else {
                    ToastUtils.showToast(LearnPlanActivity.this, "删除失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                ToastUtils.showToast(LearnPlanActivity.this, "删除失败", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests still pending are dropped with the screen, so no callback touches its views.
        for (Disposable request : requests) {
            if (request != null) {
                request.dispose();
            }
        }
    }

    @Override
    public void onAddBookClick() {
        EventTracker.trackEvent(666040);
        startActivity(new Intent(this, WordBookActivity.class));
    }
}
