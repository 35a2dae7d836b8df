package com.valsalor.analyticsmodule;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens: reports a redirection from another app that started it.
 */
public class AnalyticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.trackRedirection(this, getIntent());
    }
}
