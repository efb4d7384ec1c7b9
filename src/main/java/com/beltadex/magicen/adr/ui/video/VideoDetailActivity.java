/*
 * Detail screen for one program. loadData reads programId from the intent, shows the loading view
 * and calls loadProgram, whose ProgramInfoCallback either calls showProgramInfo or shows a retry.
 * showProgramInfo stores programInfo, fills the header, summary and episode list, and restores the
 * last watched episode from history; the share and collect buttons do nothing until programInfo is
 * set. Sharing builds an off-screen card, loads the cover twice (rounded and blurred) and requests
 * share info, whose callback chain adds the code image, captures the card with captureView and
 * shares it.
 */
package com.beltadex.magicen.adr.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yaoniu.movieen.R;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.history.HistoryManager;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.AssetType;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.adapter.CatalogueAdapter;
import com.beltadex.magicen.adr.widgets.ExpandableTextView;
import com.beltadex.magicen.adr.widgets.ShareDialog;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This field is package-visible because ProgramInfoCallback uses it to hide the loading view
     * or show an error.
     */
    LoadingView loadingView;
    private SimpleDraweeView coverView, topBgView;
    private TextView nameView, categoriesView;
    private TextView directorsView, starsView;
    private ExpandableTextView summaryView;
    private View optionView, collectView;
    private ImageView optionIconView;
    private TextView optionTextView;
    private RecyclerView catalogueView;
    private CatalogueAdapter catalogueAdapter;
    /**
     * Each field holds the latest request of its kind, and a new request disposes of the previous
     * one before it starts.
     */
    private Disposable programRequest, shareRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loading_view);
        coverView = findViewById(R.id.sdv_program_cover);
        nameView = findViewById(R.id.tv_program_name);
        categoriesView = findViewById(R.id.tv_program_categories);
        directorsView = findViewById(R.id.tv_program_directors);
        starsView = findViewById(R.id.tv_program_stars);
        summaryView = findViewById(R.id.tv_prog_description);
        topBgView = findViewById(R.id.sdv_program_top_bg);
        optionTextView = findViewById(R.id.tv_description_option_text);
        optionIconView = findViewById(R.id.tv_description_option_image);
        optionView = findViewById(R.id.tv_description_option);
        optionView.setOnClickListener(this);
        findViewById(R.id.iv_prog_share).setOnClickListener(this);
        findViewById(R.id.img_title_back).setOnClickListener(this);


        collectView =  findViewById(R.id.iv_collect);
        collectView.setOnClickListener(this);

        catalogueView = findViewById(R.id.rv_prog_catalogue);
        // Item animations are turned off, so changing the selected episode rebinds rows without an
        // animation.
        catalogueView.setLayoutManager(new CenterLayoutManager(this, RecyclerView.VERTICAL, false));
        catalogueView.setItemAnimator(null);
        catalogueAdapter = new CatalogueAdapter(this);
        catalogueView.setAdapter(catalogueAdapter);
    }

    @Override
    protected void loadData() {
        // The program id from the intent goes to loadProgram, and the callback stores it for
        // retries.
        String programId = getIntent().getStringExtra("programId");
        loadingView.showLoading();
        loadProgram(programId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_prog_share:
                // Sharing needs programInfo, which only showProgramInfo sets, after a successful
                // load.
                if(programInfo==null){
                    return;
                }
                ShareDialog.newInstance().setShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onPlatformSelected(int which) {
                        // which is the platform picked in the dialog. It is passed on to
                        // ShareInfoCallback and then to the share call.
                        EventTracker.trackEvent(666074,"shareType",which);
                        shareProgramCard(which);
                    }
                }).showDialog(getSupportFragmentManager());
                break;
            case R.id.tv_description_option:
                summaryView.toggle();
                // The label and arrow follow the summary's new state: collapsed shows expand with
                // a down arrow, and expanded shows shrink with an up arrow.
                optionTextView.setText(summaryView.isCollapsed() ? R.string.expand : R.string.shrink);
                optionIconView.setImageResource(summaryView.isCollapsed() ? R.drawable.ic_description_arrow_down : R.drawable.ic_description_arrow_up);
                break;
            case R.id.img_title_back:
                finish();
                break;
            case R.id.iv_collect:
                // Collecting, as sharing, waits until the program has loaded.
                if(programInfo==null){
                    return;
                }
                EventTracker.trackEvent(666010,"programId",programInfo.getId());
                // The tap is logged even for logged-out users, who are sent to the login screen
                // with the star left unchanged.
                if(!UserSession.isLoggedIn()){
                    ToastUtils.showToastResId(this, R.string.please_login_in_first, Toast.LENGTH_SHORT);
                    startActivity(new Intent(VideoDetailActivity.this, UserLoginActivity.class));
                    return;
                }
                // The star is flipped first and its new state picks the request. Selected calls
                // setCollect with the program's asset type, and unselected deletes by a one-item
                // id list.
                collectView.setSelected(!collectView.isSelected());
                if (collectView.isSelected()) {
                    ToastUtils.showToast(VideoDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT);
                    ApiRequests.setCollect(programInfo.getId(), programInfo.getAssetType(), null);
                } else {
                    ToastUtils.showToast(VideoDetailActivity.this, "已取消收藏", Toast.LENGTH_SHORT);
                    List<String> collectIds = new ArrayList<>();
                    collectIds.add(programInfo.getId());
                    ApiRequests.deleteCollects(collectIds, null);
                }
                break;
        }
    }

    /**
     * Any earlier request is passed to dispose() and dropped before the new one starts, so the
     * field only ever holds the latest request.
     */
    void loadProgram(String programId) {
        if (programRequest != null) {
            programRequest.dispose();
            programRequest = null;
        }
        // A new callback captures this id, so its retry listeners reload the same program.
        programRequest = ApiRequests.getProgInfo(programId, new ProgramInfoCallback(this, programId));
    }

    /**
     * Null until the first successful load, and replaced by each later one.
     */
    ProgramInfo programInfo;

    void showProgramInfo(ProgramInfo programInfo) {
        this.programInfo=programInfo;
        // The collect star starts from the server's collected flag, so later taps toggle from the
        // right state.
        collectView.setSelected(programInfo.isCollected());
        // The same cover image fills both the blurred top background and the sharp cover view.
        ImageLoader.loadBlurredImage(topBgView, programInfo.getCover(), 6, 10);
        ImageLoader.loadImage(coverView, programInfo.getCover());
        nameView.setText(programInfo.getTitle());
        StringBuilder builder = new StringBuilder();
        // For example, areas "US", year "2010" and categories "Drama Crime" give "US | 2010 |
        // Drama Crime". With no year, the result is "US  | Drama Crime", with a double space.
        builder.append(programInfo.getAreas()).append(" ");
        if (!TextUtils.isEmpty(programInfo.getYear())) {
            builder.append("| ").append(programInfo.getYear());
        }
        if (!TextUtils.isEmpty(programInfo.getCategoriesStr(" "))) {
            builder.append(" | ").append(programInfo.getCategoriesStr(" "));
        }
        categoriesView.setText(builder);
        String directorsStr = programInfo.getDirectorsInfo();
        String starsStr = programInfo.getStarsInfo();
        // An empty directors or stars string shows 未知 after the label instead of leaving it blank.
        directorsView.setText("导演: " + (TextUtils.isEmpty(directorsStr) ? "未知" : directorsStr));
        starsView.setText("演员: " + (TextUtils.isEmpty(starsStr) ? "未知" : starsStr));
        summaryView.setText(programInfo.getSummary());
        // Lines are first unlimited, so the summary's full line count can be read after layout.
        summaryView.setMaxLines(Integer.MAX_VALUE);
        optionTextView.setText(R.string.expand);
        // After 100 ms the line count is checked. Two lines or fewer hide the expand option; more
        // lines clamp the summary to two and show the option, whose label was just reset to
        // expand.
        summaryView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (summaryView.getLineCount() <= 2) {
                    optionView.setVisibility(View.GONE);
                } else {
                    summaryView.setMaxLines(2);
                    optionView.setVisibility(View.VISIBLE);
                }
            }
        }, 100);
        List<MediaInfo> mediaInfos = programInfo.getMediaInfoList();
        catalogueAdapter.setData(programInfo, mediaInfos);
        // If history has an entry for this program, its saved video index becomes the selected
        // episode, and the list scrolls there after 500 ms.
        final HistoryItem item = HistoryManager.getInstance(VideoDetailActivity.this).findByVideoId(programInfo.getId());
        if (item != null) {
            final int selectedPos = item.getVideoIndex();
            catalogueAdapter.setSelectedIndex(selectedPos);
            catalogueView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    catalogueView.smoothScrollToPosition(selectedPos);
                }
            },500);
        }
    }

    void shareProgramCard(final int which) {
        // The card is inflated with no parent and never attached. captureView measures it and lays
        // it out before drawing.
        View view = View.inflate(this, R.layout.layout_share_movies, null);
        final SimpleDraweeView itemImage = view.findViewById(R.id.sdv_item_image);
        final SimpleDraweeView shareCover = view.findViewById(R.id.sdv_program_cover);
        TextView shareMovieView = view.findViewById(R.id.tv_share_movie);
        TextView shareDescView = view.findViewById(R.id.tv_share_desc);
        TextView shareTitleView = view.findViewById(R.id.tv_share_title);
        SimpleDraweeView qrCodeView = view.findViewById(R.id.sdv_share_QRCode);

        shareMovieView.setText(programInfo.getTitle());
        shareDescView.setText(programInfo.getSummary());
        // For example, a movie titled X gives "我正在听 X 电影原声，快来一起学习吧~". Any other asset type uses 美剧
        // in place of 电影.
        StringBuilder shareDetailBuilder = new StringBuilder("我正在听 ")
                .append(programInfo.getTitle()).append(" ");
        if (programInfo.getAssetType() == AssetType.MOVIE.getId()) {
            shareDetailBuilder.append("电影");
        } else {
            shareDetailBuilder.append("美剧");
        }
        shareDetailBuilder.append("原声，快来一起学习吧~");
        shareTitleView.setText(shareDetailBuilder);
        com.facebook.imagepipeline.request.ImageRequestBuilder coverRequestBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(programInfo.getCover()));
        coverRequestBuilder.setProgressiveRenderingEnabled(false);
        com.facebook.imagepipeline.request.ImageRequest request = coverRequestBuilder.build();
        // The sharp cover is rounded with an 8 px corner radius before it is set on the card. If
        // the load fails, that view is left empty.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, this).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {

            }

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                final Bitmap roundBitmap = roundBitmap(bitmap, 8);
                shareCover.setImageBitmap(roundBitmap);
            }
        }, UiThreadImmediateExecutorService.getInstance());
        com.facebook.imagepipeline.request.ImageRequestBuilder blurRequestBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(programInfo.getCover()));
        // The background copy is blurred inside the pipeline with the same values (6, 10) that
        // loadBlurredImage gets for the screen's top background.
        blurRequestBuilder.setPostprocessor(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(6, 10));
        blurRequestBuilder.setProgressiveRenderingEnabled(false);
        com.facebook.imagepipeline.request.ImageRequest imageRequest = blurRequestBuilder.build();
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {

            }

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                itemImage.setImageBitmap(bitmap);
            }
        }, UiThreadImmediateExecutorService.getInstance());
        // A share request that is still running is disposed of first, so only the newest card's
        // callback goes on to share.
        if (shareRequest != null) {
            if (!shareRequest.isDisposed()) {
                shareRequest.dispose();
                shareRequest = null;
            }
        }
        // The callback gets the code view, the whole card and the platform, so the rest of the
        // share runs in ShareInfoCallback and ShareQrImageSubscriber.
        shareRequest = ApiRequests.getShareInfo(new ShareInfoCallback(this, qrCodeView, view, which));
    }

    /**
     * Draws an opaque rounded rectangle the size of the source, then draws the source over it with
     * SRC_IN, so only pixels inside the rectangle remain and the corners turn transparent. For
     * example, a 200×300 cover with radius 8 gives a 200×300 ARGB_8888 bitmap with 8 px rounded
     * corners.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Any opaque color works here, because SRC_IN keeps only the mask's alpha and takes its
        // colors from the source.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Measures the view with the screen size as its upper bound, lays it out at the origin and
     * draws it into a bitmap of its laid-out size. For example, on a 1080×1920 screen a card that
     * asks for 1000×1500 is captured at 1000×1500. A view that ends up with zero width or height
     * makes createBitmap throw.
     */
    public static Bitmap captureView(Activity activity, View view) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        // The card was never attached, so without this layout call getWidth and getHeight below
        // would return zero.
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
