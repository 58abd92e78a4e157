/*
 * Runs off the UI thread. It reads this install's token from preferences, creating and saving a
 * random UUID on first use. It then posts the app name and token, form-encoded, to the server's
 * token path. The request runs synchronously inside doInBackground, and failures are only logged.
 */
package com.velravik.piccam.gcm_notification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velravik.piccam.utils.CallAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Sends the app name (execute's argument) and this install's token to the catalog server.
 * The token is a random UUID made once and kept in PreferencesUtils.
 */
public class SendAppToken extends AsyncTask<String, Void, Void> {
    private Context context;

    public SendAppToken(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        PreferencesUtils preferences = PreferencesUtils.getInstance(context);
        // A missing key reads as empty, so the first run makes and saves the token and later runs
        // reuse it.
        String token = preferences.getString("app_token");
        if (token.length() == 0) {
            token = UUID.randomUUID().toString();
            preferences.putString("app_token", token);
        }
        try {
            // execute needs one argument, since params[0] is read without a check. Both values are
            // URL-encoded, so an & or = in the app name cannot split the form.
            String form = "app_name=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&token=" + URLEncoder.encode(token, "UTF-8");
            CallAPI.callApi(form, "token", true, new CallAPI.ResultCallBack() {
                @Override
                public void onSuccess(int code, String response) {
                }

                @Override
                public void onError(int code, String response) {
                    Log.e("SendAppToken", "token not sent: " + code + " " + response);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
