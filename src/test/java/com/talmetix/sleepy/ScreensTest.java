/*
 * Robolectric tests for the screens that MainActivity reaches: Settings, About, the Informacion
 * tab and Detalle, and for how the picked color theme reaches each activity and dialog. fromMenu
 * selects a menu item, checks that the started intent names the expected class, and then builds
 * that activity from the same intent. theme reads the theme resource id that a context was given.
 * MyPreferences is the shared state: a value is written through one screen and read back through
 * another or through MyPreferences itself.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.sleepy.controlador.provider.DaoRegistro;
import com.talmetix.sleepy.modelo.Registro;
import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.vista.componentes.Loading;
import com.talmetix.sleepy.vista.componentes.TimePickerLayout;
import com.talmetix.sleepy.vista.pantallas.About;
import com.talmetix.sleepy.vista.pantallas.Detalle;
import com.talmetix.sleepy.vista.pantallas.Settings;

import org.eazegraph.lib.charts.ValueLineChart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextThemeWrapper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ScreensTest {

    private MyPreferences preferences;

    @Before
    public void setUp() {
        preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        Host.bindPlayerService();
    }

    /** Opens the screen that MainActivity's menu item starts. */
    private static <T extends Activity> T fromMenu(MainActivity main, int item, Class<T> screen) {
        // Robolectric only records the started intent, so the next screen is built explicitly from
        // that same intent, which keeps its extras.
        main.onOptionsItemSelected(new RoboMenuItem(item));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int theme(Context context) {
        // callGetThemeResId returns the theme resource set on the wrapper, which is compared with
        // R.style ids.
        return ((ShadowContextThemeWrapper) shadowOf((ContextThemeWrapper) context)).callGetThemeResId();
    }

    @Test
    public void settingsKeepsTheTimeToFallAsleepThatCalcularAndDetalleUse() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Settings settings = fromMenu(main, R.id.menuSettings, Settings.class);
        assertEquals(R.style.AppThemeSettings, theme(settings));
        EditTextPreference sleepTime = (EditTextPreference) settings.findPreference("sleep_time");
        // Setting the preference's text stores the string, and MyPreferences reads it back as the
        // number 25.
        sleepTime.setText("25");
        assertEquals(25, preferences.getTimeToSleep());

        // Only the picker's target class is checked here. Detalle is then built directly with hour
        // and minute extras.
        main.findViewById(R.id.btnDormire).performClick();
        assertEquals(TimePickerLayout.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Detalle detalle = Robolectric.buildActivity(Detalle.class,
                new Intent().putExtra("action", 1).putExtra("horas", 22).putExtra("minutos", 0)).setup().get();
        RecyclerView list = detalle.findViewById(R.id.mRecyclerView);
        TextView nineHours = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnAlarma);
        // 07:25 AM is 22:00 plus 9 hours 25 minutes, so the first row adds the 25 minutes saved
        // above on top of nine hours.
        assertEquals("07:25 AM", nineHours.getText().toString());
    }

    @Test
    public void aboutLinksVibrateAndOpenTheStoreAndUpGoesBack() {
        About about = fromMenu(Robolectric.setupActivity(MainActivity.class), R.id.menuAbout, About.class);
        Vibrator vibrator = (Vibrator) about.getSystemService(Context.VIBRATOR_SERVICE);
        int[] buttons = {R.id.btnAboutRateApp, R.id.btnAboutRemoveAds, R.id.btnAboutMoreApps};
        // Each expected link is at the same index as its button.
        String[] links = {"market://details?id=com.talmetix.sleepy", "market://details?id=com.talmetix.sleepypro",
                "http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            // Each link button vibrates when clicked.
            assertTrue(shadowOf(vibrator).isVibrating());
            // Idling 100 ms lets any delayed start run before the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent link = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(links[i], link.getDataString());
        }
        // Without a store app the store links open nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.btnAboutRateApp).performClick();
        about.findViewById(R.id.btnAboutRemoveAds).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        // The action bar shows the Up arrow.
        assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up is handled and leads to the parent that the manifest names; Android itself does the rest.
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), about.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void informacionShowsFromItsTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Host.withText finds the view with this text under the container. The view exists before
        // its tab is picked but is not shown yet.
        TextView text = (TextView) Host.withText(main.findViewById(R.id.mainContainer), main.getString(R.string.informacionText));
        assertTrue(!text.isShown());
        main.findViewById(R.id.tabInformacion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.isShown());
    }

    @Test
    public void thePickedThemeStylesEveryScreenAndDialog() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Before any theme is picked, MainActivity uses AppTheme.
        assertEquals(R.style.AppTheme, theme(main));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuThemeGreen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("green", preferences.getCustomTheme());
        preferences.setTimeToSleep(14);

        // A new launch reads the stored theme.
        assertEquals(R.style.AppThemeGreen, theme(Robolectric.setupActivity(MainActivity.class)));
        // Screens started from the older main instance still apply the stored green theme
        // themselves.
        assertEquals(R.style.AppThemeGreen, theme(fromMenu(main, R.id.menuAbout, About.class)));
        assertEquals(R.style.AppThemeSettingsGreen, theme(fromMenu(main, R.id.menuSettings, Settings.class)));
        // Dialog-style activities get the dialog variant of the theme.
        assertEquals(R.style.DialogThemeGreen, theme(Robolectric.setupActivity(TimePickerLayout.class)));
        assertEquals(R.style.DialogThemeGreen, theme(Robolectric.setupActivity(Loading.class)));
        Detalle detalle = Robolectric.setupActivity(Detalle.class);
        assertEquals(R.style.AppThemeGreen, theme(detalle));
        ((RecyclerView) detalle.findViewById(R.id.mRecyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(R.style.DialogThemeGreen, theme(confirm.getContext()));
        // Dark under the theme's white text: a platform dialog does not tint AppCompat's white window
        assertEquals(0xFF424242, ((ColorDrawable) confirm.getWindow().getDecorView().getBackground()).getColor());

        // Storing one record gives the history chart a data series, and the test checks that
        // series' color under the green theme.
        new DaoRegistro(main).createRegistro(new Registro("2026-12-01 10:30", "06:44", 4));
        MainActivity green = Robolectric.setupActivity(MainActivity.class);
        ValueLineChart chart = green.findViewById(R.id.cubiclinechart);
        assertEquals(0xFF81C784, chart.getDataSeries().get(0).getColor());
        preferences.setTimeToSleep(0);
        green.findViewById(R.id.btnNow).performClick();
        // The dialog read after btnNow also carries the green dialog theme.
        assertEquals(R.style.DialogThemeGreen, theme(ShadowAlertDialog.getLatestAlertDialog().getContext()));
    }
}
