/*
 * Runs the Okta sign-in for the app's launch screen. onCreate gets the web auth client and its
 * session client through init, registers the result callback, and then either reuses a stored
 * session or wipes storage and opens the browser sign-in. Both an existing session and an
 * AUTHORIZED result lead to refreshToken, which puts a "Bearer " header into
 * AppConstants.accessToken and opens LoginOktaDataActivity. Cancelling the browser flow resets
 * user preferences, keeps only the server address, and returns to LaunchServerActivity. init must
 * run before any getWebAuth or getSessionClient call, because those getters only return the fields
 * that init sets.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.UserInfoResponse;
import com.mivivan.smartbuild.octautil.OktaProgressDialog;
import com.mivivan.smartbuild.octautil.PreferenceRepository;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OctaLoginLaunchScreenActivity extends AppCompatActivity {
    /**
     * Tapping this starts a new browser sign-in. It is the manual way back in after displayAuth
     * has revealed the auth container.
     */
    Button button;
    private PreferenceRepository mPreferenceRepository;
    /**
     * Passed as the payload to every signIn call from this screen.
     */
    public AuthenticationPayload mPayload;
    private WebAuthClient mWebAuth;
    private SessionClient mSessionClient;
    private com.mivivan.smartbuild.octautil.OktaProgressDialog oktaProgressDialog;
    /**
     * Holds the tokens most recently read from the session client. Only its access token is copied
     * into AppConstants.accessToken.
     */
    Tokens token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octa_launch);
        oktaProgressDialog = ServiceLocator.provideOktaProgressDialog(OctaLoginLaunchScreenActivity.this);
       mPreferenceRepository = ServiceLocator.providePreferenceRepository(this);

        button = findViewById(R.id.button);
        // This must come before the session check below. Until init runs, getSessionClient returns
        // null.
        init();

        // An authenticated session skips the browser flow. Otherwise, on a fresh start, stored
        // tokens and keys are wiped first, so sign-in starts from empty storage.
        if (getSessionClient().isAuthenticated()) {
            try {
                token = getSessionClient().getTokens();
                AppConstants.accessToken = "Bearer "+token.getAccessToken();
                // The header set just above is temporary. On success, showUserInfo replaces it
                // with the header from the refreshed tokens.
                showUserInfo();

            } catch (AuthorizationException e) {
               // If the stored tokens cannot be read, a message is shown, the sign-in button is
               // offered and no sign-in is started.
               showMessage(getString(R.string.init_error)+":"+e.error+":"+e.errorDescription);
               displayAuth();
            }
        } else if (savedInstanceState == null) {
            // A null saved state means this is a first creation. A screen recreated during a
            // pending browser flow therefore does not wipe storage or start a second sign-in.
            clearStorage();
            getWebAuth().signIn(this, mPayload);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void init() {
        mWebAuth = ServiceLocator.provideWebAuthClient(this);
        // The session client is taken from the same web auth client, so both read and write one
        // token store.
        mSessionClient = mWebAuth.getSessionClient();
        setupCallback(mWebAuth);
    }
    private WebAuthClient getWebAuth() {
        return mWebAuth;
    }
    private SessionClient getSessionClient() {
        return mSessionClient;
    }
    @SuppressWarnings("unused")
    void setupCallback(WebAuthClient webAuthClient){

        ResultCallback callback = new ResultCallback<AuthorizationStatus, AuthorizationException>() {
            @Override
            public void onSuccess(AuthorizationStatus status) {
                // Only AUTHORIZED and SIGNED_OUT are acted on. Any other status leaves the screen
                // unchanged.
                if (status == AuthorizationStatus.AUTHORIZED) {
                    oktaProgressDialog.hide();
                    try {
                        token = getSessionClient().getTokens();
                        AppConstants.accessToken = "Bearer "+token.getAccessToken();

                    } catch (AuthorizationException e) {
                        showMessage(getString(R.string.init_error)+":"+e.error+":"+e.errorDescription);
                        displayAuth();
                        // The return skips showUserInfo, so no refresh is attempted when the
                        // stored tokens cannot be read.
                        return;
                    }
                    showUserInfo();
                } else if (status == AuthorizationStatus.SIGNED_OUT) {
                    displayAuth();
                }
            }

            @Override
            public void onCancel() {
                oktaProgressDialog.hide();
                Intent dataIntent = new Intent(OctaLoginLaunchScreenActivity.this, LaunchServerActivity.class);
                // The server address is read before clearPreference and written back after it, so
                // it is the only preference that survives the reset.
                String serverAddress = UserPreference.getInstance(OctaLoginLaunchScreenActivity.this).getServerAddress();
                UserPreference.getInstance(OctaLoginLaunchScreenActivity.this).clearPreference();
                UserPreference.getInstance(OctaLoginLaunchScreenActivity.this).setServerAddress(serverAddress);
                // LaunchServerActivity receives "login" under the "callFrom" key. finish then
                // removes this screen from the back stack.
                dataIntent.putExtra("callFrom","login");
                startActivity(dataIntent);
                finish();
            }

            @Override
            public void onError(String msg, AuthorizationException error) {
                oktaProgressDialog.hide();
                showMessage(getString(R.string.init_error)+":"+error.error+":"+error.errorDescription);
                // Codes 5001, 5004 and 5005 only ask ServiceLocator for the encryption manager,
                // and the result is discarded. 5003 wipes the session and keys through
                // clearStorage. Any other code only shows the toast above.
                switch (error.code) {
                    case 5001:
                    case 5004:
                    case 5005:
                       ServiceLocator.provideEncryptionManager(OctaLoginLaunchScreenActivity.this);

                        break;
                    case 5003:
                        clearStorage();
                        break;
                    default:
                        // do nothing
                }
            }
        };
        // The callback is registered together with this activity, so results are delivered to this
        // screen.
        webAuthClient.registerCallback(callback, this);
    }
    private void signIn() {
        getWebAuth().signIn(this, mPayload);
    }

    /**
     * The steps run in order: clear the session, remove the old keys, create a simple encryption
     * manager, make it the shared one in ServiceLocator, migrate the web client's storage to it,
     * and turn smart lock off. An exception inside the try block only shows its message, and the
     * cleared session and removed keys stay as they are.
     */
    private void clearStorage() {
        getSessionClient().clear();
        ServiceLocator.provideEncryptionManager(OctaLoginLaunchScreenActivity.this).removeKeys();
        try {
            DefaultEncryptionManager encryptionManager = ServiceLocator.createSimpleEncryptionManager(OctaLoginLaunchScreenActivity.this);
            ServiceLocator.setEncryptionManager(encryptionManager);
            getWebAuth().migrateTo(encryptionManager);
            mPreferenceRepository.enableSmartLock(false);
        } catch (Exception e) {
            showMessage(e.getMessage());

        }
    }
    private void displayAuth() {
        findViewById(R.id.auth_container).setVisibility(View.VISIBLE);
    }
    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Only delegates to refreshToken, which decides where the screen goes next.
     */
    private void showUserInfo() {
        refreshToken();

    }

    private void refreshToken() {
        // The progress dialog stays up until either refresh callback hides it.
        oktaProgressDialog.show("");
        getSessionClient().refreshToken(new RequestCallback<Tokens, AuthorizationException>() {
            @Override
            public void onSuccess(Tokens result) {
                oktaProgressDialog.hide();
                AppConstants.accessToken = "Bearer "+result.getAccessToken();
                startActivity(new Intent(OctaLoginLaunchScreenActivity.this, LoginOktaDataActivity.class));
                finish();

            }

            @Override
            public void onError(String error,
                                AuthorizationException exception) {
                oktaProgressDialog.hide();
                // On error the data screen still opens, but this screen is not finished and
                // AppConstants.accessToken keeps its earlier value.
                startActivity(new Intent(OctaLoginLaunchScreenActivity.this, LoginOktaDataActivity.class));

            }
        });
    }

    /**
     * Asks the server for user info using the current AppConstants header. A reply with a body
     * stores the user, marked as not closable, together with its uid in UserPreference. A reply
     * without a body changes nothing, and a network failure is only logged.
     */
    void getLoginData() {
        Call<UserInfoResponse> call = null;
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        call = apiService.getUserInfo();
        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (response.body() != null) {
                    UserInfo userInfo = response.body().getObject();
                    userInfo.setAbleToClose(false);
                    UserPreference.getInstance(OctaLoginLaunchScreenActivity.this).setUserInfo(userInfo);
                    UserPreference.getInstance(OctaLoginLaunchScreenActivity.this).setUserId(userInfo.getUid());
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                Log.e("retro fail", t.toString());
            }
        });
    }
    private void revokeTokens() {
        final Tokens tokens;
        try {
            tokens = getSessionClient().getTokens();
        } catch (AuthorizationException exception) {
            // Unreadable tokens end the method before the progress dialog is shown or any request
            // is sent.
            return;
        }

        oktaProgressDialog.show();
        // One revoke request is counted for each token sent below. For example, with a refresh
        // token present, access, id and refresh give 3, and without one the count is 2.
        int requestCount = tokens.getRefreshToken() != null ? 3 : 2;

        // Counts down the outstanding revoke requests and clears data once all have succeeded
        RequestCallback<Boolean, AuthorizationException> callback = new RequestCallback<Boolean, AuthorizationException>() {
            // Each success lowers this counter, and reaching zero triggers onComplete. An error
            // sets it to -1, and from there decrementing never gives zero, so clearData is not
            // run.
            volatile int localRequestCount = requestCount;

            @Override
            public synchronized void onSuccess(Boolean result) {
                localRequestCount--;
                if (localRequestCount == 0) {
                    onComplete();
                } else if (localRequestCount == 2
                        || (localRequestCount == 1 && requestCount != 3)) {
                    getSessionClient().revokeToken(tokens.getIdToken(), this);

                } else {
                    getSessionClient().revokeToken(tokens.getRefreshToken(), this);

                }
            }

            @Override
            public synchronized void onError(String error, AuthorizationException exception) {
                localRequestCount = -1;
                oktaProgressDialog.hide();
                showMessage(getString(R.string.unable_to_revoke_tokens));
            }

            // Rechecks zero before hiding progress, clearing the local session and reporting
            // success.
            private void onComplete() {
                if (localRequestCount == 0) {
                    oktaProgressDialog.hide();
                    clearData();
                    showMessage(getString(R.string.tokens_revoke_success));
                }
            }
        };
        getSessionClient().revokeToken(tokens.getAccessToken(), callback);
        getSessionClient().revokeToken(tokens.getIdToken(), callback);
        if (tokens.getRefreshToken() != null) {
            getSessionClient().revokeToken(tokens.getRefreshToken(), callback);
        }
    }

    private void logOut() {
        // Signs out in the browser, then drops the tokens held locally.
        getWebAuthClient().signOutOfOkta(this);
        clearData();
    }
    private void clearData() {
        getSessionClient().clear();
    }
    private WebAuthClient getWebAuthClient() {
        return mWebAuth;
    }
    /**
     * Returns true when any one Build field matches one of these emulator patterns. Every test is
     * a case-sensitive prefix or substring match.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Google")
                || Build.PRODUCT.contains("sdk_gphone")
                || Build.DEVICE.contains("generic");
    }
}
