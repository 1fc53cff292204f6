/*
 * Hosts the main signed-in screen: a navigation drawer with account and project details plus help,
 * about, settings and logout entries, and three tabs that each swap a work package, issue or
 * document list fragment into one shared container. onCreate applies the stored language to the
 * app resources, binds the views, builds the Okta clients when the auth type is "okta", loads the
 * work package list and wires every click handler. Fragments call the public toolbar methods to
 * show either the main toolbar or the work package toolbar with a title. Logout either revokes the
 * Okta refresh token and finishes through a registered sign-out callback, or clears cookies and
 * preferences directly; both paths keep the stored server address and move to
 * LaunchServerActivity.
 */
package com.mivivan.smartbuild.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.DocumentFilterFragment;
import com.mivivan.smartbuild.fragments.FolderDocumentsListFragment;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.fragments.WorkPackageListFragment;
import com.mivivan.smartbuild.octautil.OktaProgressDialog;
import com.mivivan.smartbuild.util.ServiceLocator;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.util.AuthorizationException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

/**
 * Also registered as the navigation item listener, whose handler only closes the drawer.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for SettingsActivity; onActivityResult recreates the activity only for this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_LANGUAGE_SETTING = 5000;
    private TextView docTabName, issueTabneme, wpTabName, btnHelp, btnAbout, btnSettings,btnLogout;
    DrawerLayout drawer;
    private Toolbar toolbar;
    private Toolbar wpToolBar;
    private TextView tvToolbarTitle;
    private TextView wpToolBarTitle;
    private CircleImageView optionalProfilePic;
    private CircleImageView profilePic;
    AppBarLayout appBarLayout;
    private NavigationView navigationView;
    private TextView accountName, selectedProject,versionLabeDrawer,lblProject;
    private RelativeLayout projectSelectionBlock;
    LinearLayout layoutWp, layoutIssues, layoutDocuments;
    private boolean drawerOpenStatus;
    private Bitmap profileBitmap;

    /**
     * Set in onCreate only when AppConstants.authType equals "okta" ignoring case, otherwise left
     * null, so the Okta logout path must only run under that same auth type.
     */
    private WebAuthClient mWebAuthClient;
    private SessionClient mSessionClient;
    /**
     * Shown when Okta logout starts and hidden by the registered callback on sign-out, cancel or
     * error.
     */
    private OktaProgressDialog oktaProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The language comes from the identifier of AppConstants.language, falling back to "en"
        // when either the language or its identifier is null. This runs after setContentView, so
        // the inflated layout may still carry text from the previous locale, which is why the
        // static labels are set again further down.
        if (AppConstants.language != null) {
            if (AppConstants.language.getIdentifier() != null) {
                setUpLocalization(this,AppConstants.language.getIdentifier());
            } else {
                setUpLocalization(this, "en");//default is English
            }
        } else {
            setUpLocalization(this, "en");//default is English
        }

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.main_toolbar);
        wpToolBar = findViewById(R.id.wp_toolbar);
        setSupportActionBar(toolbar);
        // The second call replaces the first, leaving wpToolBar as the support action bar, which
        // matches the work package tab loaded by default.
        setSupportActionBar(wpToolBar);
        tvToolbarTitle = findViewById(R.id.main_toolbar_title);
        wpToolBarTitle = findViewById(R.id.wp_toolbar_title);
        optionalProfilePic = findViewById(R.id.profile_image);
        profilePic = findViewById(R.id.profile_image_optional_toolbar);

        docTabName = findViewById(R.id.doc_tab_name);
        issueTabneme = findViewById(R.id.issue_tab_name);
        wpTabName = findViewById(R.id.wp_tab_name);

        drawerOpenStatus = true;
        drawer = findViewById(R.id.drawer_layout);

        layoutWp = findViewById(R.id.layout_wp);
        layoutIssues = findViewById(R.id.layout_issue);
        layoutDocuments = findViewById(R.id.layout_documents);


        navigationView = findViewById(R.id.nav_view);
        versionLabeDrawer = navigationView.findViewById(R.id.version_label_drawer);
        accountName = navigationView.findViewById(R.id.material_drawer_account_header_name);
        selectedProject = navigationView.findViewById(R.id.selected_project);
        projectSelectionBlock = navigationView.findViewById(R.id.project_selection_block);
        btnHelp = navigationView.findViewById(R.id.btn_help);
        btnAbout = navigationView.findViewById(R.id.btn_about);
        btnSettings = navigationView.findViewById(R.id.btn_settings);
        btnLogout = navigationView.findViewById(R.id.btn_logout);
        lblProject = navigationView.findViewById(R.id.lbl_project);

        //set localized values to all static values
        docTabName.setText(getResources().getString(R.string.title_documents));
        issueTabneme.setText(getResources().getString(R.string.title_issues));
        wpTabName.setText(getResources().getString(R.string.title_task));
        btnHelp.setText(getResources().getString(R.string.help));
        btnAbout.setText(getResources().getString(R.string.about));
        btnSettings.setText(getResources().getString(R.string.action_settings));
        btnLogout.setText(getResources().getString(R.string.logout));


        // The null check comes first because equalsIgnoreCase is called on authType itself.
        if(AppConstants.authType != null && AppConstants.authType.equalsIgnoreCase("okta")) {
            mWebAuthClient = ServiceLocator.provideWebAuthClient(HomeActivity.this);
            mSessionClient = (SessionClient) mWebAuthClient.getSessionClient();
            oktaProgressDialog = ServiceLocator.provideOktaProgressDialog(HomeActivity.this);
        }

        selectedProject.setText(AppConstants.ProjectName);
        // The drawer header shows the global project name and a display name derived from the
        // stored user info.
        accountName.setText(UtilityFunctions.getDisplayName(UserPreference.getInstance(HomeActivity.this).getUserInfo()));
        versionLabeDrawer.setText("v4.0.12.0008");
        // Must run after profilePic and optionalProfilePic are bound, since it sets images on
        // both.
        initializeDrawer();
        // Initial content matches a work package tab click: the same fragment argument and the
        // same highlight, where the selected tab gets the first color and the other two get the
        // second.
        WorkPackageListFragment fragment = WorkPackageListFragment.newInstance(-1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment).commit();
        layoutWp.setBackgroundColor(Color.parseColor("#026BE3"));
        layoutIssues.setBackgroundColor(Color.parseColor("#282828"));
        layoutDocuments.setBackgroundColor(Color.parseColor("#282828"));

        projectSelectionBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, ProjectsActivity.class));
            }
        });
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same fallback rule as onCreate, e.g. a language with a null identifier yields
                // "en" and therefore the default help locale.
                String langCode = "en";
                if (AppConstants.language != null) {
                    langCode = (AppConstants.language.getIdentifier() != null) ? AppConstants.language.getIdentifier() : "en";
                }
                Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                intent.putExtra("uri", getHelpLink(langCode));
                intent.putExtra("title", getResources().getString(R.string.help));
                startActivity(intent);
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, AboutActivity.class));
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so that a confirmed settings change can recreate this
                // screen with the new language.
                HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, SettingsActivity.class), REQUEST_LANGUAGE_SETTING);
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before the confirmation dialog appears; logOut itself only
                // shows the dialog.
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                }
                logOut();
            }
        });

        // Each tab handler replaces whatever fragment is in fragment_container without adding a
        // back stack entry, so Back does not return to the previous tab. It then recolors all
        // three tabs so only the clicked one has the highlight color and registers the matching
        // toolbar as the action bar.
        layoutWp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WorkPackageListFragment fragment = WorkPackageListFragment.newInstance(-1);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment).commit();
                layoutWp.setBackgroundColor(Color.parseColor("#026BE3"));
                layoutIssues.setBackgroundColor(Color.parseColor("#282828"));
                layoutDocuments.setBackgroundColor(Color.parseColor("#282828"));
                setSupportActionBar(wpToolBar);
            }
        });
        layoutIssues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The issues tab is the only one that switches the action bar to the main toolbar;
                // the other two use wpToolBar.
                IssuesListFragment fragment = new IssuesListFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment).commit();
                layoutWp.setBackgroundColor(Color.parseColor("#282828"));
                layoutIssues.setBackgroundColor(Color.parseColor("#026BE3"));
                layoutDocuments.setBackgroundColor(Color.parseColor("#282828"));
                setSupportActionBar(toolbar);
            }
        });
        layoutDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FolderDocumentsListFragment fragment = FolderDocumentsListFragment.newInstance(1);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment).commit();
                layoutWp.setBackgroundColor(Color.parseColor("#282828"));
                layoutIssues.setBackgroundColor(Color.parseColor("#282828"));
                layoutDocuments.setBackgroundColor(Color.parseColor("#026BE3"));
                setSupportActionBar(wpToolBar);
            }
        });

        // Both profile images toggle the left drawer the same way: close it if open, otherwise
        // open it.
        optionalProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
    }

    /**
     * Loads the profile bitmap from Base64 data. When the decoded data has any bytes they are
     * decoded into a bitmap; otherwise, on any exception, or when decoding yields null, the
     * bundled default icon is used instead. The small toolbar image gets a 100x100 copy scaled
     * without filtering, while the drawer header image gets the full bitmap.
     */
    private void initializeDrawer() {
        try {
            byte[] data = Base64.decode("", Base64.NO_WRAP);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;

            if (data.length > 0)
                profileBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            else
                profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
        } catch (Exception e) {
            profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
        }

        // BitmapFactory.decodeByteArray returns null for bytes that are not a decodable image, so
        // this also covers data that decoded without throwing.
        if (profileBitmap == null) {
            profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
        }
        profilePic.setImageBitmap(Bitmap.createScaledBitmap(profileBitmap, 100, 100, false));
        optionalProfilePic.setImageBitmap(profileBitmap);
    }

    /**
     * Builds the help address by appending an ft:locale parameter to a fixed base address. Codes
     * compare ignoring case: "ZH" appends "&ft:locale=zh-CN" and "de" appends "&ft:locale=de-DE",
     * while null, empty, "es" or any unlisted code keeps "&ft:locale=en-US".
     */
    public String getHelpLink(String languageCode) {

        String languageSpecific = "&ft:locale=en-US";
        if (languageCode != null && !languageCode.equalsIgnoreCase("")) {

            if (languageCode.equalsIgnoreCase("zh")) {
                languageSpecific = "&ft:locale=" + "zh-CN";
            } else if (languageCode.equalsIgnoreCase("sv")) {
                languageSpecific = "&ft:locale=" + "sv-SE";
            } else if (languageCode.equalsIgnoreCase("ja")) {
                languageSpecific = "&ft:locale=" + "ja-JP";
            } else if (languageCode.equalsIgnoreCase("de")) {
                languageSpecific = "&ft:locale=" + "de-DE";
            } else if (languageCode.equalsIgnoreCase("es")) {
                // Spanish keeps the default locale
            }

        }
        return "https://docs.vendor.example/access/sources/AITM/topic?ft:baseId=1044772" + languageSpecific;

    }

    /**
     * Replaces the locale on the context's Resources configuration, so later getString calls on
     * those Resources return text for that language; a null lang leaves the configuration
     * untouched. Being public static, it accepts any Context.
     */
    public static void setUpLocalization(Context context, String lang) {

        if (lang != null) {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(lang);
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Shows the main toolbar with the given title, hides wpToolBar and returns the title view so
     * the caller can change it further. With enableShadow false, both the app bar and the toolbar
     * get elevation 0; with true, only the app bar is set to 16 and the toolbar keeps its current
     * elevation. The elevation step runs only on Lollipop or later, where setElevation exists.
     */
    public TextView setToolbarIssueWithTitle(String title, Drawable drawable, boolean enableShadow) {
        toolbar.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(title);
        wpToolBar.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!enableShadow) {
                appBarLayout.setElevation(0);
                toolbar.setElevation(0);
            } else
                appBarLayout.setElevation(16f);
        }
        return tvToolbarTitle;
    }

    /**
     * Mirrors setToolbarIssueWithTitle for the work package toolbar: the main toolbar is hidden,
     * wpToolBar is shown and its title view is returned, with the same shadow rules applied to
     * wpToolBar.
     */
    public TextView setToolbarWithOptionTitle(String title, Drawable drawable, boolean enableShadow) {
        toolbar.setVisibility(View.GONE);
        wpToolBar.setVisibility(View.VISIBLE);
        wpToolBarTitle.setText(title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!enableShadow) {
                appBarLayout.setElevation(0);
                wpToolBar.setElevation(0);
            } else
                appBarLayout.setElevation(16f);
        }

        return wpToolBarTitle;
    }


    /**
     * Works like setToolbarIssueWithTitle but returns nothing, and when drawable is non-null it
     * becomes the main toolbar's navigation icon; a null drawable keeps the current icon.
     */
    public void setToolbarDisplay(String title, Drawable drawable, boolean enableShadow) {
        toolbar.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(title);
        wpToolBar.setVisibility(View.GONE);

        if (drawable != null) {
            toolbar.setNavigationIcon(drawable);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!enableShadow) {
                appBarLayout.setElevation(0);
                toolbar.setElevation(0);
            } else
                appBarLayout.setElevation(16f);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LANGUAGE_SETTING && resultCode == RESULT_OK) {
            // recreate reruns onCreate, which reapplies the language from AppConstants and resets
            // every static label; any other request or result code leaves the screen as it is.
            recreate();
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Looks the drawer up again instead of using the field and closes it from the start side;
        // returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Asks for confirmation, and only the positive button clears anything. The Okta path needs
     * both a non-null access token and the "okta" auth type; any other combination, including an
     * Okta user without a token, goes through the local clearing path. The negative button, or
     * cancelling the dialog, just dismisses it.
     */
    private void logOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setMessage(R.string.alert_logout)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        if (AppConstants.accessToken != null && "okta".equalsIgnoreCase(AppConstants.authType)) {
                            clearOktaData();
                        } else {
                            clearPersonalizedData();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();


    }
    private void clearOktaData(){
        oktalogOut();
    }

    private void oktalogOut(){
        // The callback must be registered before signOutOfOkta runs so that the SIGNED_OUT result
        // reaches it and finishes the logout.
        setupCallback(mWebAuthClient);
        oktaProgressDialog.show();
        try {
            // Reads the stored tokens and revokes the refresh token. Sign-out is started after a
            // successful revocation, after a revocation error, and when reading the tokens throws
            // AuthorizationException.
            Tokens tokens = getWebAuthClient().getSessionClient().getTokens();
            ((SessionClient) getWebAuthClient().getSessionClient()).revokeToken(tokens.getRefreshToken(), new RequestCallback<Boolean, AuthorizationException>() {
                @Override
                public void onSuccess(@NonNull Boolean tokenRevoked) {
                    getWebAuthClient().signOutOfOkta(HomeActivity.this);
                }

                @Override
                public void onError(String error, AuthorizationException exception) {
                    getWebAuthClient().signOutOfOkta(HomeActivity.this);
                }
            });
        } catch (AuthorizationException e) {
            getWebAuthClient().signOutOfOkta(HomeActivity.this);
        }
    }

    private void clearPersonalizedData(){
        // The server address is read before clearPreference and written back afterwards, so it
        // survives logout while every other preference is cleared.
        AppConstants.cookies = "";
        String serverAddress = UserPreference.getInstance(HomeActivity.this).getServerAddress();
        UserPreference.getInstance(HomeActivity.this).clearPreference();
        UserPreference.getInstance(HomeActivity.this).setServerAddress(serverAddress);
        CookieManager cookieManager = CookieManager.getInstance();
        // Static filter flag, reset here because it outlives this activity.
        DocumentFilterFragment.isFiltered = false;
        // Below Lollipop, cookies are removed synchronously after creating the CookieSyncManager;
        // on newer versions the asynchronous removeAllCookies is used and its result is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(HomeActivity.this);
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        }

        // The activity finishes and LaunchServerActivity opens with callFrom set to "login".
        finish();
        Intent intent = new Intent(HomeActivity.this, LaunchServerActivity.class);
        intent.putExtra("callFrom", "login");
        startActivity(intent);
    }

    private WebAuthClient getWebAuthClient() {
        return mWebAuthClient;
    }

    private SessionClient getSessionClient() {
        return mSessionClient;
    }

    /**
     * Registers a result callback bound to this activity for the Okta web flow. A SIGNED_OUT
     * status clears the session client's tokens, clears all preferences except the server address,
     * clears the auth objects held by ServiceLocator, resets the static search queries, then opens
     * LaunchServerActivity and finishes. AUTHORIZED does nothing here, and cancel or error only
     * hide the progress dialog, leaving the user on this screen.
     */
    void setupCallback(WebAuthClient webAuthClient) {
        ResultCallback<AuthorizationStatus, AuthorizationException> resultCallback =
                new ResultCallback<AuthorizationStatus, AuthorizationException>() {
                    @Override
                    public void onSuccess(@NonNull AuthorizationStatus status) {
                        if (status == AuthorizationStatus.AUTHORIZED) {
                        } else if (status == AuthorizationStatus.SIGNED_OUT) {
                            ((SessionClient) getWebAuthClient().getSessionClient()).clear();
                            String serverAddress = UserPreference.getInstance(HomeActivity.this).getServerAddress();
                            UserPreference.getInstance(HomeActivity.this).clearPreference();
                            UserPreference.getInstance(HomeActivity.this).setServerAddress(serverAddress);
                            oktaProgressDialog.hide();

                            ServiceLocator.clearAuth();
                            // These search queries are static fields that outlive this activity,
                            // so they are reset to keep this session's values from carrying over
                            // to the next sign-in.
                            WorkPackageListFragment.searchQuery = "";
                            IssuesListFragment.searchQuery = "";


                            Intent intent = new Intent(HomeActivity.this, LaunchServerActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // sign in flow has been canceled
                        oktaProgressDialog.hide();
                    }

                    @Override
                    public void onError(String msg, AuthorizationException error) {
                        oktaProgressDialog.hide();
                    }
                };
        webAuthClient.registerCallback(resultCallback, this);
    }
}
