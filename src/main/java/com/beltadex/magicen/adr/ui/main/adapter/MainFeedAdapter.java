/*
 * Turns a list of SubjectInfo into the rows of a main feed RecyclerView. Each row's layout is
 * picked first by which field of the subject is set, then by its exhibition code.
 * onCreateViewHolder builds one holder class per type, and onBindViewHolder hands each holder the
 * subject at its position, so every row reads from the shared subjects list. Ads created while
 * binding banner pages and ad rows are recorded in adViews, where pauseAds and onDestroy can reach
 * them. Banner auto-scroll follows the autoPlay flag and attach and detach, and the four-program
 * row's change button hands off to PagingClickListener.
 */
package com.beltadex.magicen.adr.ui.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.beltadex.magicen.adr.model.AssetType;
import com.beltadex.magicen.adr.model.BannerItemData;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.SubjectInfo;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.model.event.MainTabSelectEvent;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.banner.BannerView;
import com.yaoniu.movieen.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainFeedAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Used for inflating, starting activities and building ads. Ad rows cast it to Activity, so
     * the adapter must be built with an Activity. PagingClickListener also reads it for its
     * waiting dialog.
     */
    Context context;
    private LayoutInflater inflater;
    /**
     * The holder made most recently for a banner row. setAutoPlay reaches only this one, and it is
     * null until the first banner row is created.
     */
    private BannerViewHolder bannerHolder;
    /**
     * Remembered so that a banner row attaching later starts scrolling only while this is true; it
     * defaults to true.
     */
    private boolean autoPlay = true;
    /**
     * Sent with tracking events, built into the ad page type of ad rows, and compared with "-1" to
     * decide whether a tap on a four-program row posts a tab event. PagingClickListener reads it
     * too.
     */
    String moduleId;
    /**
     * Every ad created while binding, from banner pages and ad rows alike. A holder removes its
     * own previous ad when it makes a new one, and pauseAds and onDestroy walk this list.
     */
    private List<BaseAd> adViews = new ArrayList<>();

    /**
     * Backing rows: adapter position i is subjects.get(i). Ad rows remove their own entry when the
     * ad closes.
     */
    private List<SubjectInfo> subjects;

    /**
     * Starts with no rows; content arrives through setSubjects or addSubjects.
     */
    public MainFeedAdapter(Context context, String moduleId) {
        this.context = context;
        this.moduleId = moduleId;
        this.inflater = LayoutInflater.from(context);
        this.subjects = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order, so the first set field wins. For example, a subject
        // with both banners and a program becomes a banner row. The exhibition code is read only
        // when banners, program and ad are all null.
        SubjectInfo subject = subjects.get(position);
        if (subject.getBanners() != null) {
            return ViewType.BANNER;
        } else if (subject.getProgInfo() != null) {
            return ViewType.VIDEO;
        } else if(subject.getAd() !=null){
            return ViewType.AD;
        }
        // A code the enum lacks, or none, arrives as null: another style too.
        if (subject.getExhibition() == null) {
            return ViewType.OTHER;
        }
        // Only four codes have a layout of their own; every other code falls to OTHER.
        switch (subject.getExhibition()) {
            case E0004:
                return ViewType.FOUR;
            case E0601:
                return ViewType.TWINS;
            case E0003:
                return ViewType.THREE_VIDEO;
            case E0010:
                return ViewType.REC_WATCH;
            default:
                return ViewType.OTHER;
        }
    }

    /**
     * Destroys each ad in adViews, skipping null entries.
     */
    public void onDestroy() {
        if (!adViews.isEmpty()) {
            for (BaseAd ad : adViews) {
                if (ad != null) {
                    ad.destroy();
                }
            }
        }
    }

    /**
     * Stores the flag for banners that attach later and applies it at once to the newest banner
     * holder, if one exists. That holder must already be bound, since its bannerView is set in
     * bindData.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (bannerHolder != null) {
            bannerHolder.setAutoScroll(autoPlay);
        }
    }

    /**
     * Appends rows and reports only the new range, which starts at the old size. With 10 rows and
     * 5 added, the size becomes 15 and the insert is reported at position 10 for 5 items. A null
     * list is ignored.
     */
    public void addSubjects(List<SubjectInfo> list) {
        if (list != null) {
            subjects.addAll(list);
            notifyItemRangeInserted(subjects.size() - list.size(), list.size());
        }
    }

    /**
     * Replaces every row and redraws the whole list. The list must be non-null, since addAll
     * throws on null.
     */
    public void setSubjects(List<SubjectInfo> list) {
        subjects.clear();
        subjects.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own holder. Most inflate a layout without attaching it to the
        // parent, ad rows get an empty FrameLayout for the ad to fill, and banner rows are built
        // in code at full width with the height of the d570 dimension.
        switch (viewType) {
            case ViewType.VIDEO:
                return new ProgramViewHolder(inflater.inflate(R.layout.list_item_main_video, parent, false));
            case ViewType.AD:
                return new ADViewHolder(new FrameLayout(context));
            case ViewType.BANNER: {
                BannerView<BannerItemData> bannerView = new BannerView<>(context, false);
                int height = context.getResources().getDimensionPixelSize(R.dimen.d570);
                bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                // Overwrites any earlier banner holder, so only the latest one created answers
                // setAutoPlay.
                bannerHolder = new BannerViewHolder(bannerView);
                return bannerHolder;
            }
            case ViewType.FOUR:
                return new FourChangeViewHolder(inflater.inflate(R.layout.list_item_main_four_change, parent, false));
            case ViewType.TWINS:
                return new TwinsViewHolder(inflater.inflate(R.layout.list_item_main_twins, parent, false));
            case ViewType.REC_WATCH:
                return new RecWatchViewHolder(inflater.inflate(R.layout.list_item_rec_watch_layout, parent, false));
            case ViewType.THREE_VIDEO:
                return new ThreeProgramViewHolder(inflater.inflate(R.layout.list_item_three_programs, parent, false));
            case ViewType.OTHER:
                // 其他展示样式的专题显示为空行
                return new BaseViewHolder<SubjectInfo>(new View(context)) {
                    @Override
                    public void bindData(SubjectInfo data, int position) {
                    }
                };
            default:
                // Any type without a case here throws.
                throw new IllegalArgumentException("Unknow view type : " + viewType);
        }
    }

    /**
     * Binds a subject's banner list into a paging BannerView. A page whose item carries an advert
     * hosts a feed ad instead of an image and caption.
     */
    class BannerViewHolder extends BaseViewHolder<SubjectInfo> {
        BannerView<BannerItemData> bannerView;
        /**
         * currentAd is the ad this holder created last; prevAd is the one before it, which is
         * destroyed once the next ad has been made.
         */
        BaseAd prevAd,currentAd;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(SubjectInfo data, int position) {
            // The item view is the BannerView built in onCreateViewHolder, so the cast holds. The
            // list is final so the factory below can read it by page position.
            bannerView = (BannerView<BannerItemData>) itemView;
            final List<BannerItemData> banners = data.getBanners();
            // createView picks the page container and bindView fills it; both are given the same
            // page position into banners.
            bannerView.setData(new BannerView.ItemFactory<BannerItemData>() {

                @Override
                public View createView(Context context, int position) {
                    // Ad pages get a bare FrameLayout for the ad to fill; other pages inflate the
                    // image-and-text layout with no parent.
                    if(banners.get(position).getAdvertItem()!=null){
                        return new FrameLayout(context);
                    }
                    return inflater.inflate(R.layout.layout_banner_view, null);
                }

                @Override
                public void bindView(Context context, View view, int position, BannerItemData result) {

                    if (result.getAdvertItem() != null) {
                        AdvertItem ad = result.getAdvertItem();
                        // Marks the advert as shown on a banner page before the ad object is built
                        // from it.
                        ad.setAdPageType("banner");
                        // createFeedAd may return null, in which case nothing is recorded or
                        // loaded. The callbacks read currentAd when they fire, so each event is
                        // tagged with the platform of this holder's current ad.
                        currentAd = AdFactory.createFeedAd((Activity) context, (ViewGroup) view, ad, new AdListener() {
                            @Override
                            public void onAdFailed(String errorMsg) {

                            }

                            @Override
                            public void onADReceive() {
                                EventTracker.trackEvent(888016, "adName", currentAd.platform.name());
                            }

                            @Override
                            public void onADExposure() {
                                EventTracker.trackEvent(888017,"adName",currentAd.platform.name());

                            }

                            @Override
                            public void onADClose() {

                            }

                            @Override
                            public void onAdClicked() {
                                EventTracker.trackEvent(888018,"adName",currentAd.platform.name());
                            }
                        });
                        // The new ad is recorded and loaded first, and only then is this holder's
                        // previous ad destroyed and dropped from adViews. This way one holder keeps
                        // at most one live ad of its own.
                        if(currentAd!=null){
                            adViews.add(currentAd);
                            EventTracker.trackEvent(888015,"adName",currentAd.platform.name());

                            currentAd.load();
                            if(prevAd!=null){
                                prevAd.destroy();
                                adViews.remove(prevAd);
                            }
                            prevAd = currentAd;
                        }
                        // Ad pages stop here, since they have no image or caption views.
                        return;
                    }

                    // Image pages show the item's picture URL and its name.
                    SimpleDraweeView image = view.findViewById(R.id.banner_item_image);
                    TextView info = view.findViewById(R.id.banner_item_text);
                    ImageLoader.loadImage(image, result.getUrl());
                    info.setText(result.getName());
                }
            }, banners);
            bannerView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                private boolean enabled;

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    if(enabled) {
                        //选中位置
                        EventTracker.trackEvent(666097, "moduleId", moduleId);
                    }
                }
            });
            // A page tap goes to openRedirect with the tapped item.
            bannerView.setOnItemClickListener(new BannerView.OnItemClickListener<BannerItemData>() {
                @Override
                public void onItemClick(int i, BannerItemData item) {
                    openRedirect(item);
                }
            });
        }

        /**
         * Opens the target named by the item's redirect type. EXTERNAL starts the embedded web
         * page, with the item's name as title and its target value as URL. VIDEO opens a program,
         * and any other type does nothing.
         */
        private void openRedirect(BannerItemData item) {
            switch (item.getRedirectType()) {
                case EXTERNAL:
                    Intent intent = new Intent(context, WebEmbedActivity.class);
                    intent.putExtra("webTitle", item.getName());
                    intent.putExtra("targetUrl", item.getRedirectTargetValue());
                    context.startActivity(intent);
                    break;
                case VIDEO:
                    // A VIDEO target holds type and id joined by an underscore: "2_abc" splits
                    // into ["2", "abc"], so program "abc" opens with type 2. A value without an
                    // underscore does nothing, and a type that is not a number throws
                    // NumberFormatException.
                    String[] strings = item.getRedirectTargetValue().split("_");
                    if (strings.length > 1) {
                        EventTracker.trackEvent(666096, "moduleId", moduleId, "programId", strings[1], "programType", strings[0]);
                        AppInfo.openProgram(context, strings[1], Integer.parseInt(strings[0]));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Starts or stops the banner's automatic paging. bannerView is set only in bindData, so
         * the holder must have been bound first.
         */
        public void setAutoScroll(boolean autoPlay) {
            if (autoPlay) {
                bannerView.startAutoPlay();
            } else {
                bannerView.stopAutoPlay();
            }
        }
    }

    /**
     * Calls onPause on every recorded ad, skipping null entries.
     */
    public void pauseAds(){
        if(!adViews.isEmpty()){
            for(BaseAd ad:adViews){
                if(ad!=null){
                    ad.onPause();
                }
            }
        }
    }

    /**
     * A banner coming on screen resumes scrolling only while autoPlay is true.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        if (holder instanceof BannerViewHolder && autoPlay) {
            ((BannerViewHolder) holder).setAutoScroll(true);
        } else if (holder instanceof ADViewHolder) {
            //广告项无需处理
        }
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Every holder gets the whole subject and picks out the fields its type needs. The checks in
     * getItemViewType guarantee those fields are set for banner, program and ad rows.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(subjects.get(position), position);
    }

    /**
     * Stops a banner's paging once it leaves the screen; attaching starts it again.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).setAutoScroll(false);
        }
    }

    /**
     * Shows one program with its cover, title, play count and duration. The views are found once
     * here and reused on each bind.
     */
    public class ProgramViewHolder extends BaseViewHolder<SubjectInfo> {

        SimpleDraweeView cover;
        TextView title;
        TextView playCount;
        TextView durations;

        public ProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_program_cover);
            title = (TextView) itemView.findViewById(R.id.tv_program_name);
            playCount = (TextView) itemView.findViewById(R.id.tv_play_count);
            durations = (TextView) itemView.findViewById(R.id.tv_video_durations);
        }

        @Override
        public void bindData(SubjectInfo data, int position) {
            // getProgInfo is non-null here, since a subject becomes a VIDEO row only when it has a
            // program and no banners.
            final ProgramInfo program = data.getProgInfo();
            ImageLoader.loadImage(cover, program.getCover());
            title.setText(program.getTitle());
            playCount.setText(program.getPlayCount() + "次观看");
            long duration = program.getDurations();
            // A duration of 0 or less hides the label but keeps its space, since an INVISIBLE view
            // still takes part in layout.
            if (duration > 0) {
                durations.setVisibility(View.VISIBLE);
                durations.setText(TimeUtils.formatDuration(duration));
            } else {
                durations.setVisibility(View.INVISIBLE);
            }
            // Unlike the grid rows, a tap here opens VideoEnglishActivity directly with the
            // program id, not through AppInfo.openProgram.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.trackEvent(666004, "moduleId", moduleId, "programId", program.getId(), "programType", program.getAssetType());
                    context.startActivity(new Intent(context, VideoEnglishActivity.class).putExtra("programId", program.getId()));
                }
            });
        }
    }

    /**
     * Hosts one ad inside the FrameLayout built in onCreateViewHolder; each bind creates a new ad
     * there.
     */
    public class ADViewHolder extends BaseViewHolder<SubjectInfo>{
        BaseAd prevAd,currentAd;

        public ADViewHolder(@NonNull View itemView) {
            super(itemView);

        }

        @Override
        public void bindData(final SubjectInfo data,final int position) {
            // getAd is non-null here, since a subject becomes an AD row only when its ad is set
            // and its banners and program are null.
            AdvertItem ad = data.getAd();
            // The page type joins the module id, so moduleId "7" gives "home_7".
            ad.setAdPageType("home_"+moduleId);
            // createInterstitialAd may return null, in which case nothing is recorded or loaded.
            // The callbacks read currentAd when they fire.
            currentAd = AdFactory.createInterstitialAd((Activity) context, (ViewGroup) itemView, ad, new AdListener() {
                @Override
                public void onAdFailed(String errorMsg) {

                }

                @Override
                public void onADReceive() {
                    EventTracker.trackEvent(888007, "adName", currentAd.platform.name());
                }

                @Override
                public void onADExposure() {
                    EventTracker.trackEvent(888008,"adName",currentAd.platform.name());
                }

                @Override
                public void onADClose() {
                    // Removes this ad's subject where it is now, as rows may have moved since the
                    // bind. The rows after it are then rebound. For example, closing row 3 of 10
                    // leaves 9 rows, and rows 3 to 8 (6 rows) are refreshed.
                    int index = subjects.indexOf(data);
                    // If the subject is no longer in the list, indexOf gives -1 and nothing
                    // changes.
                    if (index >= 0) {
                        subjects.remove(index);
                        notifyItemRemoved(index);
                        notifyItemRangeChanged(index, getItemCount() - index);
                    }
                }

                @Override
                public void onAdClicked() {
                    EventTracker.trackEvent(888009,"adName",currentAd.platform.name());
                }
            });
            // Same order as the banner ads: record the new ad and load it, then destroy the
            // previous one and drop it from adViews.
            if(currentAd!=null){
                adViews.add(currentAd);
                EventTracker.trackEvent(888006, "adName", currentAd.platform.name());
                currentAd.load();
                if(prevAd!=null){
                    prevAd.destroy();
                    adViews.remove(prevAd);
                }
                prevAd = currentAd;
            }
        }

    }

    /**
     * Shows a titled grid of up to six programs and a more indicator.
     */
    class TwinsViewHolder extends BaseViewHolder<SubjectInfo> {

        /**
         * These arrays run in parallel: index i of covers, titles and items is the same slot in
         * the layout, found in the constructor by numbered ids.
         */
        private SimpleDraweeView[] covers = new SimpleDraweeView[6];
        private TextView[] titles = new TextView[6];
        private View[] items = new View[6];
        private TextView nameView;
        private View moreLayout;
        private TextView[] hints = new TextView[6];

        private TextView[] flags = new TextView[6];

        public TwinsViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.main_twins_name);
            items[0] = itemView.findViewById(R.id.main_twins_item0);
            items[1] = itemView.findViewById(R.id.main_twins_item1);
            items[2] = itemView.findViewById(R.id.main_twins_item2);
            items[3] = itemView.findViewById(R.id.main_twins_item3);
            items[4] = itemView.findViewById(R.id.main_twins_item4);
            items[5] = itemView.findViewById(R.id.main_twins_item5);
            covers[0] = itemView.findViewById(R.id.sdv_movies_cover0);
            covers[1] = itemView.findViewById(R.id.sdv_movies_cover1);
            covers[2] = itemView.findViewById(R.id.sdv_movies_cover2);
            covers[3] = itemView.findViewById(R.id.sdv_movies_cover3);
            covers[4] = itemView.findViewById(R.id.sdv_movies_cover4);
            covers[5] = itemView.findViewById(R.id.sdv_movies_cover5);
            titles[0] = itemView.findViewById(R.id.tv_movies_name0);
            titles[1] = itemView.findViewById(R.id.tv_movies_name1);
            titles[2] = itemView.findViewById(R.id.tv_movies_name2);
            titles[3] = itemView.findViewById(R.id.tv_movies_name3);
            titles[4] = itemView.findViewById(R.id.tv_movies_name4);
            titles[5] = itemView.findViewById(R.id.tv_movies_name5);
            hints[0] = itemView.findViewById(R.id.tv_movies_hint0);
            hints[1] = itemView.findViewById(R.id.tv_movies_hint1);
            hints[2] = itemView.findViewById(R.id.tv_movies_hint2);
            hints[3] = itemView.findViewById(R.id.tv_movies_hint3);
            hints[4] = itemView.findViewById(R.id.tv_movies_hint4);
            hints[5] = itemView.findViewById(R.id.tv_movies_hint5);
            flags[0] = itemView.findViewById(R.id.main_twins_flag0);
            flags[1] = itemView.findViewById(R.id.main_twins_flag1);
            flags[2] = itemView.findViewById(R.id.main_twins_flag2);
            flags[3] = itemView.findViewById(R.id.main_twins_flag3);
            flags[4] = itemView.findViewById(R.id.main_twins_flag4);
            flags[5] = itemView.findViewById(R.id.main_twins_flag5);

            moreLayout = itemView.findViewById(R.id.rl_right_more);
        }

        @Override
        public void bindData(SubjectInfo bean, int position) {

            //栏目名称
            nameView.setText(bean.getName());

            //加载图片
            List<ProgramInfo> programInfoList = bean.getProgramResultList();
            // The program list must be non-null. At most six slots are filled, and with a shorter
            // list the remaining slots are emptied, as a reused row may hold another subject's.
            for (int i = 0; i < 6; i++) {
                if (programInfoList.size() > i) {
                    // Final so that the click listener below keeps this slot's program.
                    final ProgramInfo pro = programInfoList.get(i);
                    ImageLoader.loadImage(covers[i], pro.getCover());
                    titles[i].setText(pro.getTitle());

                    //点击事件
                    items[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //上报埋点
                            EventTracker.trackEvent(666004, "moduleId", moduleId, "programId", pro.getId(), "programType", pro.getAssetType());

                            //跳转
                            AppInfo.openProgram(context, pro.getId(), pro.getAssetType());
                        }
                    });
                } else {
                    covers[i].setImageURI((String) null);
                    titles[i].setText("");
                    items[i].setOnClickListener(null);
                }
            }

            //显示更多
            List<String> strList = bean.getProgramIdList();
            if (!(strList == null || strList.isEmpty())) {
                moreLayout.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                //隐藏
                moreLayout.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Returns the last program of the last row. That is the row's single program if it has one,
     * otherwise the last of its program list, such as index 3 of a four-item list. Returns null
     * when there are no rows or the last row has neither.
     */
    public ProgramInfo getLastProgram() {
        if (subjects.size() > 0) {
            SubjectInfo s = subjects.get(subjects.size() - 1);
            if (s.getProgInfo() != null) return s.getProgInfo();
            if(s.getProgramResultList() != null && !s.getProgramResultList().isEmpty()){
                return s.getProgramResultList().get(s.getProgramResultList().size()-1);
            }
        }
        return null;
    }

    /**
     * Shows the subject's name above a horizontal list of its programs.
     */
    class RecWatchViewHolder extends BaseViewHolder<SubjectInfo> {

        private TextView titleView;
        private RecyclerView listView;
        private RecListAdapter recAdapter;


        public RecWatchViewHolder(@NonNull View itemView) {
            super(itemView);
            listView = (RecyclerView) itemView.findViewById(R.id.recommend_watch_list);
            titleView = (TextView) itemView.findViewById(R.id.main_watch_list_name);
        }

        @Override
        public void bindData(SubjectInfo data, int position) {
            titleView.setText(data.getName());
            // The layout manager and the nested adapter are rebuilt on every bind, so a reused row
            // starts over with this subject's id. A null item animator turns off change
            // animations.
            listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            listView.setItemAnimator(null);
            recAdapter = new RecListAdapter(context, moduleId, data.getId());
            listView.setAdapter(recAdapter);
            // setPrograms is called only for a non-empty list; otherwise the new adapter keeps
            // what it was built with.
            if (data.getProgramResultList() != null && !data.getProgramResultList().isEmpty()) {
                recAdapter.setPrograms(data.getProgramResultList());
            }

            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

            });
        }
    }

    /**
     * Shows up to four programs and pages through more of them with the change button. Its paging
     * state lives here and is changed by PagingClickListener and PagingResultCallback.
     */
    class FourChangeViewHolder extends BaseViewHolder<SubjectInfo> {

        private SimpleDraweeView[] covers = new SimpleDraweeView[4];
        private TextView[] titles = new TextView[4];
        private View[] items = new View[4];
        private TextView nameView;
        private View moreLayout;
        private TextView[] playCounts = new TextView[4];
        private TextView[] durations = new TextView[4];
        /**
         * Every program fetched while paging, plus the first batch shown. Once no unfetched page
         * is left, the change button cycles through this list four at a time.
         */
        List<ProgramInfo> allPrograms = new ArrayList<>();
        /**
         * Starts at -1 so the first change click makes it 0 and asks for program ids 0 to 3.
         */
        int pageIndex = -1;
        /**
         * Starts at -1 so the first cycle shows allPrograms 0 to 3.
         */
        int cycleIndex = -1;

        private TextView[] flags = new TextView[4];
        private View changeLayout;
        private View rightMore;

        //所属适配器，供换一批的点击处理使用
        final MainFeedAdapter adapter = MainFeedAdapter.this;

        public FourChangeViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.main_twins_name);
            covers[0] = itemView.findViewById(R.id.sdv_movies_cover0);
            covers[1] = itemView.findViewById(R.id.sdv_movies_cover1);
            covers[2] = itemView.findViewById(R.id.sdv_movies_cover2);
            covers[3] = itemView.findViewById(R.id.sdv_movies_cover3);
            titles[0] = itemView.findViewById(R.id.tv_movies_name0);
            titles[1] = itemView.findViewById(R.id.tv_movies_name1);
            titles[2] = itemView.findViewById(R.id.tv_movies_name2);
            titles[3] = itemView.findViewById(R.id.tv_movies_name3);
            items[0] = itemView.findViewById(R.id.main_twins_item0);
            items[1] = itemView.findViewById(R.id.main_twins_item1);
            items[2] = itemView.findViewById(R.id.main_twins_item2);
            items[3] = itemView.findViewById(R.id.main_twins_item3);
            playCounts[0] = itemView.findViewById(R.id.tv_play_count0);
            playCounts[1] = itemView.findViewById(R.id.tv_play_count1);
            playCounts[2] = itemView.findViewById(R.id.tv_play_count2);
            playCounts[3] = itemView.findViewById(R.id.tv_play_count3);
            durations[0] = itemView.findViewById(R.id.tv_video_durations0);
            durations[1] = itemView.findViewById(R.id.tv_video_durations1);
            durations[2] = itemView.findViewById(R.id.tv_video_durations2);
            durations[3] = itemView.findViewById(R.id.tv_video_durations3);

            flags[0] = itemView.findViewById(R.id.main_twins_flag0);
            flags[1] = itemView.findViewById(R.id.main_twins_flag1);
            flags[2] = itemView.findViewById(R.id.main_twins_flag2);
            flags[3] = itemView.findViewById(R.id.main_twins_flag3);

            moreLayout = itemView.findViewById(R.id.rec_more_layout);
            changeLayout = itemView.findViewById(R.id.rec_chang_layout);

            rightMore = itemView.findViewById(R.id.rl_right_more);

        }

        @Override
        public void bindData(final SubjectInfo data, int position) {
            nameView.setText(data.getName());

            // Both more views show only when the subject name is one that AssetType recognises.
            if (AssetType.isAssetType(data.getName())) {
                moreLayout.setVisibility(View.VISIBLE);
                rightMore.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
                rightMore.setVisibility(View.GONE);
            }

            List<ProgramInfo> programInfoList = data.getProgramResultList();
            // Fills at most four slots and empties the rest, as a reused row may hold another
            // subject's. The program list must be non-null.
            for (int i = 0; i < 4; i++) {
                if (programInfoList.size() > i) {
                    final ProgramInfo pro = programInfoList.get(i);
                    ImageLoader.loadImage(covers[i], pro.getCover());
                    titles[i].setText(pro.getTitle());
                    playCounts[i].setText(pro.getPlayCount() + "次观看");
                    long time = pro.getDurations();
                    if (time > 0) {
                        durations[i].setVisibility(View.VISIBLE);
                        durations[i].setText(TimeUtils.formatDuration(time));
                    } else {
                        durations[i].setVisibility(View.INVISIBLE);
                    }

                    //点击事件
                    items[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //上报埋点
                            EventTracker.trackEvent(666004, "moduleId", moduleId, "programId", pro.getId(), "programType", pro.getAssetType());
                            //跳转
                            AppInfo.openProgram(context, pro.getId(), pro.getAssetType());
                        }
                    });
                } else {
                    covers[i].setImageURI((String) null);
                    titles[i].setText("");
                    playCounts[i].setText("");
                    durations[i].setVisibility(View.INVISIBLE);
                    items[i].setOnClickListener(null);
                }
            }
            // A tap on the row posts a tab-select event with the subject name, but only when
            // moduleId is "-1"; in other modules the tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.equals("-1", moduleId)) {
                        EventBus.getDefault().post(new MainTabSelectEvent(data.getName()));
                    }
                }
            });
            // The listener gets this holder, the subject, the very list object the slots were
            // filled from, and the bind position. It rewrites that list in place and notifies this
            // position, so the next bind shows the new programs.
            changeLayout.setOnClickListener(new PagingClickListener(FourChangeViewHolder.this, data, programInfoList, position));
        }
    }

    /**
     * Shows up to three programs with no row title.
     */
    class ThreeProgramViewHolder extends BaseViewHolder<SubjectInfo> {

        private SimpleDraweeView[] covers = new SimpleDraweeView[3];
        private TextView[] titles = new TextView[3];
        private View[] items = new View[3];

        private TextView[] hints = new TextView[3];

        private TextView[] flags = new TextView[3];

        public ThreeProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            items[0] = itemView.findViewById(R.id.main_twins_item0);
            items[1] = itemView.findViewById(R.id.main_twins_item1);
            items[2] = itemView.findViewById(R.id.main_twins_item2);
            covers[0] = itemView.findViewById(R.id.sdv_movies_cover0);
            covers[1] = itemView.findViewById(R.id.sdv_movies_cover1);
            covers[2] = itemView.findViewById(R.id.sdv_movies_cover2);
            titles[0] = itemView.findViewById(R.id.tv_movies_name0);
            titles[1] = itemView.findViewById(R.id.tv_movies_name1);
            titles[2] = itemView.findViewById(R.id.tv_movies_name2);
            hints[0] = itemView.findViewById(R.id.tv_movies_hint0);
            hints[1] = itemView.findViewById(R.id.tv_movies_hint1);
            hints[2] = itemView.findViewById(R.id.tv_movies_hint2);

            flags[0] = itemView.findViewById(R.id.main_twins_flag0);
            flags[1] = itemView.findViewById(R.id.main_twins_flag1);
            flags[2] = itemView.findViewById(R.id.main_twins_flag2);
        }

        @Override
        public void bindData(SubjectInfo data, int position) {
            // The list must be non-null. Slots past its end are cleared so a reused row shows
            // nothing stale.
            List<ProgramInfo> programInfoList = data.getProgramResultList();
            for (int i = 0; i < 3; i++) {
                if (programInfoList.size() > i) {
                    final ProgramInfo pro = programInfoList.get(i);
                    ImageLoader.loadImage(covers[i], pro.getCover());
                    titles[i].setText(pro.getTitle());

                    //点击事件
                    items[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //上报埋点
                            EventTracker.trackEvent(666004, "moduleId", moduleId, "programId", pro.getId(), "programType", pro.getAssetType());

                            //跳转
                            AppInfo.openProgram(context, pro.getId(), pro.getAssetType());
                        }
                    });
                } else {
                    covers[i].setImageURI((String) null);
                    titles[i].setText("");
                    items[i].setOnClickListener(null);
                }
            }
        }
    }

    /**
     * 列表项类型
     */
    private interface ViewType {
        /**
         * The values must stay distinct: RecyclerView pools holders by this int, and
         * getItemViewType and onCreateViewHolder agree through it.
         */
        int VIDEO = 1;
        int AD = 2;
        int BANNER = 3;
        int FOUR = 4;
        int TWINS = 5;
        int REC_WATCH = 6;
        int THREE_VIDEO = 7;
        int OTHER = 8;
    }

}
