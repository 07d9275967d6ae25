/*
 * Stand-in for the intro activity of the AppIntro library (com.github.paolorotolo:appintro), whose
 * served 4.1.0 is built on the old support library and can't take androidx fragments: an androidx
 * activity that shows the slides given to addSlide one at a time, with a Skip button and a Next
 * button that becomes Done on the last slide. Skip and Done call onSkipPressed and onDonePressed
 * with the slide shown. Views are built in code.
 */
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private FrameLayout container;
    private Button btnNext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The subclass adds its slides again on every create, so no slide state is restored.
        super.onCreate(null);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());

        Button btnSkip = new Button(this);
        btnSkip.setText("Skip");
        btnSkip.setOnClickListener(view -> onSkipPressed(slides.get(current)));
        btnNext = new Button(this);
        btnNext.setText("Next");
        btnNext.setOnClickListener(view -> {
            if (current == slides.size() - 1) onDonePressed(slides.get(current));
            else showSlide(current + 1);
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.setBackgroundColor(Color.BLACK);
        buttons.addView(btnSkip, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(btnNext, new LinearLayout.LayoutParams(0, -2, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (current < 0) showSlide(0);
        else btnNext.setText("Next");
    }

    private void showSlide(int position) {
        current = position;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(position)).commit();
        btnNext.setText(position == slides.size() - 1 ? "Done" : "Next");
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
