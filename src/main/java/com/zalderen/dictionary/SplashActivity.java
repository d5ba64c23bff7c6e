package com.zalderen.dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalderen.dictionary.utils.PreferenceHelper;

/**
 * Spins the logo for 2000 ms, then opens HomeActivity, or WelcomeActivity on the first run, and
 * finishes, so Back does not return to the splash.
 */
public class SplashActivity extends AppCompatActivity {

    ImageView logoView;
    // Runs the delayed start of the next screen; cleared when the splash is destroyed first.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logoView = findViewById(R.id.imgLogo);
        // Rotates about the view's centre, one full turn per 700 ms, repeating until the animation
        // is cleared in the delayed runnable.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(700);
        logoView.startAnimation(rotateAnimation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoView.setAnimation(null);
                Intent i;
                if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString(SplashActivity.this, "USER"))) {
                  i = new Intent(SplashActivity.this, HomeActivity.class);
                } else {
                    // On first run no name is saved yet, so WelcomeActivity asks for it.
                    i = new Intent(SplashActivity.this, WelcomeActivity.class);
                }
                startActivity(i);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
