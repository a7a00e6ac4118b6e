/*
 * Shows a web page or PDF in an embedded WebView, with the header title and the URL taken from
 * intent extras. The header is tinted in sgb mode. A progress bar is shown until the client
 * reports that the page has finished loading or has failed. Links clicked inside the page also
 * load in the same view.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewActivity extends Activity {
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        // Determine if we work in cgi or sgb mode
        Intent i = getIntent();
        // The intent must carry is_cgi; a missing extra makes equals throw.
        String isCgi = i.getStringExtra("is_cgi");
        if (isCgi.equals("sgb")) {
            View headerSGB = findViewById(R.id.rl_header);
            headerSGB.setBackgroundColor(Color.parseColor("#2d3135"));
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        WebView mwebView = (WebView) findViewById(R.id.web_view);
        ImageButton headerBtn = (ImageButton) findViewById(R.id.header_right_image_button);
        headerBtn.setVisibility(View.GONE);
        // Init web view settings
        mwebView.getSettings().setJavaScriptEnabled(true);
        mwebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mwebView.getSettings().setDefaultFontSize(12);
        mwebView.getSettings().setLoadsImagesAutomatically(true);
        mwebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mwebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mwebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        mwebView.getSettings().setAppCachePath(appCachePath);
        mwebView.getSettings().setAllowFileAccess(true);
        mwebView.getSettings().setAppCacheEnabled(true);
        mwebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mwebView.requestFocus(View.FOCUS_DOWN);
        // Get url and title from Intent
        String url = "";
        String title = getString(R.string.mes_vendeurs);
        if (getIntent().getExtras() != null) {
            url = getIntent().getStringExtra("url");
            // Load web page and give title to header
            title = getIntent().getStringExtra("title_web_view");
        }

        TextView headerTV = (TextView) findViewById(R.id.tv_header);
        headerTV.setText(title);

        // PDF links are opened through the Google Docs viewer with the target URL encoded. For
        // example, a link ending in ".pdf" becomes the viewer address followed by the escaped
        // link.
        if (url.endsWith(".pdf")) {
            mwebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        } else {
            mwebView.loadUrl(url);
        }
        // The client is set after loadUrl on the same UI thread, before the page can report
        // finishing, so its callbacks still hide the progress bar.
        mwebView.setWebViewClient(new MyWebViewClient());

        mwebView.getSettings().setBuiltInZoomControls(false);
        mwebView.getSettings().setSupportZoom(true);
    }

    /**
     * Keeps navigation inside the WebView and hides the progress bar once loading ends.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every clicked link in this view and returns true, so no external browser is
            // opened.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error also hides the progress bar, so it never spins forever.
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
