/*
 * Robolectric tests for how the app starts: Splash waits and then opens IntroView on first launch,
 * or MainActivity after that. IntroView's Next, Done and Skip buttons move through the slides,
 * clear the first-open flag and open MainActivity. The last test switches MainActivity's tabs and
 * theme and checks what survives the recreation. The first-open flag and the theme are the shared
 * state, stored through MyPreferences.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.vista.pantallas.Calcular;
import com.talmetix.sleepy.vista.pantallas.IntroView;
import com.talmetix.sleepy.vista.pantallas.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MyPreferences preferences;

    @Before
    public void setUp() {
        preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        Host.bindPlayerService();
    }

    /**
     * The app's start: prints which screen Splash leads to (see README).
     */
    @Test
    public void splashOpensIntroOnFirstLaunchThenMainActivity() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Splash does not finish right away.
        assertFalse(splash.isFinishing());
        // Two seconds of main-looper time lets Splash's wait run out, so it starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash -> " + next.getComponent().getShortClassName());
        assertEquals(IntroView.class.getName(), next.getComponent().getClassName());
        // Splash finishes once it has opened the next screen.
        assertTrue(splash.isFinishing());

        // Once the first-open flag is cleared, the next Splash goes to MainActivity instead of the
        // intro.
        preferences.setFristOpen(false);
        splash = Robolectric.setupActivity(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introDoneAfterFourSlidesOpensMainActivity() {
        IntroView intro = Robolectric.setupActivity(IntroView.class);
        View root = intro.findViewById(android.R.id.content);
        // Three Next presses move from slide 1 to slide 4. After each press, the new slide's title
        // must be on screen.
        for (int slide = 2; slide <= 4; slide++) {
            Host.withText(root, "Next").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The title is looked up by resource name at run time, for example "IntroTitle3" on
            // the second pass.
            assertNotNull(Host.withText(root, intro.getString(
                    intro.getResources().getIdentifier("IntroTitle" + slide, "string", intro.getPackageName()))));
        }
        // Done on the last slide clears the first-open flag and opens MainActivity.
        Host.withText(root, "Done").performClick();
        assertFalse(preferences.getFirstOpen());
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introSkipOpensMainActivity() {
        IntroView intro = Robolectric.setupActivity(IntroView.class);
        // Skip from the first slide has the same effect as Done.
        Host.withText(intro.findViewById(android.R.id.content), "Skip").performClick();
        assertFalse(preferences.getFirstOpen());
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainActivityShowsCalcularAndSwitchesScreensAndTheme() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(main.findViewById(R.id.btnNow).isShown());
        // The history list is not shown until its tab is picked.
        assertFalse(main.findViewById(R.id.recyclerViewHistorial).isShown());

        main.findViewById(R.id.tabHistorial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.recyclerViewHistorial).isShown());
        assertFalse(main.findViewById(R.id.btnNow).isShown());

        // The theme is stored right away, and the recreation runs once the looper idles.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuThemePink));
        assertEquals("pink", preferences.getCustomTheme());
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation replaces the activity, so the controller's instance is read again.
        main = controller.get();
        assertEquals(R.style.AppThemePink, (int) shadowOf(main).callGetThemeResId());
        // The picked tab survives the recreation.
        assertTrue(main.findViewById(R.id.recyclerViewHistorial).isShown());
        // After recreation there is exactly one Calcular fragment, with no duplicate.
        assertEquals(1L, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Calcular).count());
    }
}
