/*
 * Shows the signed-in user's membership status and a horizontal list of purchasable rights, and
 * lets the user pick one item and a pay method before handing the choice to a payment SDK.
 * loadData starts two network requests, user info and rights list, whose Disposables live in fixed
 * slots of requests and are disposed in onDestroy. The rights callback preselects the first item
 * through onItemClick, which sets selectedPurchase and the total price. pay() reads that field and
 * the selected state of aliPayLayout, and a paid result reloads user info, which also updates the
 * expiry on the cached session user.
 */
package com.beltadex.magicen.adr.ui.vip;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.RightsPurchase;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.yaoniu.movieen.R;

import billing.Payment;
import io.reactivex.disposables.Disposable;

/**
 * 我的vip
 */

public class MyVipActivity extends BaseActivity implements View.OnClickListener,VIPAdapter.OnItemClickListener {
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView endTimeView;
    private RecyclerView itemsRecyclerView;
    private TextView totalMoneyView;
    private View aliPayLayout;
    private View wechatPayLayout;
    private View aliSelectIcon;
    private View wechatSelectIcon;
    private VIPAdapter adapter;
    private TextView payButton;
    private LoadingView loadingView;
    /**
     * Stays null until an item is tapped or the rights list loads; while it is null, pay() returns
     * without doing anything.
     */
    private RightsPurchase selectedPurchase;
    /**
     * Slot 0 holds the user-info request and slot 1 the rights-list request. Each load method
     * disposes its own slot before storing a new request, so a reload never leaves two live
     * requests in one slot.
     */
    private Disposable[] requests = new Disposable[2];

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.vip_loading_view);
        avatarView = findViewById(R.id.sdv_vip_user_avatar);
        nicknameView = findViewById(R.id.tv_vip_user_nickname);
        endTimeView = findViewById(R.id.tv_vip_endTime);
        totalMoneyView = findViewById(R.id.tv_totalMoney);
        aliPayLayout = findViewById(R.id.rl_pay_ali);
        // Alipay is the default method, because pay() chooses the method only from this layout's
        // selected state.
        aliPayLayout.setSelected(true);
        wechatPayLayout = findViewById(R.id.rl_pay_weichat);
        aliSelectIcon = findViewById(R.id.iv_pay_ali_select);
        wechatSelectIcon = findViewById(R.id.iv_pay_wechat_select);
        payButton = findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.tv_call_qq).setOnClickListener(this);
        itemsRecyclerView = findViewById(R.id.rv_admire_list);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // With no item animator, the full-list refresh the adapter does on every tap rebinds the
        // rows without playing change animations.
        itemsRecyclerView.setItemAnimator(null);
        // The adapter gets this activity as its context and forwards item clicks only when the
        // context implements OnItemClickListener, which this class does.
        adapter = new VIPAdapter(this);
        itemsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.rl_pay_ali:
                selectPayMethod(true);
                break;
            case R.id.rl_pay_weichat:
                selectPayMethod(false);
                break;
            case R.id.tv_pay:
                pay();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of the two request slots is disposed and cleared when it is non-null and not yet
        // disposed.
        for (int i = 0; i < requests.length; i++) {
            if (requests[i] != null && !requests[i].isDisposed()) {
                requests[i].dispose();
                requests[i] = null;
            }
        }
    }

    /**
     * Updates the selection visuals; pay() reads the chosen method from aliPayLayout.
     */
    private void selectPayMethod(boolean aliSelected) {
        // The two icons and the two layouts are always set opposite to each other, so exactly one
        // method shows as selected.
        aliSelectIcon.setVisibility(aliSelected ? View.VISIBLE : View.GONE);
        wechatSelectIcon.setVisibility(aliSelected ? View.GONE : View.VISIBLE);
        wechatPayLayout.setSelected(!aliSelected);
        aliPayLayout.setSelected(aliSelected);
    }

    @Override
    public void onItemClick(RightsPurchase purchase, int position) {
        selectedPurchase = purchase;
        // Called both by adapter taps and by loadRights for position 0. The adapter's highlight is
        // not touched here; the first call with position 0 matches the adapter's default
        // selectedPosition of 0.
        totalMoneyView.setText(AppInfo.format(purchase.getValue()));
    }

    @Override
    protected void loadData() {
        // Only the rights request hides the loading view or shows its error state; the user-info
        // result never changes it.
        loadingView.showLoading();
        loadUserInfo();
        loadRights();
    }

    private void loadUserInfo() {
        // Slot 0 holds the user-info request. Any earlier one is disposed and replaced, so a
        // repeated load keeps one entry per slot.
        if (requests[0] != null) {
            requests[0].dispose();
            requests[0] = null;
        }
        requests[0] = ApiRequests.getUserInfo(new ResultCallback<Messages.USER_INFO>() {
            @Override
            public void onSuccess(Messages.USER_INFO user_info) {
                // A null response or null data leaves every view as it was.
                if (user_info != null && user_info.data != null) {
                    UserInfo user = user_info.data;
                    // Only the expiry is copied onto the cached session user, so its other fields
                    // keep their cached values; with no cached user nothing is stored.
                    UserInfo cacheUser = UserSession.getUser();
                    if (cacheUser != null) {
                        cacheUser.setExpireAt(user.getExpireAt());
                        UserSession.setUser(cacheUser);
                    }
                    ImageLoader.loadImage(avatarView, user.getPortrait());
                    nicknameView.setText(user.getNickName());
                    // An expiry above 0 counts as membership. The pay button then switches to
                    // renewal text and the end-time view shows the formatted expiry; otherwise the
                    // non-member text is shown and the button label is left unchanged.
                    if (user.getExpireAt() > 0) {
                        payButton.setText("确认续费");
                        endTimeView.setText(getString(R.string.vip_desctiption_tips,
                                AppInfo.format(user.getExpireAt())));
                    } else {
                        endTimeView.setText(getString(R.string.no_vip_desctiption_tips));
                    }
                }
            }

            @Override
            public void onError(ErrorType errorType) {

            }
        });
    }

    private void loadRights() {
        // Uses the same dispose-and-replace pattern as loadUserInfo, on slot 1.
        if (requests[1] != null) {
            requests[1].dispose();
            requests[1] = null;
        }
        requests[1] = ApiRequests.getRightsPurchaseList(new ResultCallback<Messages.RIGHTS_PURCHASE_LIST>() {
            @Override
            public void onSuccess(Messages.RIGHTS_PURCHASE_LIST rights_purchase_list) {
                if (rights_purchase_list != null && rights_purchase_list.data != null) {
                    adapter.setItems(rights_purchase_list.data);
                    // Selecting the first item sets selectedPurchase and the price without a tap,
                    // so pay() can work right after loading.
                    onItemClick(rights_purchase_list.data.get(0), 0);
                    loadingView.hide();
                } else {
                    // The retry handler reloads only the rights list; the user info is not
                    // requested again.
                    loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRights();
                        }
                    });
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadRights();
                    }
                });
            }
        });
    }
    /**
     * 支付
     */
    private void pay(){
        if (selectedPurchase == null) {
            return;
        }
        // The chosen item and method go to the payment SDK. Membership comes only from the
        // server's expireAt, so a paid answer reloads the user info and an unpaid one changes
        // nothing.
        Payment.pay(this, selectedPurchase.getId(), selectedPurchase.getName(), selectedPurchase.getValue(),
                aliPayLayout.isSelected() ? Payment.METHOD_ALIPAY : Payment.METHOD_WECHAT, new Payment.Callback() {
                    @Override
                    public void onResult(boolean paid) {
                        if (paid) {
                            ToastUtils.showToast(MyVipActivity.this, "支付成功", Toast.LENGTH_SHORT);
                            // Reloading fetches the new expiry from the server; loadUserInfo first
                            // disposes any earlier slot-0 request.
                            loadUserInfo();
                        } else {
                            ToastUtils.showToast(MyVipActivity.this, "支付未完成", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_vip;
    }
}
