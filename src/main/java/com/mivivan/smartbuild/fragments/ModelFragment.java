/*
 * Shows a server-rendered 3D model page in a WebView. newInstance stores an optional path in the
 * arguments; onCreateView appends it to the base mobile overview URL, or uses the base URL alone,
 * and setUpWebView adds an access token when Okta authentication is active, sets the session
 * cookie and loads the page. Pager visibility changes and later resumes unlock screen orientation,
 * and an options menu item reloads the page.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.core.AppConstants;

public class ModelFragment extends Fragment {

    private static final String ARG_MODEL_URL = "model_url";

    private WebView webView;
    private AppCompatActivity callingActivity;
    /**
     * Base URL; a path from the arguments is appended directly, with no separator added.
     */
    private String modelUrl = AppConstants.server +"mobile/overview";
    ProgressBar progressBar;

    boolean isVisible = false;

    public static ModelFragment newInstance(String modelPath) {

        ModelFragment fragment = new ModelFragment();
        Bundle bundle = new Bundle();
        // With a null path no arguments are set, so onCreateView falls back to the base URL.
        if(modelPath != null){
            bundle.putString(ARG_MODEL_URL,modelPath);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String workPackagePath = null;

        if(getArguments() != null) {
            // Quotes are removed from the combined URL, e.g. a path "?id=5" gives server +
            // "mobile/overview?id=5".
            workPackagePath = (modelUrl + getArguments().getString(ARG_MODEL_URL)).replaceAll("\"","");
        }

        if(workPackagePath == null || workPackagePath.isEmpty() ){
            workPackagePath = modelUrl;
            // The toolbar title and options menu are set up only on the default-URL path, and only
            // if that URL lacks "workpackage"; with a path argument, neither is set.
            if(!workPackagePath.contains("workpackage")){
                setUpToolBar();
                setHasOptionsMenu(true);
            }
        }

        View view = inflater.inflate(R.layout.fragment_model, container, false);
        webView = view.findViewById(R.id.webView_3dModel);
        progressBar = view.findViewById(R.id.progressBar);
        setUpWebView(webView, workPackagePath);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callingActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible comes from setUserVisibleHint; resuming while visible applies the unlocked
        // orientation again, undoing a portrait lock such as LinksFragment's.
        if(isVisible){
            if(getActivity() != null){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser) {
            isVisible = true;
            if(getActivity() != null){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
        else {
            isVisible = false;
        }
    }

    private void setUpToolBar(){
        if(getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarDisplay(getActivity().getResources().getString(R.string.title_model),null,true);
        }
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_model,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.action_reset){
            webView.reload();
        }
        // Always returns false, so the event is not consumed here, even after a reload.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void setUpWebView(WebView webView, String modelUrl) {
        String mUrl = "";

        // for Token based url.
        if (AppConstants.accessToken != null && "okta".equalsIgnoreCase(AppConstants.authType)) {
            // The "Bearer " prefix is dropped and the token is added as a query parameter: a URL
            // that already has "?id=5" gets "&token=", any other URL gets "?token=".
            String token = AppConstants.accessToken.replace("Bearer ", "");
            mUrl = modelUrl.replace("/project/", "") + (modelUrl.contains("?") ? "&token=" : "?token=") + token;
        } else {
            mUrl = modelUrl.replace("/project/", "");
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        // With no cache, the model page is fetched from the network on each load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The cookie is set before loadUrl so the first request carries AppConstants.cookies.
        CookieManager.getInstance().setCookie(mUrl, AppConstants.cookies);
        webView.loadUrl(mUrl);

        // The clients are attached after loadUrl; the progress bar appears at each page start and
        // the chrome client hides it once progress reaches 100.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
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
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
