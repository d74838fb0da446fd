package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.o;

/**
 * Stand-in for the Facebook SDK's callback manager (the SDK is not rebuilt here). It hands the
 * login screen's result to the callback that the login manager registered: the result intent
 * carries "access_token", or "error", or nothing when the login was cancelled.
 */
public class e {
    public static final class a_2 {
        public static e a() {
            return new e();
        }
    }

    private int requestCode = -1;
    private g<o> callback;

    public void register(int requestCode, g<o> callback) {
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || callback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra("error");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (error != null) {
            callback.b(new i(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            callback.c(new o(new a(token)));
        } else {
            callback.a();
        }
        return true;
    }
}
