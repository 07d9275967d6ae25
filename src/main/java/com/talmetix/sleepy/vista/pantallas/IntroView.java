/*
 * Runs a four-slide intro built with AppIntro, each slide with its own title, description and
 * image on the same dark background. Skipping and finishing end the same way: both call
 * setFristOpen(false), close the intro and open MainActivity through the intent prepared in
 * onCreate.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talmetix.sleepy.MainActivity;
import com.talmetix.sleepy.R;
import com.talmetix.sleepy.utils.MyPreferences;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

public class IntroView extends AppIntro{

    public Intent intent;
    private MyPreferences preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        preferences = new MyPreferences(this);

        // Window features and flags are set before super.onCreate because requestWindowFeature
        // must run before any content is set; failures are only printed, so the intro still opens.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // Built once here and reused by both the skip and the done handlers.
        intent = new Intent(this,MainActivity.class);

        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(getResources().getString(R.string.IntroTitle1));
        sliderPage.setDescription(getResources().getString(R.string.IntroTitle1Details));
        sliderPage.setImageDrawable(R.drawable.logo);
        sliderPage.setBgColor(Color.parseColor("#212121"));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle(getResources().getString(R.string.IntroTitle2));
        sliderPage2.setDescription(getResources().getString(R.string.IntroTitle2Details));
        sliderPage2.setImageDrawable(R.drawable.intro_2);
        sliderPage2.setBgColor(Color.parseColor("#212121"));
        addSlide(AppIntroFragment.newInstance(sliderPage2));

        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle(getResources().getString(R.string.IntroTitle3));
        sliderPage3.setDescription(getResources().getString(R.string.IntroTitle3Details));
        sliderPage3.setImageDrawable(R.drawable.intro_3);
        sliderPage3.setBgColor(Color.parseColor("#212121"));
        addSlide(AppIntroFragment.newInstance(sliderPage3));

        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle(getResources().getString(R.string.IntroTitle4));
        sliderPage4.setDescription(getResources().getString(R.string.IntroTitle4Details));
        sliderPage4.setImageDrawable(R.drawable.intro_4);
        sliderPage4.setBgColor(Color.parseColor("#212121"));
        addSlide(AppIntroFragment.newInstance(sliderPage4));

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // The flag is written before leaving, so it is stored whichever way the intro ends.
        preferences.setFristOpen(false);
        // finish only schedules the close, so startActivity still runs from this activity
        // afterwards.
        finish();
        startActivity(intent);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        preferences.setFristOpen(false);
        finish();
        startActivity(intent);
    }

}
