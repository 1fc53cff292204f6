/*
 * Shows a settings screen whose RecyclerView lists languages from the static
 * AppConstants.languageList, and closes with RESULT_OK and no data. getLanguages fills that shared
 * list only while it is null, using a single entry for the device's first locale. Later visits,
 * and any other code that sets the list, therefore decide what appears here.
 */
package com.mivivan.smartbuild.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.recycler.LanguageListAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private LanguageListAdapter languageListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        appBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycler_languages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        languageListAdapter = new LanguageListAdapter(this,getLanguages());
        recyclerView.setAdapter(languageListAdapter);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The close button goes through onBackPressed so that RESULT_OK is set before the
            // screen finishes.
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }
    private ArrayList<Language> getLanguages(){
        Locale locale;
        if(AppConstants.languageList == null){
            // From API 24 the first locale of the configuration's locale list is used. Older
            // versions read the single configuration.locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                locale = getResources().getConfiguration().getLocales().get(0);
            } else{
                locale = getResources().getConfiguration().locale;
            }
            ArrayList<Language> languageArrayList = new ArrayList<>();
            // Each entry is built from the locale's display name, its three-letter ISO language
            // code and an empty third value.
            languageArrayList.add(new Language(locale.getDisplayLanguage(), locale.getISO3Language(), ""));
            AppConstants.languageList = languageArrayList;
        }
        return AppConstants.languageList;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
