/*
 * Shows an about page in a WebView, with the action bar's up button going back and each resume
 * logging a screen-view analytics event. The page address is built once in onCreate from the
 * endpoint, the stored user and the current locale.
 */
package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.utils.Preferences;

public class AboutActivity extends BaseActivity {

    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "about";

    public static final String url = AppConstants.aboutEndpoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getString(R.string.about);
        // Upper-cases only the first character, so "about" becomes "About"; the string must be
        // non-empty or substring throws.
        title = title.substring(0, 1).toUpperCase() + title.substring(1);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(R.string.app_name);

        WebView webView = findViewById(R.id.webview);
        // With no stored user the path uses "demo"; for locale en_US the result is url +
        // "/u/demo/i/en_US".
        String urlParsed = url + "/u/" + Preferences.getString(getApplicationContext(), "user", "demo");
        urlParsed += "/i/" + getResources().getConfiguration().locale;
        webView.loadUrl(urlParsed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Every item is reported as handled, whether or not it is the home button.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.analyticsPrefix.toUpperCase() + "_" + this.analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
