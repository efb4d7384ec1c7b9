/*
 * Shows the page given by the targetUrl extra in a WebView, with the webTitle extra in the header.
 * A loading view stays up until a page finishes, and the chrome client feeds a progress bar. Links
 * with http or https load in the same view, while other schemes and downloads go to outside apps
 * through ACTION_VIEW. The back key steps back through web history before leaving, and the WebView
 * follows the activity's pause, resume and destroy.
 */
package com.beltadex.magicen.adr.ui;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.yaoniu.movieen.R;

public class WebEmbedActivity extends BaseActivity {
    protected WebView webView = null;
    private ProgressBar progressBar = null;


    protected LoadingView loadingView;

    /**
     * initViews calls this with false, so the app cache is off and every load bypasses the cache.
     * The true branch also turns on DOM storage, database and file access, and serves cached
     * copies before the network.
     */
    private void configureWebSettings(boolean enableCacheControl) {
        WebSettings setting = webView.getSettings();
        if (enableCacheControl) {
            setting.setDomStorageEnabled(true);
            setting.setDatabaseEnabled(true);
            setting.setAllowFileAccess(true);
            setting.setAppCacheEnabled(true);
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            setting.setAppCacheEnabled(false);
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // Mixed content mode exists from API 21 on. This setting stops https pages from loading
        // http resources.
        if (Build.VERSION.SDK_INT >= 21) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setting.setDisplayZoomControls(false);
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(false);
        // JavaScript is on, and wide viewport with overview mode scales pages to fit the screen
        // width.
        setting.setJavaScriptEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setGeolocationEnabled(true);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setLightTouchEnabled(true);
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.wb_embed_details);
        Intent intent = getIntent();
        configureWebSettings( false);
        // A download is handed to whichever app opens its URL. If no app can, startActivity throws
        // and the exception is only printed.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        webView.setBackgroundResource(android.R.color.transparent);
        loadingView = findViewById(R.id.loading_layout);
        loadingView.showLoading();
        TextView txtWebTitle = findViewById(R.id.tv_web_title);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.hide();
                webView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(WebEmbedActivity.this, R.anim.disappear_alpha_anim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                progressBar.startAnimation(animation);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }

            }


        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress above 100 is ignored, and values up to 100 go straight to the bar.
                if (newProgress <= 100) {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        // An empty or missing targetUrl leaves the WebView blank, and a missing title keeps the
        // layout's header text.
        String targetUrl = intent.getStringExtra("targetUrl");
        String title = intent.getStringExtra("webTitle");
        if (!TextUtils.isEmpty(targetUrl)) {
            webView.loadUrl(targetUrl);

        }
        if (!TextUtils.isEmpty(title)) {
            txtWebTitle.setText(title);
        }
        progressBar = findViewById(R.id.loading_progress);

        findViewById(R.id.img_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Returns true only when the history holds an entry before the current one and the current
     * item has an original URL. In that case it steps back one page.
     */
    public boolean goBackIfPossible() {
        if (webView.copyBackForwardList() != null && webView.copyBackForwardList().getCurrentIndex() > 0
                && webView.copyBackForwardList().getCurrentItem() != null
                && webView.copyBackForwardList().getCurrentItem().getOriginalUrl() != null) {
            webView.goBack(); // copyBackForwardList()就是history
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and detached from its parent before the activity's own teardown
        // runs.
        webView.destroy();
        ((ViewGroup) webView.getParent()).removeView(webView);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 按返回键时的操作
            if (webView != null) {
                // A handled back step consumes the key; otherwise the normal back handling closes
                // the activity.
                boolean canGoBack = goBackIfPossible();
                if (canGoBack) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pausing and resuming the WebView alongside the activity keeps its processing in step
        // with the screen's visibility.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_embed;
    }

}
