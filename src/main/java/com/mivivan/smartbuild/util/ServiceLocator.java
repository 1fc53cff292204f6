/*
 * Builds the Okta web sign-in client and its encryption manager, and keeps them in statics.
 * provideWebAuthClient reads AppConstants.client_id and discovery_uri only when it builds the
 * client, so later changes to those values take effect only after clearAuth. The client always
 * asks provideEncryptionManager for its manager, so both share one instance unless
 * setEncryptionManager swaps it first. The progress dialog and preference repository are new on
 * each call.
 */
package com.mivivan.smartbuild.util;

import android.content.Context;

import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.octautil.OktaProgressDialog;
import com.mivivan.smartbuild.octautil.PreferenceRepository;
import com.okta.oidc.OIDCConfig;
import com.okta.oidc.Okta;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.storage.security.DefaultEncryptionManager;
import com.okta.oidc.storage.security.EncryptionManager;

/**
 * Builds and keeps the Okta pieces: the web sign-in client is made once from the client id and
 * issuer that auth/info returned, and kept until clearAuth.
 */
public class ServiceLocator {
    private static final String REDIRECT_URI = "com.mivivan.smartbuild:/callback";
    private static final String END_SESSION_REDIRECT_URI = "com.mivivan.smartbuild:/logout";
    /**
     * The offline_access scope asks the provider for a refresh token as well as the ID token.
     */
    private static final String[] SCOPES = {"openid", "profile", "offline_access"};

    private static WebAuthClient webAuthClient;
    private static EncryptionManager encryptionManager;

    public static synchronized WebAuthClient provideWebAuthClient(Context context) {
        // The client is built lazily under the class lock, so concurrent first calls still produce
        // a single client.
        if (webAuthClient == null) {
            OIDCConfig config = new OIDCConfig.Builder()
                    .clientId(AppConstants.client_id)
                    .redirectUri(REDIRECT_URI)
                    .endSessionRedirectUri(END_SESSION_REDIRECT_URI)
                    .scopes(SCOPES)
                    .discoveryUri(AppConstants.discovery_uri)
                    .create();
            // The application context is passed, not the caller's, so the kept client does not
            // hold on to an activity.
            webAuthClient = new Okta.WebAuthBuilder()
                    .withConfig(config)
                    .withContext(context.getApplicationContext())
                    .withEncryptionManager(provideEncryptionManager(context))
                    .create();
        }
        return webAuthClient;
    }

    public static OktaProgressDialog provideOktaProgressDialog(Context context) {
        return new OktaProgressDialog(context);
    }

    public static PreferenceRepository providePreferenceRepository(Context context) {
        return new PreferenceRepository(context);
    }

    /**
     * Lazily made under the same class lock as the client.
     */
    public static synchronized EncryptionManager provideEncryptionManager(Context context) {
        if (encryptionManager == null) {
            encryptionManager = createSimpleEncryptionManager(context);
        }
        return encryptionManager;
    }

    public static DefaultEncryptionManager createSimpleEncryptionManager(Context context) {
        return new DefaultEncryptionManager(context.getApplicationContext());
    }

    public static synchronized void setEncryptionManager(EncryptionManager manager) {
        // A manager set here reaches only a client built after this call. An existing
        // webAuthClient keeps the manager it was built with.
        encryptionManager = manager;
    }

    /** Drops the clients, so the next sign-in builds them from the current settings. */
    public static synchronized void clearAuth() {
        // Both are cleared, so the next provideWebAuthClient rebuilds the client and a fresh
        // encryption manager from the current settings.
        webAuthClient = null;
        encryptionManager = null;
    }
}
