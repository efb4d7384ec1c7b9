/*
 * Shows one module's feed in a pull-to-refresh list built from banner, subject, program and
 * feed-ad rows. Modules with an empty id, "-1", 9 or 10 load as a chain: loadBanner puts a banner
 * row into the shared subjects buffer and starts loadSubjects, which pages subjects three at a
 * time until an empty page sets noMoreData and hands off to loadPrograms. Other modules go
 * straight to programs. Each loader cancels the previous request in its own slot of requests, and
 * onDestroy disposes the ones still pending. The first load waits for lazyLoad, while the
 * recommend module can first show the subjects cached in DataCache.
 */
package com.beltadex.magicen.adr.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.AssetType;
import com.beltadex.magicen.adr.model.BannerItemData;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.SubjectInfo;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.main.adapter.MainFeedAdapter;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.RefreshListener;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MainFeedFragment extends BaseFragment {

    /**
     * The id travels in the arguments bundle and is read back in onCreate.
     */
    public static Fragment newInstance(String moduleId) {
        Fragment fragment = new MainFeedFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May be empty or "-1"; either selects the banner chain.
     */
    private String moduleId;
    /**
     * True only for module ids 9 and 10. It selects grouped rows of three programs and a page size
     * of 15.
     */
    private boolean isSpecialModule;
    /**
     * False while subject pages are still being fetched; true sends load-more to programs instead.
     */
    private boolean noMoreData;
    private int assetLevel;
    /**
     * Last subject page that arrived successfully; a failed request leaves it unchanged.
     */
    private int lastPage;
    private LoadingView loadingView;
    private PtrRecyclerView pullRefreshView;
    private MainFeedAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from config in lazyLoad; while it is null, no feed-ad row is ever inserted.
     */
    private AdvertItem feedAd;

    /**
     * Request slots: 0 banner, 1 programs, 2 subjects. Each load calls dispose() on the previous
     * entry in its slot and drops it before storing the new one.
     */
    private Disposable[] requests = new Disposable[3];
    /**
     * Static, so one handler is shared by every instance of this fragment; each instance removes
     * only its own runnable.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Working buffer per response. It is cleared before banner and program loads and on subject
     * load-more, so addSubjects receives only the new batch.
     */
    private List<SubjectInfo> subjects = new ArrayList<>();

    /**
     * Jumps to the top and then starts a pull-to-refresh. scrollToTopAndRefresh posts it after 500 ms.
     */
    private final Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            if (pullRefreshView != null) {
                pullRefreshView.getRefreshableView().scrollToPosition(0);
                pullRefreshView.autoRefresh();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be set by newInstance. A non-empty id must be numeric for
        // parseInt, and "-1" parses to a non-special module.
        moduleId = getArguments().getString("moduleId");
        if (!TextUtils.isEmpty(moduleId)) {
            isSpecialModule = Integer.parseInt(moduleId) == 9 || Integer.parseInt(moduleId) == 10;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests still running are disposed and cleared.
        for (int i = 0; i < requests.length; i++) {
            if (requests[i] != null && !requests[i].isDisposed()) {
                requests[i].dispose();
                requests[i] = null;
            }
        }
        if (null != mainHandler) {
            // The handler is shared by every instance, so only this instance's runnable is
            // removed.
            mainHandler.removeCallbacks(scrollToTopRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != adapter) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != adapter) {
            adapter.pauseAds();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (null != adapter) {
            // Autoplay follows the fragment's visibility, so it stops while another tab is shown.
            adapter.setAutoPlay(visible);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_feed;
    }

    @Override
    protected void initViews(View rootView) {
        // The level is sent with every program request. Program load-more advances by
        // the last program's modify time instead.
        assetLevel = CoreConfig.getAssetLevel(getContext());
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        pullRefreshView = rootView.findViewById(R.id.main_feed_list);
        recyclerView = pullRefreshView.getRefreshableView();

        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        pullRefreshView.setRefreshListener(new RefreshListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                EventTracker.trackEvent(666006, "moduleId", moduleId);

                // noMoreData decides which list load-more extends: subjects until they run out,
                // then programs.
                if (noMoreData) {
                    loadPrograms(false);
                } else {
                    loadSubjects(false);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                EventTracker.trackEvent(666005, "moduleId", moduleId);
                // A refresh restarts the chain from the banner, so subject paging begins again.
                // Modules without banners have no subjects, so their load-more stays on programs.
                noMoreData = false;
                if (TextUtils.isEmpty(moduleId) || TextUtils.equals("-1", moduleId) || isSpecialModule) {
                    loadBanner();
                } else {
                    noMoreData = true;
                    loadPrograms(true);
                }
            }
        });

        // The adapter is kept across view recreation and only reattached, so its rows survive
        // onDestroyView.
        if (null == adapter) {
            adapter = new MainFeedAdapter(getContext(), moduleId);
            if (TextUtils.equals(String.valueOf(AssetType.RECOMMEND.getId()), moduleId)) {

                // Cached subjects fill the recommend module before any network reply arrives.
                List<SubjectInfo> infos = DataCache.getInstance().getRecommendTabData();
                if (null != infos && !infos.isEmpty()) {
                    adapter.setSubjects(infos);
                }
            }
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void lazyLoad() {
        AppConfigInfo appConfigInfo = DataCache.getInstance().getAppConfig();
        if (null != appConfigInfo && null != appConfigInfo.getAdvertConfig()) {
            feedAd = appConfigInfo.getAdvertConfig().getFeed();
        }
        // The loading indicator is shown only over an empty list, so cached rows stay visible.
        if (null != adapter && adapter.getItemCount() <= 0) {
            loadingView.showLoading();
        }
        // The same routing as onRefresh, for the first load.
        if (TextUtils.isEmpty(moduleId) || TextUtils.equals("-1", moduleId) || isSpecialModule) {
            loadBanner();
        } else {
            noMoreData = true;
            loadPrograms(true);
        }
    }

    public void scrollToTopAndRefresh() {
        if (pullRefreshView != null) {

            if (mainHandler == null) {
                mainHandler = new Handler();
            }
            // Each call posts another run after 500 ms; the runnable scrolls first, then starts a
            // refresh.
            mainHandler.postDelayed(scrollToTopRunnable, 500);

        }
    }

    /**
     * Starts the chain: a banner reply, even one with no banners, continues into
     * loadSubjects(true). A null reply or an error shows the initial error state instead.
     */
    private void loadBanner() {
        if (requests[0] != null) {
            requests[0].dispose();
            requests[0] = null;
        }
        // Cleared so the banner row, when present, is the first entry that loadSubjects appends
        // to.
        subjects.clear();
        requests[0] = ApiRequests.getBanners(moduleId, new ResultCallback<Messages.BANNER_DATA>() {
            @Override
            public void onSuccess(Messages.BANNER_DATA result) {
                if (null != result && null != result.data) {
                    if (result.data.size() > 0) {

                        AppConfigInfo cfg = DataCache.getInstance().getAppConfig();
                        if (null != cfg && null != cfg.getAdvertConfig()) {
                            AdvertItem mainBannerAd = cfg.getAdvertConfig().getMainBanner();
                            if (null != mainBannerAd && mainBannerAd.isOpen() && !UserSession.isSessionValid()
                                    && mainBannerAd.getIndex() <= result.data.size()) {
                                BannerItemData bannerItemData = new BannerItemData();
                                bannerItemData.setAdvertItem(mainBannerAd);
                                // The ad is inserted at its configured index among the banners,
                                // only when no session is valid and the index is at most the
                                // banner count; a larger index leaves the ad out.
                                result.data.add(mainBannerAd.getIndex(), bannerItemData);
                            }
                        }
                        SubjectInfo subjectInfo = new SubjectInfo();
                        // All banners, including any inserted ad, become one row at the top of the
                        // feed.
                        subjectInfo.setBanners(result.data);
                        subjects.add(subjectInfo);
                    }
                    loadSubjects(true);
                } else {
                    showLoadError(true);
                }
            }

            @Override
            public void onError(ErrorType error) {
                showLoadError(true);
            }
        });
    }

    private void loadSubjects(final boolean refresh) {
        if (requests[2] != null) {
            requests[2].dispose();
            requests[2] = null;
        }

        // Refresh asks for page 0; load-more asks for the next page, for example page 3 after page
        // 2, with a page size of 3.
        final int requestPage = refresh ? 0 : lastPage + 1;
        requests[2] = ApiRequests.getSubjectList(moduleId, requestPage, 3, new ResultCallback<Messages.SUBJECT_LIST_DATA>() {
            @Override
            public void onSuccess(Messages.SUBJECT_LIST_DATA result) {
                if (null != result && null != result.data) {
                    lastPage = requestPage;
                    if (refresh) {
                        if (result.data.size() > 0) {
                            // adIndex is 1 when a banner row precedes the batch and 0 otherwise.
                            // Adding 3 places the ad after the batch's third subject: for a banner
                            // plus three subjects it lands at index 4, the end. The size check of
                            // at least 3 keeps that index in range.
                            int adIndex = subjects.size();
                            subjects.addAll(result.data);
                            if (result.data.size() >= 3 && null != feedAd && feedAd.isOpen() && !UserSession.isSessionValid()) {// 加入广告
                                SubjectInfo adSubject = new SubjectInfo();
                                adSubject.setAd(feedAd);
                                subjects.add(adIndex + 3, adSubject);
                            }
                            // Replaces the adapter's contents with the banner and subject rows.
                            // The recommend module also stores this list as the cache read in
                            // initViews.
                            adapter.setSubjects(subjects);
                            if (TextUtils.equals(String.valueOf(AssetType.RECOMMEND.getId()), moduleId)) {
                                DataCache.getInstance().setRecommendTabData(subjects);
                            }
                        } else {
                            // An empty first page ends subject paging, so the feed continues with
                            // the first program page.
                            noMoreData = true;
                            loadPrograms(true);
                        }
                        loadingView.hide();
                        pullRefreshView.finishRefresh();
                    } else {
                        if (result.data.size() > 0) {
                            // The buffer is cleared so only this batch is appended. The ad goes at
                            // index 3, after the batch's third subject.
                            subjects.clear();
                            subjects.addAll(result.data);
                            if (result.data.size() >= 3 && null != feedAd && feedAd.isOpen() && !UserSession.isSessionValid()) {
                                SubjectInfo adSubject = new SubjectInfo();
                                adSubject.setAd(feedAd);
                                subjects.add(3, adSubject);
                            }
                            adapter.addSubjects(subjects);
                            pullRefreshView.finishLoadMore();
                        } else {//无更多数据
                            // An empty load-more page ends subject paging and requests the first
                            // program page, which appends rows through addSubjects.
                            noMoreData = true;
                            loadPrograms(true);
                        }
                    }
                } else {
                    showLoadError(refresh);
                }
            }

            @Override
            public void onError(ErrorType error) {
                showLoadError(refresh);
            }
        });
    }


    private void loadPrograms(final boolean refresh) {
        if (requests[1] != null) {
            requests[1].dispose();
            requests[1] = null;
        }
        // -1 on refresh or when the adapter has no program yet; otherwise paging continues from
        // the last program's modify time.
        long lastModifyTime = -1;
        if (!refresh && null != adapter.getLastProgram()) {
            lastModifyTime = adapter.getLastProgram().getModifyTime();
        }
        // Cleared so the buffer holds only this reply's rows.
        subjects.clear();
        // 15 programs fill five grouped rows of three; other modules take 8 single rows.
        int limit = isSpecialModule ? 15 : 8;
        requests[1] = ApiRequests.getProgList(moduleId, assetLevel, lastModifyTime, limit, new ResultCallback<Messages.PROG_LST_RESULT>() {
            @Override
            public void onSuccess(Messages.PROG_LST_RESULT result) {
                if (null != result && null != result.data) {
                    if (refresh) {
                        pullRefreshView.finishRefresh();
                        if (result.data.size() > 0) {
                            // In the banner chain, refresh means the first program page after the
                            // subjects, so it is appended and the load-more is finished. Other
                            // modules replace the whole list with setSubjects.
                            if (TextUtils.isEmpty(moduleId) || TextUtils.equals("-1", moduleId) || isSpecialModule) {
                                if (isSpecialModule) {
                                    subjects.addAll(toExhibitionSubjects(result.data));
                                } else {
                                    subjects.addAll(toProgramSubjects(result.data));
                                }
                                if (canInsertFeedAd()) {
                                    SubjectInfo adSubject = new SubjectInfo();
                                    adSubject.setAd(feedAd);
                                    subjects.add(feedAd.getIndex(), adSubject);
                                }
                                adapter.addSubjects(subjects);
                                pullRefreshView.finishLoadMore();
                            } else {
                                subjects.addAll(toProgramSubjects(result.data));
                                if (canInsertFeedAd()) {
                                    SubjectInfo adSubject = new SubjectInfo();
                                    adSubject.setAd(feedAd);
                                    subjects.add(feedAd.getIndex(), adSubject);
                                }
                                adapter.setSubjects(subjects);
                            }
                            loadingView.hide();
                        } else {
                            // An empty first page in a program-only module shows the empty text.
                            loadingView.setEmpty("暂无数据");
                        }
                    } else {
                        if (result.data.size() > 0) {
                            if (isSpecialModule) {
                                subjects.addAll(toExhibitionSubjects(result.data));
                            } else {
                                subjects.addAll(toProgramSubjects(result.data));
                            }
                            if (canInsertFeedAd()) {
                                SubjectInfo adSubject = new SubjectInfo();
                                adSubject.setAd(feedAd);
                                subjects.add(feedAd.getIndex(), adSubject);
                            }
                            adapter.addSubjects(subjects);
                            pullRefreshView.finishLoadMore();
                        } else {
                            // An empty later page marks the end of the list.
                            pullRefreshView.showNoMoreData();
                        }
                    }
                } else {
                    showLoadError(refresh);
                }
            }

            @Override
            public void onError(ErrorType error) {
                showLoadError(refresh);
            }

            // Wraps each program in its own row.
            private List<SubjectInfo> toProgramSubjects(List<ProgramInfo> result) {
                List<SubjectInfo> subjectInfoList = new ArrayList<>();
                for (ProgramInfo programInfo : result) {
                    SubjectInfo subject = new SubjectInfo();
                    subject.setProgInfo(programInfo);
                    subjectInfoList.add(subject);
                }
                return subjectInfoList;
            }

            // 每三个节目合成一个展示项
            private List<SubjectInfo> toExhibitionSubjects(List<ProgramInfo> result) {
                List<SubjectInfo> subjectInfoList = new ArrayList<>();
                List<ProgramInfo> programInfos = null;
                for (int i = 0; i < result.size(); i++) {
                    if (i % 3 == 0) {
                        programInfos = new ArrayList<>();
                        SubjectInfo subjectInfo = new SubjectInfo();
                        subjectInfo.setExhibition(SubjectInfo.Exhibition.E0003);
                        subjectInfo.setProgramResultList(programInfos);
                        subjectInfoList.add(subjectInfo);
                    }
                    if (null != programInfos) {
                        programInfos.add(result.get(i));
                    }
                }
                return subjectInfoList;
            }

            private boolean canInsertFeedAd() {
                // The ad index must be below the row count: index 3 with 8 rows puts the ad
                // fourth, while index 8 with 8 rows inserts nothing.
                return null != feedAd && feedAd.isOpen() && !UserSession.isSessionValid() && subjects.size() > feedAd.getIndex();
            }
        });
    }

    /**
     * A failed first load stops the refresh and shows an error view only over an empty list. A
     * failed load-more shows a retry footer instead. Both retries go to loadPrograms, with true
     * and false respectively.
     */
    private void showLoadError(boolean initialRequest) {
        if (initialRequest) {
            pullRefreshView.stopRefresh(false);
            if (adapter.getItemCount() == 0) {
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.setOnClickListener(null);
                        loadPrograms(true);
                    }
                });
            }
        } else {
            pullRefreshView.showLoadMoreError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPrograms(false);
                }
            });
        }
    }
}
