/*
 * Tests the Historial tab of MainActivity and the DaoRegistro behind it. Records written through
 * the DAO must show as a newest-first list, a line chart of cycles per day and three averages. The
 * week, month and all buttons reload the list with their limits of 7, 30 and every record, and
 * mark the chosen button with the theme's accent. Other tests delete a row, return to the screen
 * after a record is added, store a date that can't be parsed, and use the DAO alone.
 */
package com.talmetix.sleepy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.sleepy.controlador.provider.DaoRegistro;
import com.talmetix.sleepy.modelo.Registro;
import com.talmetix.sleepy.utils.MyPreferences;

import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.models.ValueLinePoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall screen gives room for the rows read here, so findViewHolderForAdapterPosition returns
 * their holders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HistorialTest {

    private DaoRegistro dao;

    @Before
    public void setUp() {
        // Each test starts with no stored records.
        Host.newDatabase();
        dao = new DaoRegistro(RuntimeEnvironment.getApplication());
        Host.bindPlayerService();
    }

    /** Stores one record a day from 2026-11-01 on, cycles 1 to 6 in turn; day 1 is the oldest. */
    private void storeDays(int days) {
        for (int day = 1; day <= days; day++) {
            // Day 31 falls on 2026-12-01, the newest date; the cycle formula wraps back to 1 on
            // days 7, 13 and so on.
            String date = LocalDate.of(2026, 10, 31).plusDays(day) + " 10:30";
            dao.createRegistro(new Registro(date, "06:44", 1 + (day - 1) % 6));
        }
    }

    private static MainActivity showHistorial(ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        // Idling runs the pending main-thread work, such as the committed fragment transaction,
        // before any view is read.
        main.findViewById(R.id.tabHistorial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static List<String> chartLabels(MainActivity main) {
        ValueLineChart chart = main.findViewById(R.id.cubiclinechart);
        assertEquals(1, chart.getDataSeries().size());
        List<String> labels = new ArrayList<>();
        for (ValueLinePoint point : chart.getDataSeries().get(0).getSeries()) {
            // Each point reads as label=value; the value is cut to an int because cycle counts are
            // whole.
            labels.add(point.getLegendLabel() + "=" + (int) point.getValue());
        }
        return labels;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String row(MainActivity main, int position, int id) {
        RecyclerView list = main.findViewById(R.id.recyclerViewHistorial);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int count(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.recyclerViewHistorial)).getAdapter().getItemCount();
    }

    @Test
    public void historialListsChartsAndAveragesTheNewestRecords() {
        dao.createRegistro(new Registro("2026-12-01 10:30", "06:44", 4));
        dao.createRegistro(new Registro("2026-12-03 10:30", "08:14", 6));
        dao.createRegistro(new Registro("2026-12-02 10:30", "05:14", 5));
        MainActivity main = showHistorial(Robolectric.buildActivity(MainActivity.class));

        assertEquals(3, count(main));
        // The records were inserted out of date order, yet the list and chart run newest first.
        // Each row shows the date without its time, plus the cycles; the chart brackets the points
        // with zero-valued Inicio and Fin.
        assertEquals("2026-12-03. 6 cycles", row(main, 0, R.id.txtHistorialFecha));
        assertEquals("08:14", row(main, 0, R.id.txtHistorialHora));
        assertEquals("2026-12-01. 4 cycles", row(main, 2, R.id.txtHistorialFecha));
        assertEquals(List.of("Inicio=0", "Dec 3=6", "Dec 2=5", "Dec 1=4", "Fin=0"), chartLabels(main));
        // All three averages are (4 + 6 + 5) / 3 = 5.00, since every record falls within the week
        // and month limits.
        assertEquals("5.00", text(main, R.id.txtHistorialPromedioSemana));
        assertEquals("5.00", text(main, R.id.txtHistorialPromedioMes));
        assertEquals("5.00", text(main, R.id.txtHistorialPromedioTodo));
    }

    @Test
    public void weekMonthAndAllReloadWithTheirLimitsAndTakeTheAccent() {
        // With the pink theme, the selected button's background is colorAccentPink and the other
        // buttons are transparent.
        new MyPreferences(RuntimeEnvironment.getApplication()).setCustomThemePink();
        storeDays(31);
        MainActivity main = showHistorial(Robolectric.buildActivity(MainActivity.class));
        // The week view opens first, showing the newest 7 of the 31 records.
        assertEquals(7, count(main));

        View month = main.findViewById(R.id.btnHistorialMes);
        month.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, count(main));
        // The chart holds the 30 month points plus Inicio and Fin.
        assertEquals(32, chartLabels(main).size());
        int pink = ContextCompat.getColor(main, R.color.colorAccentPink);
        assertEquals(pink, ((ColorDrawable) month.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) main.findViewById(R.id.btnHistorialSemana).getBackground()).getColor());

        main.findViewById(R.id.btnHistorialTodo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31, count(main));
        assertEquals(pink, ((ColorDrawable) main.findViewById(R.id.btnHistorialTodo).getBackground()).getColor());

        main.findViewById(R.id.btnHistorialSemana).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, count(main));
        // The newest record is day 31, whose cycle count is 1 + 30 % 6 = 1; the row still reads
        // "cycles".
        assertEquals("2026-12-01. 1 cycles", row(main, 0, R.id.txtHistorialFecha));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) month.getBackground()).getColor());
    }

    @Test
    public void deletingARowRemovesItEverywhere() {
        dao.createRegistro(new Registro("2026-12-01 10:30", "06:44", 4));
        dao.createRegistro(new Registro("2026-12-02 10:30", "08:14", 6));
        MainActivity main = showHistorial(Robolectric.buildActivity(MainActivity.class));

        ((RecyclerView) main.findViewById(R.id.recyclerViewHistorial)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btnHistorialEliminar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, dao.getRegistroList(DaoRegistro.TYPE_ALL).size());
        assertEquals(1, count(main));
        assertEquals("2026-12-01. 4 cycles", row(main, 0, R.id.txtHistorialFecha));
        assertEquals(List.of("Inicio=0", "Dec 1=4", "Fin=0"), chartLabels(main));
        assertEquals("4.00", text(main, R.id.txtHistorialPromedioTodo));
    }

    @Test
    public void comingBackToTheScreenReloadsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = showHistorial(controller);
        assertEquals(0, count(main));
        // Stopping and restarting the activity must reload the tab, so a record added while it was
        // stopped shows up with its average.
        controller.pause().stop();
        dao.createRegistro(new Registro("2026-12-02 10:30", "08:14", 6));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(main));
        assertEquals("6.00", text(main, R.id.txtHistorialPromedioSemana));
    }

    @Test
    public void aDateThatDoesNotParseIsLeftOffTheChart() {
        dao.createRegistro(new Registro("2026-12-02 10:30", "08:14", 6));
        // The list keeps a record whose date can't be parsed, while the chart leaves it out.
        dao.createRegistro(new Registro("yesterday", "08:14", 3));
        MainActivity main = showHistorial(Robolectric.buildActivity(MainActivity.class));
        assertEquals(2, count(main));
        assertEquals(List.of("Inicio=0", "Dec 2=6", "Fin=0"), chartLabels(main));
    }

    @Test
    public void daoCreatesUpdatesFindsAndDeletes() {
        dao.createRegistro(new Registro("2026-12-01 10:30", "06:44", 4));
        Registro stored = dao.getRegistroByDate("2026-12-01 10:30");
        assertEquals("06:44", stored.getTime());
        assertEquals(4, stored.getNoCiclos());

        // An update by id returns true and moves the record to its new date, so the old date no
        // longer finds it.
        assertTrue(dao.updateRegistro(new Registro(stored.getId(), "2026-12-05 10:30", "09:00", 2)));
        assertNull(dao.getRegistroByDate("2026-12-01 10:30"));
        Registro updated = dao.getRegistroByDate("2026-12-05 10:30");
        assertEquals(2, updated.getNoCiclos());
        assertEquals("06:44", updated.getTime());

        // Once the only record is deleted, the all list is null rather than empty.
        dao.deleteRegistro(stored.getId());
        assertNull(dao.getRegistroList(DaoRegistro.TYPE_ALL));
    }

    @Test
    public void daoListsNewestFirstWithinTheWeekAndMonthLimits() {
        // Thirty-five days exceed both limits, so week and month are cut to 7 and 30, while all
        // returns every record.
        storeDays(35);
        List<Registro> week = dao.getRegistroList(DaoRegistro.TYPE_WEEK);
        assertEquals(7, week.size());
        assertEquals(30, dao.getRegistroList(DaoRegistro.TYPE_MOUNTH).size());
        List<Registro> all = dao.getRegistroList(DaoRegistro.TYPE_ALL);
        assertEquals(35, all.size());
        for (int i = 1; i < all.size(); i++) {
            // Dates have the yyyy-MM-dd HH:mm form, so string order is date order; each date being
            // strictly greater than the next means newest first with no repeats.
            assertTrue(all.get(i - 1).getDate().compareTo(all.get(i).getDate()) > 0);
        }
    }

    @Test
    public void daoAveragesAllMonthAndWeekAndGivesZerosWhenEmpty() {
        // With no records, the DAO gives 0 for all three averages.
        assertArrayEquals(new double[]{0, 0, 0}, dao.getPromedios(), 0);
        storeDays(31);
        // All 31: 5 rounds of 1..6 plus a 1; month: the newest 30 (days 2..31); week: days 25..31.
        assertArrayEquals(new double[]{106 / 31.0, 105 / 30.0, 22 / 7.0}, dao.getPromedios(), 1e-9);
    }
}
