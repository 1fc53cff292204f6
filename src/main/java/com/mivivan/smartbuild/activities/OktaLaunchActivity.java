/*
 * Starts the Okta browser sign-in afresh whenever the screen is first created; unlike the launch
 * screen, it never reuses a stored session. init registers the result callback, wipes stored
 * tokens and keys, and calls signIn. An AUTHORIZED result is turned into a "Bearer " header in
 * AppConstants.accessToken, and then refreshToken opens LoginOktaDataActivity in a new, cleared
 * task. A cancelled flow only hides the progress dialog and leaves the user on this screen.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.octautil.OktaProgressDialog;
import com.mivivan.smartbuild.octautil.PreferenceRepository;
import com.mivivan.smartbuild.util.ServiceLocator;
import com.okta.oidc.AuthenticationPayload;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.storage.security.DefaultEncryptionManager;
import com.okta.oidc.util.AuthorizationException;

public class OktaLaunchActivity extends AppCompatActivity {
    Button button;
    private PreferenceRepository mPreferenceRepository;
    public AuthenticationPayload mPayload;
    private WebAuthClient mWebAuth;
    private SessionClient mSessionClient;
    private com.mivivan.smartbuild.octautil.OktaProgressDialog oktaProgressDialog;
    Tokens token;
    /**
     * True when the activity was recreated from saved state. It is read by init to avoid wiping
     * storage or starting a second sign-in.
     */
    private boolean mRestored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octa_launch);
        oktaProgressDialog = ServiceLocator.provideOktaProgressDialog(OktaLaunchActivity.this);
        mPreferenceRepository = ServiceLocator.providePreferenceRepository(this);
        // This is set before init because init reads it.
        mRestored = savedInstanceState != null;
        init();
    }
    /**
     * The callback is registered before signIn so the result reaches it. Storage is wiped before
     * signIn, so no earlier session or keys are carried over. A recreated screen only
     * registers the callback and keeps the sign-in already in progress.
     */
    private void init() {
        mWebAuth = ServiceLocator.provideWebAuthClient(this);
        mSessionClient = mWebAuth.getSessionClient();
        setupCallback(mWebAuth);
        if (!mRestored) {
            clearStorage();
            getWebAuth().signIn(this, mPayload);
        }
    }
    private WebAuthClient getWebAuth() {
        return mWebAuth;
    }
    private SessionClient getSessionClient() {
        return mSessionClient;
    }
    private void displayAuth() {
        // Reveals the auth container when sign-in cannot continue or the user is signed out.
        findViewById(R.id.auth_container).setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unused")
    void setupCallback(WebAuthClient webAuthClient){

        ResultCallback callback = new ResultCallback<AuthorizationStatus, AuthorizationException>() {
            @Override
            public void onSuccess(AuthorizationStatus status) {
                // Only AUTHORIZED and SIGNED_OUT change the screen. Any other status is ignored.
                if (status == AuthorizationStatus.AUTHORIZED) {
                    oktaProgressDialog.hide();
                    try {
                        token = getSessionClient().getTokens();
                        AppConstants.accessToken = "Bearer "+token.getAccessToken();

                    } catch (AuthorizationException e) {
                        showMessage(getString(R.string.init_error)+":"+e.error+":"+e.errorDescription);
                        displayAuth();
                        // The return skips showUserInfo, so a failed token read does not go on to
                        // a refresh.
                        return;
                    }
                    showUserInfo();
                } else if (status == AuthorizationStatus.SIGNED_OUT) {
                    displayAuth();
                }
            }

            @Override
            public void onCancel() {
                // Nothing else happens: no new sign-in starts and the auth container is not
                // revealed.
                oktaProgressDialog.hide();
            }

            @Override
            public void onError(String msg, AuthorizationException error) {
                oktaProgressDialog.hide();
                showMessage(getString(R.string.init_error)+":"+error.error+":"+error.errorDescription);
                // 5001, 5004 and 5005 only fetch the encryption manager from ServiceLocator and
                // discard it. 5003 wipes the session and keys, and other codes only show the
                // toast.
                switch (error.code) {
                    case 5001:
                    case 5004:
                    case 5005:
                        ServiceLocator.provideEncryptionManager(OktaLaunchActivity.this);

                        break;
                    case 5003:
                        clearStorage();
                        break;
                    default:
                        // do nothing
                }
            }
        };
        webAuthClient.registerCallback(callback, this);
    }
    /**
     * Only delegates to refreshToken.
     */
    private void showUserInfo() {
        refreshToken();
    }
    private void refreshToken() {
        oktaProgressDialog.show("");
        getSessionClient().refreshToken(new RequestCallback<Tokens, AuthorizationException>() {
            @Override
            public void onSuccess(Tokens result) {
                oktaProgressDialog.hide();
                AppConstants.accessToken = "Bearer "+result.getAccessToken();
                Intent intent = new Intent(OktaLaunchActivity.this, LoginOktaDataActivity.class);
                // With NEW_TASK and CLEAR_TASK the existing task is emptied, so Back from
                // LoginOktaDataActivity does not return to earlier screens. finish also ends this
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
            @Override
            public void onError(String error,
                                AuthorizationException exception) {
                oktaProgressDialog.hide();
                // The error path opens the data screen without these flags and without finish.
                // AppConstants.accessToken keeps the header set after sign-in.
                startActivity(new Intent(OktaLaunchActivity.this, LoginOktaDataActivity.class));
            }
        });
    }
    /**
     * Clears the session and removes the old keys, then installs a new simple encryption manager
     * in ServiceLocator and migrates storage to it, and turns smart lock off. An exception in the
     * try block is only shown as a toast.
     */
    private void clearStorage() {
        getSessionClient().clear();
        ServiceLocator.provideEncryptionManager(OktaLaunchActivity.this).removeKeys();
        try {
            DefaultEncryptionManager encryptionManager = ServiceLocator.createSimpleEncryptionManager(OktaLaunchActivity.this);
            ServiceLocator.setEncryptionManager(encryptionManager);
            getWebAuth().migrateTo(encryptionManager);
            mPreferenceRepository.enableSmartLock(false);
        } catch (Exception e) {
            showMessage(e.getMessage());

        }
    }
    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
