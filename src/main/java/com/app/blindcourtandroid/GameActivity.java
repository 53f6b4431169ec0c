/*
 * Shows the activity_game layout when the activity starts, and builds a WebView that uses this
 * activity as its context.
 */
package com.app.blindcourtandroid;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class GameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        WebView webView = new WebView(this);
    }
}
