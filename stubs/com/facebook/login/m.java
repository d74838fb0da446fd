package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.e;
import com.facebook.g;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager (the SDK is not rebuilt here). i() opens the
 * login screen for a result; n() has the callback manager hand that result to the callback.
 * No session is kept, so j() has nothing to drop.
 */
public class m {
    private static final int REQUEST_CODE = 5;
    private static m instance;

    public static m e() {
        if (instance == null) {
            instance = new m();
        }
        return instance;
    }

    public void i(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void n(e callbackManager, g<o> callback) {
        callbackManager.register(REQUEST_CODE, callback);
    }

    public void j() {
    }
}
