/*
 * Shows one server document or photo inside a WebView. onCreate reads whichever Serializable extra
 * startActivity put in, takes the name, file path, uid and self link from it, builds the viewer
 * URL with getBravaUrlRespectToFileSystemVersion and hands that URL to setUpWebView. Server
 * address, auth type, token, active role and language are read from static AppConstants fields, so
 * these must be set before the activity starts. The toolbar reload button reloads the page, and
 * the close button goes through onBackPressed.
 */
package com.mivivan.smartbuild.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.PhotoEntity;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.LinksAdapter;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Locale;

public class DocumentViewerActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvToolbarTitle, action_refresh;
    private Toolbar toolbar;
    private String title;
    private AppBarLayout appBarLayout;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Filled from the launching extra and fed into the viewer URL; access_token is set only for
     * okta auth with a token present, otherwise it stays null.
     */
    private String uri, filePath, fileObjectName, fileObjectUid, docPath, access_token;
    private RecyclerView recyclerView;
    private LinksAdapter linksAdapter;
    private ArrayList<HyperLink> links;
    private WorkStep workStep;
    private Document document;
    private PhotoEntity photoEntity;
    /**
     * Static, so one flag is shared by all instances; when it is true, onBackPressed returns
     * assignedUser as an OK result.
     */
    public static boolean isNameChanged = false;
    TextView assigneeName;
    UserInfo assignedUser;
    ImageButton buttonClearAssignee;

    /**
     * A null argument is simply left out of the bundle, but onCreate needs at least one of the
     * two, because the title and URL are built from the fields it fills from them.
     */
    public static void startActivity(final AppCompatActivity activity, Document document, PhotoEntity image) {
        final Intent intentdocument = new Intent(activity, DocumentViewerActivity.class);
        Bundle bundle = new Bundle();
        if (document != null)
            bundle.putSerializable("document", document);
        if (image != null)
            bundle.putSerializable("image", image);
        intentdocument.putExtras(bundle);
        activity.startActivity(intentdocument);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);
        webView = findViewById(R.id.webView_doc);
        // "document" is checked first, so when both extras are present the image is ignored.
        if (getIntent().hasExtra("document")) {
            document = (Document) getIntent().getSerializableExtra("document");
            filePath = document.getFileInfoPath();
            // The display name falls back to the file info name when the document has no name of
            // its own.
            if (document.getName() != null) {
                fileObjectName = document.getName();
            } else {
                fileObjectName = document.getFileInfoName();
            }
            // The token is kept only for okta auth, with the "Bearer " prefix stripped so the bare
            // value can go into the URL's token parameter; for example "Bearer abc" becomes "abc".
            if (AppConstants.accessToken != null && "okta".equalsIgnoreCase(AppConstants.authType)) {
                access_token = AppConstants.accessToken;
                access_token = access_token.replace("Bearer ", "");
            }
            fileObjectUid = document.getFileInfoUid();
            // The self link is held as JSON text with its quotes; quotes are removed and then the
            // first character is dropped, so "\"/x/5\"" becomes "/x/5" and then "x/5".
            docPath = document.getSelf().replaceAll("\"", "").substring(1);
        } else if (getIntent().hasExtra("image")) {
            photoEntity = (PhotoEntity) getIntent().getSerializableExtra("image");
            filePath = photoEntity.getPath();
            fileObjectName = photoEntity.getName();
            if (AppConstants.accessToken != null && "okta".equalsIgnoreCase(AppConstants.authType)) {
                access_token = AppConstants.accessToken.replace("Bearer ", "");
            }
            fileObjectUid = photoEntity.getUid();
            // Same quote stripping and first-character cut as in the document branch.
            docPath = photoEntity.getSelf().replaceAll("\"", "").substring(1);
        }


        appBarLayout = findViewById(R.id.appbar_assignee);

        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);

        // Applies the saved language to the app resources; this is skipped when no language has
        // been set.
        if (AppConstants.language != null)
            changeIntoLanguageLocale(UtilityFunctions.getLocal(AppConstants.language));

        tvToolbarTitle = findViewById(R.id.toolbar_title);
        action_refresh = findViewById(R.id.action_refresh);
        action_refresh.setOnClickListener(this);

        // The name may still carry JSON quotes, which are removed only for display here.
        tvToolbarTitle.setText(fileObjectName.replaceAll("\"", ""));

        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        uri = getBravaUrlRespectToFileSystemVersion(docPath, filePath, fileObjectName, fileObjectUid);
        // Must be assigned before setUpWebView runs, because the page callbacks installed there
        // show and hide it.
        progressBar = findViewById(R.id.progressBar);
        setUpWebView(webView, uri);

    }

    /**
     * Takes a language code, sets it as the JVM default locale and writes it into the base
     * context's resource configuration. On API 17 and later this uses setLocale, and on older
     * versions it uses the deprecated locale field. updateConfiguration then applies it with the
     * current display metrics.
     */
    public void changeIntoLanguageLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getBaseContext().getResources();
        Configuration conf = res.getConfiguration();
        Locale.setDefault(myLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }
        res.updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // The clear-assignee button only shows a hint toast, refresh reloads the current page, and
        // close behaves like the back key; close is the last case, so its missing break has no
        // effect.
        switch (v.getId()) {
            case R.id.btn_clear_assignee:
                Toast.makeText(DocumentViewerActivity.this, "Please click following assignee names to Reassign", Toast.LENGTH_SHORT).show();
                break;

            case R.id.action_refresh:
                webView.reload();
                break;

            case R.id.btn_toolbar_close:
                onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the static flag is set is the assigned user attached as an OK result before
        // the activity finishes.
        if (isNameChanged) {
            Intent intent = new Intent();
            intent.putExtra("result", assignedUser);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * There are three URL forms. With a matching token, the non-hash route is used with &token=.
     * Servers whose lowercased URL contains any listed substring use the non-hash route without a
     * token. All others use the "mobile/#/" route. The file name and path are URL-encoded, without
     * their JSON quotes; the other values are concatenated as they are.
     */
    private String getBravaUrlRespectToFileSystemVersion(String documentSelfPath, String filePath, String fileObjectName, String fileObjectUid) {
        String url = "";
        // Quotes are removed before encoding, so "\"a b.pdf\"" becomes "a%20b.pdf". String.valueOf
        // turns a null path into the text "null" instead of throwing.
        fileObjectName = Uri.encode(fileObjectName.replaceAll("\"", ""));
        filePath = Uri.encode(String.valueOf(filePath).replaceAll("\"", ""));
        // This is the same okta check as in onCreate, so the token form is chosen exactly when
        // access_token was filled there.
        if (AppConstants.accessToken != null && "okta".equalsIgnoreCase(AppConstants.authType)) {
            url = AppConstants.server + "mobile/documentview?activeRole=" + AppConstants.activeRoleId + "&loggedInUser="
                    + UserPreference.getInstance(DocumentViewerActivity.this).getUserId() + "&fileObjName=" + fileObjectName + ""
                    + "&fileObjUid=" + fileObjectUid + "&fileObjPath=" + filePath + "&token=" + access_token;

        } else if (AppConstants.server.toLowerCase().contains("test") || AppConstants.server.toLowerCase().contains("demo1") || AppConstants.server.toLowerCase().contains("10.160.64.6") || AppConstants.server.toLowerCase().contains("sktest1")
                || AppConstants.server.toLowerCase().contains("china") || AppConstants.server.toLowerCase().contains("apac") || AppConstants.server.toLowerCase().contains("emia")) {
            url = AppConstants.server + "mobile/documentview?activeRole=" + AppConstants.activeRoleId + "&loggedInUser="
                    + UserPreference.getInstance(DocumentViewerActivity.this).getUserId() + "&fileObjName=" + fileObjectName + ""
                    + "&fileObjUid=" + fileObjectUid + "&fileObjPath=" + filePath;
        } else {
            url = AppConstants.server + "mobile/#/documentview?activeRole=" + AppConstants.activeRoleId + "&loggedInUser="
                    + UserPreference.getInstance(DocumentViewerActivity.this).getUserId() + "&fileObjName=" + fileObjectName + ""
                    + "&fileObjUid=" + fileObjectUid + "&fileObjPath=" + filePath;
        }
        // A final pass removes any quotes left in the values that were concatenated without
        // encoding, such as the uid or role id.
        url = url.replaceAll("\"", "");
        return url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    void setUpWebView(final WebView webView, String url) {

        // Forces software rendering for this view only.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setClickable(false);
        if (!webView.isHapticFeedbackEnabled()) {
            webView.setHapticFeedbackEnabled(true);
        }
        // Remote debugging of web contents is turned on only in debuggable builds; the setting is
        // static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        final WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportZoom(false);
        webSetting.setBlockNetworkImage(false);
        webSetting.setLoadsImagesAutomatically(true);
        // Loads bypass the HTTP cache, so each load and each reload fetches from the network.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(true);

        webView.loadUrl(url);
        // shouldOverrideUrlLoading and onPageFinished only defer to the defaults; the only added
        // behaviour is showing the progress bar when a page starts.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown on every page start, including reloads, and is hidden only by
                // the chrome client when progress reaches 100.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only completion hides the bar; intermediate progress values are ignored.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }


}
