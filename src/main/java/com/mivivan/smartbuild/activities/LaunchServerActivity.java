/*
 * Startup screen that either sends the user straight on or lets them choose a backend server
 * before signing in. onCreate copies the saved auth type, cookies, server, discovery URI and
 * client id from UserPreference into static AppConstants fields. An "okta" auth type goes to the
 * Okta launch screen; saved cookies plus a network connection go to LoginActivity; otherwise the
 * server picker is set up. Save checks the address shown in the drop-down, adds a trailing slash,
 * persists it and resets the API client and cookies, then asks OktaClientController for client
 * details. The controller's callbacks drive the progress dialog and pick the next screen from the
 * returned auth type.
 */
package com.mivivan.smartbuild.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.OktaClientController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.OktaClientListner;
import com.mivivan.smartbuild.model.ServerDataModel;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.util.ListAdapter;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

public class LaunchServerActivity extends AppCompatActivity implements View.OnClickListener, OktaClientListner {
    /**
     * Built once in onCreate over serverList; its width is reset to the anchor's width each time
     * it is shown.
     */
    public PopupWindow popupServersList;
    public TextView dropServerAddress,serverFriendlyName,titleServerAddress;
    public Button btnSaveUrl;
    EditText serverAddress;
    /**
     * The same list is handed to the popup's ListAdapter, so selectDefault's check flags are what
     * the drop-down shows.
     */
    ArrayList<ServerDataModel> serverList;
    Animation animation;
    int widthScreen;
    /**
     * Created lazily on the first valid Save and reused for later attempts, with this activity as
     * both context and listener.
     */
    OktaClientController mController;
    /**
     * Stays null when onCreate redirects early; that path returns before any click or controller
     * callback can fire.
     */
    Dialog mDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_server);

        // Loaded before either redirect so the next activity finds the saved values already in
        // AppConstants.
        AppConstants.authType = UserPreference.getInstance(LaunchServerActivity.this).getAuthType();
        AppConstants.cookies = UserPreference.getInstance(LaunchServerActivity.this).getCookies();

        AppConstants.server = UserPreference.getInstance(LaunchServerActivity.this).getServerAddress();
        AppConstants.discovery_uri = UserPreference.getInstance(LaunchServerActivity.this).getDiscoveryUri();
        AppConstants.client_id = UserPreference.getInstance(LaunchServerActivity.this).getOktaClientID();
        // The null and empty checks come before the case-insensitive compare, so "OKTA" and "okta"
        // both redirect.
        if (AppConstants.authType != null && !AppConstants.authType.isEmpty() && AppConstants.authType.equalsIgnoreCase("okta")) {
            Intent intent = new Intent(LaunchServerActivity.this, OctaLoginLaunchScreenActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            finish();
            // Return after finish so none of the picker setup below runs on an activity that is
            // closing.
            return;
        }

        // Saved cookies alone are not enough; when offline the user stays on this screen and sees
        // the network snackbar.
        if (AppConstants.cookies != null && !AppConstants.cookies.isEmpty() && UtilityFunctions.isNetworkAvailable(LaunchServerActivity.this)){
            Intent intent = new Intent(LaunchServerActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            finish();
            return;

        }
        mDialog = new Dialog(LaunchServerActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so it can only be closed by the success or error callback.
        mDialog.setCancelable(false);

        serverList=setServerList();
        serverAddress = findViewById(R.id.editText_serverAddress);
        dropServerAddress = findViewById(R.id.buttonShowDropDown);
        titleServerAddress = findViewById(R.id.title);
        serverFriendlyName = findViewById(R.id.server_name);
        dropServerAddress.setOnClickListener(this);

        serverAddress.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        serverAddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
        btnSaveUrl = findViewById(R.id.btn_save);
        btnSaveUrl.setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        // With no saved server, Save stays disabled and greyed until an address is chosen; with
        // one, selectDefault fills in the matching entry.
        if(AppConstants.server.isEmpty()) {
            dropServerAddress.setText("Select Server Address");
            titleServerAddress.setVisibility(View.INVISIBLE);
            btnSaveUrl.setEnabled(false);
            btnSaveUrl.setTextColor(Color.parseColor("#CAC7C7"));
        }else{
            titleServerAddress.setVisibility(View.VISIBLE);
            serverFriendlyName.setVisibility(View.VISIBLE);
            btnSaveUrl.setEnabled(true);
            btnSaveUrl.setTextColor(Color.parseColor("#FFFFFF"));
            selectDefault();
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        widthScreen  = displaymetrics.widthPixels;
        popupServersList = popupServerList();
        popupServersList.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        serverAddress.setText(AppConstants.server);

        // Only warns; the screen stays usable offline.
        if (!UtilityFunctions.isNetworkAvailable(this)) {
            UtilityFunctions.showNetworkErrorSnackBar(this, (View)serverAddress.getParent());
        }
    }

    /**
     * Returns false for null, empty, or text that does not wholly match Patterns.WEB_URL, such as
     * the "Select Server Address" placeholder with its spaces.
     */
    public boolean isValidServerAddress(String link) {
        if (TextUtils.isEmpty(link) || !Patterns.WEB_URL.matcher(link).matches()) {
            return false;
        }
        return true;
    }


    @Override
    public void onClick(final View view) {
        // Clears any earlier error on the EditText whichever button was pressed.
        serverAddress.setError(null);
        switch (view.getId()) {
            case R.id.btn_clear:
                serverAddress.setText("");
                break;
            case R.id.btn_save:
                // The address comes from the drop-down label, not from the EditText.
                String str_serverAddress = dropServerAddress.getText().toString().trim();
                if (!isValidServerAddress(str_serverAddress)) {
                    // An invalid address just returns, with no message and no request.
                    return;
                }
                AppConstants.server = formBaseurl(dropServerAddress.getText().toString().trim());
                saveServerAddress();
                if(mController==null)
                    mController= new OktaClientController(this,this);
                mController.getClientDetails();
                break;
            case R.id.buttonShowDropDown:
                // Overrides the fixed 800-pixel width set in popupServerList so the list lines up
                // with its anchor.
                popupServersList.setWidth(dropServerAddress.getWidth());
                popupServersList.showAsDropDown(view, 0, 0);
                break;

        }
    }

    public String formBaseurl(String link) {
        if (link != null) {
            String lastChar = link.substring(link.length() - 1);
            if (!lastChar.equalsIgnoreCase("/")) {
                link = link + "/";
            }
        } else {
            link = "";
        }
        return link;
    }

    @Override
    public void onCallStarted() {
        // Blocks a second request while one is in flight; only onErrorGettingData turns the button
        // back on.
        btnSaveUrl.setEnabled(false);
        mDialog.show();
    }

    @Override
    public void onSuccessRetrievingData(String authType) {
        // Guarded because the dialog may already be closed.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();

        if (authType.equalsIgnoreCase("okta")) {
            Intent intent = new Intent(LaunchServerActivity.this, OctaLoginLaunchScreenActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            finish();
        } else {
            // After Save, saveServerAddress has already set cookies to "", so the else branch
            // runs; it saves and clears again before opening LoginActivity.
            if (AppConstants.cookies != null && !AppConstants.cookies.isEmpty() && UtilityFunctions.isNetworkAvailable(LaunchServerActivity.this)) {
                Intent intent = new Intent(LaunchServerActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                finish();
            }else {
                Intent intent = new Intent(LaunchServerActivity.this, LoginActivity.class);
                saveServerAddress();
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                finish();
            }

        }
    }

    @Override
    public void onErrorGettingData(String s) {
        // Re-enables Save so the user can retry after a failed lookup.
        mDialog.dismiss();
        btnSaveUrl.setEnabled(true);
    }


    /**
     * Stores AppConstants.server before ApiClient.nullifyClient so a rebuilt client can use the
     * new base, copies it into loginUrl, and clears cookies in memory, in preferences and in the
     * WebView cookie store.
     */
    public void saveServerAddress() {
        UserPreference.getInstance(LaunchServerActivity.this).setServerAddress(AppConstants.server);
        ApiClient.nullifyClient();
        AppConstants.loginUrl = AppConstants.server;

        AppConstants.cookies = "";
        UserPreference.getInstance(LaunchServerActivity.this).setCookies(AppConstants.cookies);

        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21 the legacy removeAllCookie needs CookieSyncManager created first; newer
        // versions remove cookies asynchronously with an empty callback, so this method returns
        // before removal finishes.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(final Boolean value) {
                }
            });
        }
    }

    /**
     * Focusable so the list takes touch and key input; onCreate adds the white background after
     * this returns.
     */
    public PopupWindow popupServerList() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);


        ListView listView = new ListView(this);// the drop down list
        listView.setAdapter( new ListAdapter(this,serverList));
        popupWindow.setFocusable(true);
        popupWindow.setWidth(800);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listView);

        return popupWindow;
    }

    /**
     * Seven fixed entries, each holding the URL in data and a display name in value, all unchecked
     * at first.
     */
    public ArrayList<ServerDataModel> setServerList() {
        ArrayList<ServerDataModel> data = new ArrayList<>();
        ServerDataModel model=new ServerDataModel();
        model.setData("https://test.portal.example/");
        model.setValue("Test");
        model.setShow_check(false);
        ServerDataModel model2 =new ServerDataModel();
        model2.setData("https://hardening.portal.example/");
        model2.setValue("Hardening");
        model2.setShow_check(false);
        ServerDataModel model3 =new ServerDataModel();
        model3.setData("https://demo1.portal.example/");
        model3.setValue("Demo");
        model3.setShow_check(false);
        ServerDataModel model4 =new ServerDataModel();
        model4.setData("https://apac.portal.example/");
        model4.setValue("APAC");
        model4.setShow_check(false);
        ServerDataModel model5 =new ServerDataModel();
        model5.setData("https://emia.portal.example/");
        model5.setValue("EMIA");
        model5.setShow_check(false);
        ServerDataModel model6 =new ServerDataModel();
        model6.setData("https://us.portal.example/");
        model6.setValue("US");
        model6.setShow_check(false);
        ServerDataModel model7 =new ServerDataModel();
        model7.setData("https://cn.portal.example/");
        model7.setValue("SmartAEC");
        model7.setShow_check(false);

        data.add(model);
        data.add(model2);
        data.add(model3);
        data.add(model4);
        data.add(model5);
        data.add(model6);
        data.add(model7);
        return data;
    }

    /**
     * Case-insensitive match against AppConstants.server; the loop does not stop at a match, so if
     * several entries matched, the last would set the label and name.
     */
    public void selectDefault(){
        if(serverList!=null && serverList.size()>0){
            for(ServerDataModel model:serverList){
                if(model.getData().equalsIgnoreCase(AppConstants.server)){
                    model.setShow_check(true);
                    dropServerAddress.setText(model.getData());
                    titleServerAddress.setVisibility(View.VISIBLE);
                    serverFriendlyName.setVisibility(View.VISIBLE);
                    serverFriendlyName.setText(model.getValue());
                }
            }
        }

    }

}
