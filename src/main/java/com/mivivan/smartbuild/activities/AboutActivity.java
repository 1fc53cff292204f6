/*
 * Shows the about screen: a version line and a set of buttons that each open legal, support or
 * licence content. Every button click goes through onClick. Depending on the button, it starts the
 * in-app web view activity with a title and address, starts the licence activity, hands a document
 * address to an external viewer, or closes the screen. Help-center addresses are built in two
 * steps: getLocal turns the current app language into a short identifier, then getLinkWithLocal
 * appends a topic id and a locale parameter to a shared prefix.
 */
package com.mivivan.smartbuild.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivivan.smartbuild.BuildConfig;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.Language;

import java.util.Calendar;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    String downloaded_file_path = "";
    private TextView label_version;
    /**
     * Shared prefix for help-center topic addresses; getLinkWithLocal appends the topic id right
     * after the trailing equals sign, then a locale query parameter.
     */
    private String baseLink = "https://docs.vendor.example/access/sources/AITM/topic?ft:baseId=";


    public AboutActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);

        // Each button registered here, and the toolbar close button below, is dispatched by
        // onClick on its view id, so a new button needs both a registration here and a case there.
        findViewById(R.id.btn_openSource).setOnClickListener(this);
        findViewById(R.id.btn_standardLicense).setOnClickListener(this);
        findViewById(R.id.btn_antiPiracy).setOnClickListener(this);
        findViewById(R.id.btn_privacyPolicy).setOnClickListener(this);
        findViewById(R.id.btn_techSupport).setOnClickListener(this);
        findViewById(R.id.btn_third_party).setOnClickListener(this);
        findViewById(R.id.btn_brava).setOnClickListener(this);
        findViewById(R.id.btn_patent).setOnClickListener(this);

        label_version = findViewById(R.id.label_version);
        Calendar now = Calendar.getInstance(); // Gets the current date and time
        int year = now.get(Calendar.YEAR);
        // The version label puts the app-level version text first, then the build's version name
        // in parentheses with a leading "v".
        label_version.setText(AppConstants.version + " (v" + BuildConfig.VERSION_NAME + ")");

        Toolbar toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.about);
        // Up navigation is switched off, so the toolbar close button is the way out of the screen;
        // onOptionsItemSelected still handles the home item if it is ever enabled.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_standardLicense:
                openSLALocal();
                break;
            case R.id.btn_antiPiracy:
                // The anti-piracy and tech-support topics are localized: the current language
                // becomes an identifier, which then becomes a locale-tagged help-center address
                // for the given topic id.
                openFragmentOnButtonClick(getResources().getString(R.string.anti_piracy), getLinkWithLocal(getLocal(AppConstants.language), "960907"));
                break;
            case R.id.btn_privacyPolicy:
                openFragmentOnButtonClick(getResources().getString(R.string.privacy_policy), "https://www.vendor.example/privacy-policy");
                break;
            case R.id.btn_openSource:
                // A bare file name rather than a full address is passed; WebViewActivity receives
                // it unchanged as the "uri" extra.
                openFragmentOnButtonClick(getResources().getString(R.string.open_source_software_licenses), "HxGN_Smart_Build-Licenses.html");
                break;
            case R.id.btn_techSupport:
                openFragmentOnButtonClick(getResources().getString(R.string.tech_support), getLinkWithLocal(getLocal(AppConstants.language), "960909"));
                break;
            case R.id.btn_third_party:
                openFragmentOnButtonClick(getResources().getString(R.string.third_party), "https://neo4j.com/terms/thirdpartylicenses/");
                break;
            case R.id.btn_brava:
                openFragmentOnButtonClick(getResources().getString(R.string.pdftron), "https://www.pdftron.com/legal/");
                break;
            case R.id.btn_patent:
                // The patent list opens in whatever app handles ACTION_VIEW for the address, not
                // in the in-app web view.
                Intent browserPat = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/IssuedandPendingUSPatents.pdf"));
                startActivity(browserPat);
                break;
            case R.id.btn_toolbar_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Targets one specific browser package first so the document opens there;
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    void openSLA() {
        String browserLink = "https://docs.vendor.example/viewer/document/sOglgp5f2BhFseXuTzsXiQ";
        Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(browserLink));
        browserIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent1.setPackage("com.android.chrome");
        try {
            startActivity(browserIntent1);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            browserIntent1.setPackage(null);
            startActivity(browserIntent1);
        }
    }

    /**
     * Result is baseLink + baseId + a locale parameter. A null or empty local gives en-US. The
     * identifiers zh, sv, ja and de (case-insensitive) map to their region locales, and any other
     * identifier gives en-US. Example: ("ja", "960909") yields the prefix followed by
     * 960909&ft:locale=ja-JP.
     */
    public String getLinkWithLocal(String local, String baseId) {
        String newLink = baseLink + baseId;
        String localString;
        if (null == local || local.equalsIgnoreCase("")) {
            localString = "&ft:locale=en-US";
            return newLink + localString;
        } else {
            if (local.equalsIgnoreCase("zh")) { // chinese
                localString = "&ft:locale=zh-CN";
            } else if (local.equalsIgnoreCase("sv")) { //  sweedish
                localString = "&ft:locale=sv-SE";
            } else if (local.equalsIgnoreCase("ja")) { // japanese
                localString = "&ft:locale=ja-JP";
            } else if (local.equalsIgnoreCase("de")) { //  german
                localString = "&ft:locale=de-DE";
            } else if (local.equalsIgnoreCase("es")) { //  spanish
                localString = "&ft:locale=en-US";
            } else {
                localString = "&ft:locale=en-US";
            }
            return newLink + localString;
        }
    }

    /**
     * Returns the language's identifier, or "en" when the language or its identifier is null. An
     * empty identifier is returned as is, and getLinkWithLocal then treats it as en-US.
     */
    public String getLocal(Language language) {
        if (null != language) {
            if (language.getIdentifier() != null) {
                return language.getIdentifier();
            } else {
                return "en";
            }
        } else {
            return "en";
        }
    }

    void openSLALocal() {
        Intent intent = new Intent(this, SlaActivity.class);
        startActivity(intent);
    }

    /**
     * Hands the title and address to WebViewActivity under the "title" and "uri" keys, which that
     * activity must read. The transition override runs right after startActivity so the new screen
     * slides in from the right.
     */
    void openFragmentOnButtonClick(String title, String uri) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is routed through back handling, and the item is still passed to the
        // superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
