/*
 * Builds and caches one Retrofit instance for the app's REST calls. It is backed by an OkHttp
 * client whose interceptors attach auth headers and react to 401 responses. getClient must run
 * before any request goes out, because it sets the shared context and, when authType is okta, the
 * web auth client that both interceptors read. The static fields and the AppConstants values
 * (server, authType, accessToken, cookies) are shared by every caller. nullifyClient drops the
 * cached instance so the next getClient rebuilds it.
 */
package com.mivivan.smartbuild.rest;

import android.content.Context;
import android.widget.Toast;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.SmartBuildApp;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.util.ServiceLocator;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.util.AuthorizationException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;
    private static Context mContext;
    //OKTA
    private static WebAuthClient mWebAuthClient;
    private static SessionClient mSessionClient;

    /**
     * The auth clients are fetched again on every call, even when the cached Retrofit is returned.
     * The base URL is read only while building, so a changed server takes effect only after
     * nullifyClient.
     */
    public static Retrofit getClient() {
        mContext=SmartBuildApp.getAppContext();
        if(AppConstants.authType!=null && AppConstants.authType.equalsIgnoreCase("okta")){
            mWebAuthClient = ServiceLocator.provideWebAuthClient(mContext);
            mSessionClient = mWebAuthClient.getSessionClient();
        }
        if (retrofit == null) {
            // An unset or empty server falls back to the address saved in user preferences.
            // Retrofit requires the base URL to end in a slash.
            if(AppConstants.server==null || AppConstants.server.equalsIgnoreCase("")){
                AppConstants.server= UserPreference.getInstance(mContext).getServerAddress();
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.server)
                    .client(getsClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Call this after changing anything built into the client, such as the server address, so the
     * next getClient builds a fresh instance.
     */
    public static void nullifyClient(){
        retrofit = null;
    }

    public static OkHttpClient getsClient() {

        // OkHttp runs application interceptors in the order they were added, so this first one
        // wraps the second. The response it checks has therefore already gone out with the auth
        // headers attached.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Response response = chain.proceed(originalRequest);
                        // With okta auth, a 401 starts an asynchronous token refresh. The 401
                        // response is still returned unchanged, and the new token reaches only the
                        // requests sent after the refresh succeeds.
                        if(response.code() == 401){
                            //Refresh logic
                            if(AppConstants.authType!=null && AppConstants.authType.equalsIgnoreCase("okta")){
                                mWebAuthClient.getSessionClient().refreshToken(new RequestCallback<Tokens, AuthorizationException>() {
                                    @Override
                                    public void onSuccess(Tokens result) {
                                        Tokens current_tokens = result;
                                        String tokenValue = current_tokens.getAccessToken();
                                        AppConstants.accessToken = "Bearer " + tokenValue;
                                        // The toast asks the user to try again, because the failed
                                        // request is not sent again.
                                        Toast.makeText(mContext,mContext.getString(R.string.try_message),Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(String error, AuthorizationException exception) {
                                        Toast.makeText(mContext,mContext.getString(R.string.unauthorized_error_msg),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        return response;
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder().build();
                        // With okta auth, the session's current access token replaces the stored
                        // one before each request. If the tokens cannot be read, whatever
                        // accessToken already holds is used.
                        if(AppConstants.authType!=null && AppConstants.authType.equalsIgnoreCase("okta")){
                            try {
                                Tokens tokens = mWebAuthClient.getSessionClient().getTokens();
                                if (tokens != null) {
                                    String tokenValue = tokens.getAccessToken();
                                    AppConstants.accessToken = "Bearer " + tokenValue;
                                }
                            } catch (AuthorizationException e) {
                                // tokens unavailable; continue with the stored access token
                            }
                        }
                        if(AppConstants.accessToken!=null && !AppConstants.accessToken.equalsIgnoreCase("")) {
                            request = chain.request().newBuilder().addHeader("Authorization", AppConstants.accessToken).build();
                        }
                        // The cookie header is added on top of the request built above, so a
                        // request can carry both headers.
                        if(AppConstants.cookies!=null && !AppConstants.cookies.equalsIgnoreCase(""))
                            request = request.newBuilder().addHeader("Cookie", AppConstants.cookies).build();


                        return chain.proceed(request);
                    }
                })
                .readTimeout(1000, TimeUnit.SECONDS)
                .connectTimeout(1000, TimeUnit.SECONDS)
                .writeTimeout(1000, TimeUnit.SECONDS)
                .build();

        return client;
    }

}
