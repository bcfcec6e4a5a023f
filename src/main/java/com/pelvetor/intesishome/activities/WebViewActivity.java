package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one web page (help, terms, password reset, Wi-Fi help) in a WebView. The page address and
 * the title come in the PARCELABLE_ENDPOINT and PARCELABLE_TITLE extras. It is opened before login
 * too, so it is a plain AppCompatActivity and not a BaseActivity, which would send the user back to
 * the splash screen when there is no session.
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String PARCELABLE_ENDPOINT = "endpoint";
    public static final String PARCELABLE_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // Links open inside this screen rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(PARCELABLE_TITLE));

        webView.loadUrl(getIntent().getStringExtra(PARCELABLE_ENDPOINT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
