/*
 * Hosts the main screen. onCreate applies the saved language, makes both profile images toggle the
 * navigation drawer, builds the drawer and its account header, and places a
 * WorkPackageListFragment in the content area. Public methods let callers switch between two
 * toolbars; each switch reattaches the drawer to the toolbar being shown. Drawer items open the
 * project, help, about and settings screens. The logout item asks for confirmation, then either
 * revokes Okta tokens and signs out through the web auth client, or wipes stored preferences and
 * WebView cookies. Both paths keep the server address and return to LaunchServerActivity.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.DocumentFilterFragment;
import com.mivivan.smartbuild.fragments.WorkPackageListFragment;
import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.octautil.OktaProgressDialog;
import com.mivivan.smartbuild.ui.PrimaryDrawerItem;
import com.mivivan.smartbuild.util.ServiceLocator;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.mikepenz.fastadapter.utils.RecyclerViewCacheUtil;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.util.AuthorizationException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity  {

    /**
     * Navigation drawer created in initializeDrawer. The image click listeners, both toolbar
     * setters and onBackPressed dereference it, so it must be built before any of them can run.
     */
    private Drawer result = null;
    private TextView tvToolbarTitle;
    private AccountHeader headerResult = null;
    /**
     * Kept from onCreate so initializeDrawer can hand it to both drawer builders. The header and
     * drawer restore their state from it after recreation; it is null on a fresh start.
     */
    private Bundle savedInstanceState;
    private Bitmap profileBitmap;
    private CircleImageView profilePic = null;
    private CircleImageView optionalProfilePic = null;
    /**
     * Request code for SettingsActivity, matched in onActivityResult to decide whether to recreate
     * the activity.
     */
    private final static int REQUEST_LANGUAGE_SETTING = 5000;
    private TextView wpToolBarTitle;
    private OktaProgressDialog oktaProgressDialog;
    /**
     * Only assigned when authType is okta; the Okta logout path in oKtalogOut and setupCallback
     * dereferences it.
     */
    private WebAuthClient mWebAuthClient;
    private SessionClient mSessionClient;

    String abc;
    AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private Toolbar wpToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be stored before initializeDrawer runs, because the builders read the field rather
        // than the parameter.
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_main);
        appBarLayout = findViewById(R.id.appbar);
        toolbar =  findViewById(R.id.main_toolbar);
        wpToolBar = findViewById(R.id.wp_toolbar);
        // Both toolbars are registered in turn, so wpToolBar ends up as the support action bar
        // after these two calls.
        setSupportActionBar(toolbar);
        setSupportActionBar(wpToolBar);

        /* Set the Title*/
        tvToolbarTitle = findViewById(R.id.main_toolbar_title);
        wpToolBarTitle = findViewById(R.id.wp_toolbar_title);
        optionalProfilePic = findViewById(R.id.profile_image);
        oktaProgressDialog = ServiceLocator.provideOktaProgressDialog(this);
        // Okta clients are created only for the okta auth type, compared case-insensitively; with
        // any other or null type both fields stay null.
        if (AppConstants.authType != null && AppConstants.authType.equalsIgnoreCase("okta")) {
            mWebAuthClient = ServiceLocator.provideWebAuthClient(this);
            mSessionClient = (SessionClient) mWebAuthClient.getSessionClient();
        }

        // Both profile images toggle the drawer. The listeners read result at click time, so it
        // only needs to exist once initializeDrawer has run below.
        optionalProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result.isDrawerOpen()) {
                    result.closeDrawer();
                } else {
                    result.openDrawer();
                }
            }
        });
        profilePic = findViewById(R.id.profile_image_optional_toolbar);
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result.isDrawerOpen()) {
                    result.closeDrawer();
                } else {
                    result.openDrawer();
                }
            }
        });

        // Falls back to English when no language or no identifier is stored, so setUpLocalization
        // always receives a non-null code here.
        if (AppConstants.language != null) {
            if (AppConstants.language.getIdentifier() != null)
                setUpLocalization(this, AppConstants.language.getIdentifier());
            else
                setUpLocalization(this, "en");
        } else {
            setUpLocalization(this, "en");
        }
        String str = AppConstants.ProjectName;
        // Must come after both profile images are looked up, because initializeDrawer sets their
        // bitmaps.
        initializeDrawer();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });

        int projectId = -1;

        WorkPackageListFragment workPackageListFragment = WorkPackageListFragment.newInstance(projectId);
        // Replaces rather than adds, so a recreation, for example after a language change, leaves
        // one list fragment in content_id instead of stacking another.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_id, workPackageListFragment).commit();
    }

    /**
     * Maps a two-letter language code to a region-qualified locale query parameter appended to a
     * fixed help address. For example, "zh" gives "&ft:locale=zh-CN", and "ja" gives "ja-JP". Any
     * other code, as well as null or empty, falls back to "en-US", so "fr" also yields
     * "&ft:locale=en-US".
     */
    public String getHelpLink(String clientLanguageCode) {
        String helpLocaleParams="&ft:locale=";
        if (clientLanguageCode != null && !clientLanguageCode.equalsIgnoreCase("")) {
            if (clientLanguageCode.equalsIgnoreCase("en")) {
                helpLocaleParams += "en-US";
            } else if (clientLanguageCode.equalsIgnoreCase("zh")) {
                helpLocaleParams += "zh-CN";
            }else if(clientLanguageCode.equalsIgnoreCase("sv")){
                helpLocaleParams += "sv-SE";
            }else if(clientLanguageCode.equalsIgnoreCase("ja")){
                helpLocaleParams += "ja-JP";
            }else {
                helpLocaleParams +="en-US";
            }
        }else {
            helpLocaleParams +="en-US";
        }
        return  "https://docs.example/access/sources/AITM/topic?ft:baseId=1044772"+ helpLocaleParams;
    }

    /**
     * Builds the account header and the drawer, with footer items for help, about, settings and
     * logout. Drawer clicks are routed by item identifier: 1 for the project list, 3 for help, 4
     * for about, 5 for settings and 10002 for logout.
     */
    private void initializeDrawer() {

        String imageInString = "";
        // Decodes the Base64 image text into a profile bitmap. The first decode only reads bounds
        // into options, and the bytes are then decoded again. Invalid Base64 throws into the
        // catch, and empty bytes select the bundled default icon.
        try {
            byte[] imageAsBytes = Base64.decode(imageInString, Base64.NO_WRAP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);

            options.inJustDecodeBounds = false;
            profileBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);

            if (imageAsBytes.length > 0) {
                profileBitmap = BitmapFactory.decodeByteArray(imageAsBytes,0,imageAsBytes.length);
            } else {
                profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
            }

        } catch (Exception e) {
            profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
        }

        // BitmapFactory returns null rather than throwing for undecodable bytes, so this catches
        // the case the try block cannot.
        if (profileBitmap == null) {
            profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
        }

        // The toolbar image gets a fixed 100 by 100 copy without filtering, while the other image
        // shows the bitmap at its own size.
        profilePic.setImageBitmap(Bitmap.createScaledBitmap(profileBitmap, 100, 100, false));
        optionalProfilePic.setImageBitmap(profileBitmap);

        //Set User
        IProfile profile = new ProfileDrawerItem().withName(UserPreference.getInstance(this).getUserInfo().getName()).withIcon(R.mipmap.ic_launcher).withTextColor(ContextCompat.getColor(this, android.R.color.white)).withIdentifier(100);

        // Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withAccountHeader(R.layout.drawer_header)
                .withTranslucentStatusBar(true)
                .withCurrentProfileHiddenInList(true)
                .withPaddingBelowHeader(false)
                .withDividerBelowHeader(true)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(
                        profile
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        if (profile instanceof IDrawerItem && profile.getIdentifier() == 100000) {
                            int count = 100 + headerResult.getProfiles().size() + 1;
                        }
                        // A profile with identifier 10002 triggers the same logout confirmation as
                        // the footer logout item.
                        if (profile.getIdentifier() == 10002) {

                            logOut();

                        }

                        // Returning false leaves the library's default profile handling in place.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        //Create the drawer
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .withStickyFooterShadow(false)
                .addDrawerItems(
                        new SectionDrawerItem().withName(getString(R.string.project)).withDivider(false),
                        new ExpandableDrawerItem().withName(AppConstants.ProjectName).withIdentifier(1).withSelectable(false).withIsExpanded(false).withTextColor(getResources().getColor(R.color.title_color)).withTypeface(Typeface.DEFAULT),
                        new DividerDrawerItem()
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // A null item is reported as handled, so nothing further happens for it.
                        if (drawerItem == null) {
                            return true;
                        }
                        // Identifier 1 is the expandable project-name item; tapping it opens the
                        // project list.
                        if (drawerItem.getIdentifier() == 1) {
                            // project list
                            Intent i = new Intent(MainActivity.this, ProjectsActivity.class);
                            startActivity(i);

                        }
                        if (drawerItem!=null && drawerItem.getIdentifier() ==3) {
                            // Uses the same English fallback as onCreate, so getHelpLink receives
                            // "en" whenever no language identifier is stored.
                            String language = "";
                            if (AppConstants.language != null && AppConstants.language.getIdentifier() != null) {
                                language = AppConstants.language.getIdentifier();
                            }else{
                                language = "en";
                            }
                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra("uri", getHelpLink(language));
                            intent.putExtra("title", getResources().getString(R.string.help));
                            startActivity(intent);
                        }
                        if (drawerItem!=null && drawerItem.getIdentifier() ==4 ) {
                            Intent intent1 = new Intent(MainActivity.this, AboutActivity.class);
                            startActivity(intent1);
                        }
                        if (drawerItem!=null && drawerItem.getIdentifier() ==5) {
                            Intent intent2 = new Intent(MainActivity.this, SettingsActivity.class);
                            // Started for a result so that a successful language change can
                            // recreate this activity in onActivityResult.
                            startActivityForResult(intent2, REQUEST_LANGUAGE_SETTING);
                        }
                        if (drawerItem!=null && drawerItem.getIdentifier() == 10002) {

                            logOut();

                        }
                        // Returning false lets the library carry on with its default click
                        // handling.
                        return false;

                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true).withActionBarDrawerToggle(false)
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View view) {

                        // When the drawer indicator is off, the navigation icon is acting as a
                        // back arrow, so the click is forwarded to onBackPressed.
                        if (!result.getActionBarDrawerToggle().isDrawerIndicatorEnabled()) {
                            //the back arrow was clicked, handle it as a back press
                            MainActivity.this.onBackPressed();
                            return true;
                        }

                        return false;
                    }
                }).withOnDrawerListener(new Drawer.OnDrawerListener() {

                    @Override
                    public void onDrawerOpened(View v) {
                        // Hides the soft keyboard while the drawer is open. With no focused view,
                        // a throwaway View supplies the token for the call.
                        InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        View view = MainActivity.this.getCurrentFocus();
                        if (view == null) {
                            view = new View(MainActivity.this);
                        }
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // Refreshes the project item's label when AppConstants.ProjectName differs
                        // from the text the item was built with. This way the drawer shows the
                        // current project each time it opens.
                        if (result.getDrawerItem(1) != null && ((ExpandableDrawerItem) result.getDrawerItem(1)).getName().getText() != null)
                            if (!((ExpandableDrawerItem) result.getDrawerItem(1)).getName().getText().equals(AppConstants.ProjectName)) {
                                StringHolder stringHolder = new StringHolder(AppConstants.ProjectName);
                                result.updateName(1, stringHolder);

                            }
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                    }

                    @Override
                    public void onDrawerSlide(View view, float v) {
                    }
                })
                .build();

        // add cache for RecyclerView
        new RecyclerViewCacheUtil<IDrawerItem>().withCacheSize(2).apply(result.getRecyclerView(), result.getDrawerItems());

        // Sets the active profile only on a fresh start; after recreation the header restores its
        // own selection from the saved bundle.
        if (savedInstanceState == null) {
            headerResult.setActiveProfile(profile);
        }

        // The footer identifiers must match the ones tested in the click listener above, or the
        // items do nothing.
        result.addStickyFooterItem(new PrimaryDrawerItem().withName(R.string.help).withIdentifier(3).withSelectable(false).withTextColor(getResources().getColor(R.color.dark_text_color)).withTypeface(Typeface.DEFAULT));
        result.addStickyFooterItem(new PrimaryDrawerItem().withName(R.string.about).withIdentifier(4).withSelectable(false).withTextColor(getResources().getColor(R.color.dark_text_color)).withTypeface(Typeface.DEFAULT));
        result.addStickyFooterItem(new PrimaryDrawerItem().withName(R.string.action_settings).withIdentifier(5).withSelectable(false).withTextColor(getResources().getColor(R.color.dark_text_color)).withTypeface(Typeface.DEFAULT));
        result.addStickyFooterItem(new PrimaryDrawerItem().withName(getString(R.string.logout)).withIdentifier(10002).withSelectable(false).withTextColor(getResources().getColor(R.color.dark_text_color)).withTypeface(Typeface.DEFAULT));

        // The version label lives in the custom drawer_header layout, so it is looked up through
        // the header's view.
        View header = headerResult.getView();
        TextView tvVersionName = header.findViewById(R.id.version_label_drawer);
        String version = "";
        version = "v4.0.12.0008";
        tvVersionName.setText(version);

        result.closeDrawer();

    }

    /**
     * Lazily fills the shared AppConstants.languageList with one entry built from the current
     * device locale. It reads the locale list on API 24 and above, and the older single locale
     * field below that. Once set, the cached list is returned as is on later calls.
     */
    private ArrayList<Language> getLanguages() {
        if (AppConstants.languageList == null) {
            Locale currentLocale;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                //getting locale for API 24 and above
                currentLocale = getResources().getConfiguration().getLocales().get(0);
            } else {
                //getting locale for lower APIs
                currentLocale = getResources().getConfiguration().locale;
            }
            ArrayList<Language> languages = new ArrayList<>();
            languages.add(new Language(currentLocale.getDisplayLanguage(), currentLocale.getISO3Language(), ""));
            AppConstants.languageList = languages;
        }
        return AppConstants.languageList;
    }

    /**
     * Registers the handler that receives the result of the web sign-out started in oKtalogOut. It
     * must be registered before signOutOfOkta runs.
     */
    void setupCallback(WebAuthClient webAuthClient) {
        webAuthClient.registerCallback(new ResultCallback<AuthorizationStatus, AuthorizationException>() {
            @Override
            public void onSuccess(@NonNull AuthorizationStatus result) {
                // Only SIGNED_OUT acts; an AUTHORIZED result is ignored.
                if (result == AuthorizationStatus.AUTHORIZED) {
                } else if (result == AuthorizationStatus.SIGNED_OUT) {
                    ((SessionClient) getWebAuthClient().getSessionClient()).clear();
                    // The server address is read before clearPreference and written back
                    // afterwards, so the next login screen keeps pointing at the same server.
                    String currentUrl = UserPreference.getInstance(MainActivity.this).getServerAddress();
                    UserPreference.getInstance(MainActivity.this).clearPreference();
                    UserPreference.getInstance(MainActivity.this).setServerAddress(currentUrl);
                    oktaProgressDialog.hide();
                    Intent intent = new Intent(MainActivity.this, LaunchServerActivity.class);
                    intent.putExtra("callFrom", "login");
                    startActivity(intent);
                    // Auth objects held by ServiceLocator are dropped before finish, so the next
                    // login gets fresh clients.
                    ServiceLocator.clearAuth();
                    finish();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String msg, AuthorizationException error) {
                oktaProgressDialog.hide();
            }
        }, this);
    }

    /**
     * Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException for
     * anything else. Below API 21 the call does nothing.
     */
    public void updateStatusBarColor(String color) {
        // Color must be in hexadecimal format
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Shows the main toolbar, hides wpToolBar and moves the drawer toggle onto the main toolbar.
     * With elevation false, the app bar and toolbar are flattened to 0; otherwise the app bar gets
     * 16 pixels.
     */
    public void setToolbarDisplay(final String title, Drawable icon, boolean elevation) {
        result.setToolbar(this, toolbar, true);
        toolbar.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(title);
        wpToolBar.setVisibility(View.GONE);
        // A null icon keeps whatever navigation icon the toolbar already has.
        if (icon != null) {
            toolbar.setNavigationIcon(icon);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            if (!elevation) {
                appBarLayout.setElevation(0);
                toolbar.setElevation(0);
            } else {
                appBarLayout.setElevation(16);
            }
        }
    }

    /**
     * Registers the sign-out callback, shows progress, and revokes the stored refresh token. Only
     * after a successful revoke does signOutOfOkta run, and its result then reaches the callback
     * from setupCallback. Every failure hides the progress dialog and shows the same toast.
     */
    private void oKtalogOut() {
        setupCallback(mWebAuthClient);
        oktaProgressDialog.show();
        try {
            // getTokens can throw AuthorizationException, which is handled by the catch below.
            Tokens tokens = getWebAuthClient().getSessionClient().getTokens();
            ((SessionClient) getWebAuthClient().getSessionClient()).revokeToken(tokens.getRefreshToken(), new RequestCallback<Boolean, AuthorizationException>() {
                @Override
                public void onSuccess(@NonNull Boolean result) {
                    getWebAuthClient().signOutOfOkta(MainActivity.this);
                }

                @Override
                public void onError(String error, AuthorizationException exception) {
                    oktaProgressDialog.hide();
                    Toast.makeText(MainActivity.this, R.string.unable_to_revoke_tokens, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (AuthorizationException e) {
            oktaProgressDialog.hide();
            Toast.makeText(MainActivity.this, R.string.unable_to_revoke_tokens, Toast.LENGTH_SHORT).show();
        }


    }

    private SessionClient getSessionClient() {
        return mSessionClient;
    }

    private void navigateToStartActivity() {

    }

    private void clearData() {
        getSessionClient().clear();
        navigateToStartActivity();
    }

    private WebAuthClient getWebAuthClient() {
        return mWebAuthClient;
    }

    /**
     * Mirror of setToolbarDisplay for wpToolBar: it hides the main toolbar and attaches the drawer
     * to wpToolBar. It returns the title view so the caller can keep updating the text. Unlike
     * setToolbarDisplay, it never changes the navigation icon.
     */
    public TextView setToolbarWithOptionTitle(final String title, Drawable icon, boolean elevation) {
        result.setToolbar(this, wpToolBar, true);
        toolbar.setVisibility(View.GONE);
        wpToolBar.setVisibility(View.VISIBLE);
        wpToolBarTitle.setText(title);
        if (Build.VERSION.SDK_INT >= 21) {
            if (!elevation) {
                appBarLayout.setElevation(0);
                wpToolBar.setElevation(0);
            } else {
                appBarLayout.setElevation(16);
            }
        }
        return wpToolBarTitle;
    }

    @Override
    public boolean onSupportNavigateUp() { //handle back click reference
        // Up navigation pops one fragment from the back stack rather than finishing the activity.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false reports the menu item as not handled here.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle edgeToEdgeOutInstanceState = result.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        super.onSaveInstanceState(headerResult.saveInstanceState(edgeToEdgeOutInstanceState));
    }

    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            if (result != null && result.isDrawerOpen()) {
                result.closeDrawer();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Reapplies the stored language after a multi-window change, since the configuration
        // update can reset it. "en" is used only when no language object is stored.
        UtilityFunctions.setUpLocalization(this, AppConstants.language != null ? AppConstants.language.getIdentifier() : "en");
    }

    /**
     * Shows a cancelable confirmation dialog. The Okta path is taken only when an access token
     * exists and the auth type is okta; every other case clears local data instead.
     */
    private void logOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_logout);
        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                    if (AppConstants.accessToken != null && "okta".equalsIgnoreCase(AppConstants.authType)) {
                        clearOktaData();
                    } else {
                        clearPersonalizedData();
                    }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void clearOktaData() {
        oKtalogOut();
    }

    /**
     * Non-Okta logout. It clears cookies kept in AppConstants and in WebView, resets the document
     * filter flag, and wipes preferences except the server address. It then finishes and opens the
     * login server screen.
     */
    private void clearPersonalizedData() {
        AppConstants.cookies = "";
        String currentUrl = UserPreference.getInstance(this).getServerAddress();
        UserPreference.getInstance(this).clearPreference();
        UserPreference.getInstance(this).setServerAddress(currentUrl);
        CookieManager cookieManager = CookieManager.getInstance();
        DocumentFilterFragment.isFiltered = false;
        // Before Lollipop, CookieSyncManager must be created before the synchronous
        // removeAllCookie can be used. From Lollipop on, removal is asynchronous and its result is
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        }

        // finish only schedules the teardown, so the following startActivity still runs from this
        // activity's context.
        finish();
        Intent intent = new Intent(this, LaunchServerActivity.class);
        intent.putExtra("callFrom", "login");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LANGUAGE_SETTING) {
            if (resultCode == RESULT_OK) {
                // Recreating reruns onCreate, which reapplies AppConstants.language through
                // setUpLocalization and rebuilds the drawer strings.
                recreate();
            }
        }
    }

    /**
     * Sets the app resources' locale to the given language code and pushes the updated
     * configuration. A null code leaves the configuration unchanged; for example, "sv" makes later
     * resource lookups use Swedish strings where they exist.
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

}
