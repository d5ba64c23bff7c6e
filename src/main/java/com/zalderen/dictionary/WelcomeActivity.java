/*
 * Asks for the user's name, stores it under the "USER" preference that SplashActivity and
 * HomeActivity read, then opens HomeActivity and finishes, so Back does not return here.
 */
package com.zalderen.dictionary;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalderen.dictionary.utils.Logger;
import com.zalderen.dictionary.utils.PreferenceHelper;

public class WelcomeActivity extends AppCompatActivity {

    TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        nextButton = findViewById(R.id.tvNext);
        // As in HomeActivity, the banner only loads when logging is disabled; otherwise the AdView
        // stays empty.
        if (!Logger.isLoggingEnabled()) {
            AdView banner = findViewById(R.id.adWelcome);
            AdRequest adRequestBanner = new AdRequest.Builder().build();
            banner.loadAd(adRequestBanner);
        }

        // The icon font is loaded from assets on each create and applied to the next button's
        // text.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        nextButton.setTypeface(iconFont);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText userName = findViewById(R.id.etUserName);
                String name = userName.getText().toString().trim();
                // A blank or all-space name shows a toast and keeps this screen open without
                // saving anything.
                if (!TextUtils.isEmpty(name)) {
                    PreferenceHelper.getInstance().putString(WelcomeActivity.this, "USER", name);
                    Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(WelcomeActivity.this, "Please enter your name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
