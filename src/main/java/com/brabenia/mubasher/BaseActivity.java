/*
 * Base for activities that wrap their base context for the "ar" locale before attaching it, and
 * that construct a PushTokenStore with the activity after super.onCreate.
 */
package com.brabenia.mubasher;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brabenia.mubasher.locale.LocaleContextWrapper;
import com.brabenia.mubasher.locale.PushTokenStore;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.Companion.wrap(base, "ar"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not kept; only the work done by its constructor has any effect.
        new PushTokenStore(this);
    }
}
