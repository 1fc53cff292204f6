/*
 * Shows a page in a WebView, given "uri" and "title" intent extras. onCreate applies the app
 * language from AppConstants.language, then setUpWebView configures the settings, sets
 * AppConstants.cookies for the uri, and either loads the uri as a URL or reads an HTML asset of
 * that name and loads it as data. Link clicks are intercepted: a link with the same scheme, host
 * and port as the starting uri is loaded with an Authorization header holding
 * AppConstants.accessToken, and any other link is loaded plainly, both inside this view. A
 * progress bar shows at each page start and hides when progress reaches 100.
 */
package com.mivivan.smartbuild.activities;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private String uri, title;
    private TextView tvToolbarTitle;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_view);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = findViewById(R.id.progressBar);
        uri = getIntent().getStringExtra("uri");
        title = getIntent().getStringExtra("title");
        Toolbar mToolbar = findViewById(R.id.main_toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(title);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        setSupportActionBar(mToolbar);

        // Applied before setUpWebView so the page loads with the chosen locale.
        if(AppConstants.language!=null)
        changeIntoLanguageLocale(UtilityFunctions.getLocal(AppConstants.language));

        setUpWebView(webView,uri);
    }

    /**
     * Sets the process default locale and rewrites the base context resource configuration;
     * setLocale exists from API 17, so older devices assign the locale field instead.
     */
    public void changeIntoLanguageLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale.setDefault(myLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(myLocale);
        } else {
            config.locale = myLocale;
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks; a null stream gives "", and the caller
     * closes the stream.
     */
    public String StreamToString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(
                new InputStreamReader(in, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        return writer.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the back navigation so the left-to-right exit animation replaces the default
        // one.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }


    void setUpWebView(WebView webView,String uri){

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setClickable(false);
        if (!webView.isHapticFeedbackEnabled()) webView.setHapticFeedbackEnabled(true);
       WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBlockNetworkImage( false );
        webSettings.setLoadsImagesAutomatically( true );
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled( true );
        webSettings.setAllowContentAccess( true );
        webSettings.setDatabaseEnabled( true );
        webSettings.setAppCacheEnabled( true );
        webSettings.setAllowFileAccess( true );

       // Set before any load so the first request to the uri carries the cookie.
       CookieManager.getInstance().setCookie(uri, AppConstants.cookies);


        // Remote pages load directly; other entries are HTML files bundled in assets
        if (getResources().getString(R.string.privacy_policy).equals(title) || uri.contains("http")) {
            webView.loadUrl(uri);
        } else if (getResources().getString(R.string.standard_license_agreement).equals(title)) {
            webView.loadUrl(uri);
        } else {
            // The uri is used as an asset path; on an IOException only the stack trace is logged
            // and the view stays empty.
            AssetManager assetManager = getBaseContext().getAssets();
            try {
                InputStream is = assetManager.open(uri, AssetManager.ACCESS_BUFFER);
                String data = StreamToString(is);
                is.close();
                webView.loadDataWithBaseURL(null, data, "text/html",
                        "utf-8", null);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSameOrigin(url, uri)) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Authorization",AppConstants.accessToken);
                    view.loadUrl(url,extraHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Hidden only at 100 percent; onPageStarted shows it again for the next page.
                if (progress == 100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    private static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public enum VIEW_TYPE {
        OPEN_SOURCE_LICENCE,
        STANDARD_LIECNESE_AGREEMENT,
        ANTI_PIRACY,
        TECH_SUPPORT,
        PRIVACY_POLICY
    }
}
