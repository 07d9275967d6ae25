/*
 * Tests the sleep calculator's path from the Calcular tab, through Loading and TimePickerLayout,
 * to Detalle. Detalle's rows list cycle counts with the times they give, and a confirmed row ends
 * in a stored Registro and an alarm intent. Detalle takes its input only from the extras action,
 * horas and minutos. Tests either check those extras on the started intent with assertDetalle, or
 * build Detalle directly with them. The stored time to sleep is added to or taken from every
 * calculated time. With 14 minutes and a 23:00 bedtime, five cycles wake at 23:00 + 14 min + 7.5 h
 * = 06:44.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.AlarmClock;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.talmetix.sleepy.controlador.provider.DaoRegistro;
import com.talmetix.sleepy.modelo.Registro;
import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.vista.componentes.Loading;
import com.talmetix.sleepy.vista.componentes.TimePickerLayout;
import com.talmetix.sleepy.vista.pantallas.Calcular;
import com.talmetix.sleepy.vista.pantallas.Detalle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The tall h1200dp screen lets all six Detalle rows be laid out, since
 * findViewHolderForAdapterPosition returns a holder only for a row that is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CalcularTest {

    private MyPreferences preferences;

    @Before
    public void setUp() {
        // Clearing the cached database helper gives each test an empty database.
        Host.newDatabase();
        preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        Host.bindPlayerService();
    }

    private static void wait(int millis) {
        // idleFor moves the main looper's clock forward and runs each task due by then, so the
        // Loading delay passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The default of -1 makes a missing extra fail the check instead of matching a zero.
     */
    private static void assertDetalle(Intent intent, int action, int hours, int minutes) {
        assertEquals(Detalle.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getIntExtra("action", -1));
        assertEquals(hours, intent.getIntExtra("horas", -1));
        assertEquals(minutes, intent.getIntExtra("minutos", -1));
    }

    /**
     * Builds Detalle straight from its extras, skipping MainActivity and the Loading delay; setup
     * runs the lifecycle through resume, so the list is filled.
     */
    private static Detalle detalle(int action, int hours, int minutes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detalle.class)
                .putExtra("action", action).putExtra("horas", hours).putExtra("minutos", minutes);
        return Robolectric.buildActivity(Detalle.class, intent).setup().get();
    }

    /** Texts of the shown rows: cycles, hours and alarm time. */
    private static List<String> rows(Detalle detalle) {
        RecyclerView list = detalle.findViewById(R.id.mRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView cycles = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtCiclos);
            TextView hours = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtHoras);
            TextView time = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btnAlarma);
            rows.add(cycles.getText() + " | " + hours.getText() + " | " + time.getText());
        }
        return rows;
    }

    /**
     * Formats times as the rows show them: 12-hour form with AM or PM in the default locale, so
     * at(23, 0) gives 11:00 PM.
     */
    private static String at(int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("hh:mm a").format(calendar.getTime());
    }

    @Test
    public void nowShowsLoadingThenDetalleWithTheCurrentTime() {
        // A stored time to sleep skips the input dialog that a click shows when none is set.
        preferences.setTimeToSleep(14);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        Calendar now = Calendar.getInstance();
        main.findViewById(R.id.btnNow).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The loading dialog holds for 2500 ms: at 2499 ms nothing has started, and the last
        // millisecond opens Detalle and closes the dialog.
        wait(2499);
        assertNull(shadowOf(main).getNextStartedActivity());
        wait(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertDetalle(shadowOf(main).getNextStartedActivity(), Calcular.ACTION_CALCULAR_AHORA,
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

        // The screen closes while it waits: nothing opens
        main.findViewById(R.id.btnNow).performClick();
        // Destroying the screen before the delay ends must drop the pending open, so nothing
        // starts even after the full 2500 ms.
        screen.pause().stop().destroy();
        wait(2500);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wakeUpAndSleepButtonsOpenThePickerWithTheirAction() {
        preferences.setTimeToSleep(14);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Each button starts TimePickerLayout with its own action constant as the action extra;
        // the picker, not MainActivity, collects the time.
        main.findViewById(R.id.btnDespertare).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(TimePickerLayout.class.getName(), picker.getComponent().getClassName());
        assertEquals(Calcular.ACTION_CALCULAR_DESPERTAR, picker.getIntExtra("action", -1));
        main.findViewById(R.id.btnDormire).performClick();
        assertEquals(Calcular.ACTION_CALCULAR_DORMIR, shadowOf(main).getNextStartedActivity().getIntExtra("action", -1));
    }

    /**
     * Native graphics gives views real text metrics, so the Accept height check measures laid-out
     * text instead of zero sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickerShowsItsActionAndAcceptOpensDetalleWithThePickedTime() {
        preferences.setTimeToSleep(14);
        TimePickerLayout picker = Robolectric.buildActivity(TimePickerLayout.class,
                new Intent().putExtra("action", Calcular.ACTION_CALCULAR_DORMIR)).setup().get();
        TextView title = picker.findViewById(R.id.txtActionTitlePicker);
        TextView message = picker.findViewById(R.id.txtActionMessagePicker);
        // Computing bedtimes asks the user for a wake-up time, hence the wake-up title; the
        // message names the 14 minutes to fall asleep.
        assertEquals(picker.getString(R.string.PickerViewTitleWakeUp), title.getText().toString());
        assertTrue(message.getText().toString().contains(" 14 "));
        TextView accept = picker.findViewById(R.id.btnAceptar);
        // The button must be at least as tall as its vertical padding plus one line of text, or
        // its label is clipped.
        assertTrue("Accept has no room for its text", accept.getHeight() >= accept.getPaddingTop()
                + accept.getPaddingBottom() + accept.getLineHeight());

        TimePicker timePicker = picker.findViewById(R.id.timePicker);
        timePicker.setCurrentHour(7);
        timePicker.setCurrentMinute(5);
        picker.findViewById(R.id.btnAceptar).performClick();
        // Accept shows the loading dialog first; after 2500 ms Detalle starts with the picked
        // 07:05, and the picker finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        wait(2500);
        assertDetalle(shadowOf(picker).getNextStartedActivity(), Calcular.ACTION_CALCULAR_DORMIR, 7, 5);
        assertTrue(picker.isFinishing());

        picker = Robolectric.buildActivity(TimePickerLayout.class,
                new Intent().putExtra("action", Calcular.ACTION_CALCULAR_DESPERTAR)).setup().get();
        title = picker.findViewById(R.id.txtActionTitlePicker);
        // The wake-up action asks for a bedtime, and Cancel closes the picker without opening
        // anything.
        assertEquals(picker.getString(R.string.PickerViewTitleGoToBed), title.getText().toString());
        picker.findViewById(R.id.btnCancelar).performClick();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void withoutTimeToSleepTheInputDialogComesFirstAndTheClickReplays() {
        // No time to sleep is stored here, so the first click opens the input dialog instead of
        // the loading one.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnNow).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // The minutes field is the second child of the dialog's custom layout.
        EditText minutes = (EditText) ((LinearLayout) shadowOf(input).getView()).getChildAt(1);

        // Accepting an empty field shows a toast, stores nothing and opens nothing.
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Try to enter a valid number.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, preferences.getTimeToSleep());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnNow).performClick();
        input = ShadowAlertDialog.getLatestAlertDialog();
        minutes = (EditText) ((LinearLayout) shadowOf(input).getView()).getChildAt(1);
        // A valid entry is stored, and the Now click that asked for it then goes on: Loading runs
        // and Detalle opens after its delay.
        minutes.setText("20");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, preferences.getTimeToSleep());
        wait(2500);
        assertEquals(Detalle.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detalleListsWakeTimesFromABedtime() {
        preferences.setTimeToSleep(14);
        // Each row adds the 14 minutes plus 90 minutes per cycle to 23:00, listed from six cycles
        // down to one. Six cycles give 23:14 + 9 h = 08:14; one cycle gives 23:14 + 1.5 h = 00:44.
        Detalle detalle = detalle(Calcular.ACTION_CALCULAR_DESPERTAR, 23, 0);
        TextView subtitle = detalle.findViewById(R.id.txtSubtituloDetalle);
        TextView column = detalle.findViewById(R.id.txtActionDetalle);
        assertEquals(detalle.getString(R.string.detailsSubtitleBed) + " " + at(23, 0), subtitle.getText().toString());
        assertEquals(detalle.getString(R.string.detailsColumnWake), column.getText().toString());
        List<String> rows = rows(detalle);
        assertEquals(6, rows.size());
        assertEquals("6 cycles | Sleep: 9.0 hrs. | " + at(8, 14), rows.get(0));
        assertEquals("5 cycles | Sleep: 7.5 hrs. | " + at(6, 44), rows.get(1));
        assertEquals("4 cycles | Sleep: 6.0 hrs. | " + at(5, 14), rows.get(2));
        assertEquals("3 cycles | Sleep: 4.5 hrs. | " + at(3, 44), rows.get(3));
        assertEquals("2 cycles | Sleep: 3.0 hrs. | " + at(2, 14), rows.get(4));
        assertEquals("1 cycle | Sleep: 1.5 hrs. | " + at(0, 44), rows.get(5));
        assertTrue(((AdView) detalle.findViewById(R.id.adViewDetalle)).isLoading());
    }

    @Test
    public void detalleListsBedtimesFromAWakeTime() {
        preferences.setTimeToSleep(14);
        // Bedtimes count back from the wake time by the cycles, then by the 14 minutes. So 07:00 -
        // 9 h - 14 min = 21:46, 07:00 - 7.5 h - 14 min = 23:16 and 07:00 - 1.5 h - 14 min = 05:16.
        Detalle detalle = detalle(Calcular.ACTION_CALCULAR_DORMIR, 7, 0);
        TextView column = detalle.findViewById(R.id.txtActionDetalle);
        assertEquals(detalle.getString(R.string.detailsColumnBed), column.getText().toString());
        List<String> rows = rows(detalle);
        assertTrue(rows.get(0).endsWith(at(21, 46)));
        assertTrue(rows.get(1).endsWith(at(23, 16)));
        assertTrue(rows.get(5).endsWith(at(5, 16)));
        assertTrue(rows.get(5).startsWith("1 cycle |"));
        assertTrue(shadowOf(detalle).clickMenuItem(android.R.id.home));
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void acceptingARowStoresTheRecordAndSetsTheAlarm() {
        preferences.setTimeToSleep(14);
        // The now action lays rows out as wake times, as the wake-up case does, so row 1 is five
        // cycles at 06:44.
        Detalle detalle = detalle(Calcular.ACTION_CALCULAR_AHORA, 23, 0);
        RecyclerView list = detalle.findViewById(R.id.mRecyclerView);
        DaoRegistro dao = new DaoRegistro(detalle);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detalle.getString(R.string.detailsSetAlarm) + " " + at(6, 44) + " ?",
                shadowOf(confirm).getMessage().toString());
        // Declining leaves the database empty, which getRegistroList reports as null, and starts
        // no alarm.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dao.getRegistroList(DaoRegistro.TYPE_ALL));
        assertNull(shadowOf(detalle).getNextStartedActivity());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting starts the set-alarm intent with the row's hour and minute. It also stores one
        // record of the row's cycles, its 12-hour time and the current date to the minute.
        Intent alarm = shadowOf(detalle).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(6, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(44, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        Registro registro = dao.getRegistroList(DaoRegistro.TYPE_ALL).get(0);
        assertEquals(5, registro.getNoCiclos());
        assertEquals("06:44 AM", registro.getTime());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), registro.getDate());
    }

    @Test
    public void loadingOpensDetalleWithItsExtrasAfterTwoAndAHalfSeconds() {
        // Loading passes its extras on as they are and finishes when it opens Detalle.
        Intent intent = new Intent().putExtra("action", 2).putExtra("horas", 6).putExtra("minutos", 30);
        Loading loading = Robolectric.buildActivity(Loading.class, intent).setup().get();
        assertFalse(loading.isFinishing());
        wait(2500);
        assertTrue(loading.isFinishing());
        assertDetalle(shadowOf(loading).getNextStartedActivity(), 2, 6, 30);
    }
}
