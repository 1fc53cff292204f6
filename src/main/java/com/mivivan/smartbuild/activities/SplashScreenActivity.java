/*
 * Shows a splash layout, then after SPLASH_TIME_OUT milliseconds (500) checks for a network
 * connection. With a connection it opens LaunchServerActivity and finishes itself, so Back does
 * not return to the splash. Without one it shows a network-error snackbar and stays on this
 * screen; nothing here schedules a retry.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;

public class SplashScreenActivity extends AppCompatActivity {

    private WebAuthClient mWebAuth;
    private SessionClient mSessionClient;
    private static int SPLASH_TIME_OUT = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The Handler posts to the thread that creates it, here the main thread, so the Runnable
        // can start activities and touch views.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(UtilityFunctions.isNetworkAvailable(SplashScreenActivity.this)){
                    Intent i = new Intent(SplashScreenActivity.this, LaunchServerActivity.class);
                    startActivity(i);
                    finish();
                }else{
                    UtilityFunctions.showNetworkErrorSnackBar(SplashScreenActivity.this, getWindow().getDecorView());
                }
            }
        }, SPLASH_TIME_OUT);
    }

    private SessionClient getSessionClient() {
        return mSessionClient;
    }
}
