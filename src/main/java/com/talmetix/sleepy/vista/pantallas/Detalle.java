/*
 * Shows six bedtime or wake-up options for a given time, one for each count of 90-minute sleep
 * cycles from six down to one, each padded by the user's time to fall asleep. The hour and minute
 * arrive as intent extras together with an action code that picks the direction: forward from a
 * bedtime or backward from a wake time. The shared calendar is rebuilt from those extras before
 * each derived time, because every addition changes it. Tapping a row asks for confirmation, then
 * saves a history record and hands the hour and minute to the system alarm app.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.controlador.provider.DaoRegistro;
import com.talmetix.sleepy.controlador.receivers.BroadcastAlarma;
import com.talmetix.sleepy.modelo.Alarma;
import com.talmetix.sleepy.modelo.Registro;
import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.vista.adapters.AdapterAlarma;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class Detalle extends AppCompatActivity implements AdapterAlarma.OnItemClickListener {

    /**
     * Rows in build order: index 0 holds nine hours (six cycles) and index 5 holds one and a half
     * hours (one cycle).
     */
    private ArrayList<Alarma> mArrayList;
    private int horas, minutos;
    /**
     * Scratch calendar shared by setTime, getAlarmasList and programarAlarmar; its value only
     * means something right after setTime and the offsets that follow it.
     */
    private Calendar calendar;
    /**
     * Minutes to fall asleep, added to every forward result and subtracted from every backward
     * one.
     */
    private int timeToSleep;
    private MyPreferences preferences;
    /**
     * Snapshot of the base time taken before the list is built, because building the list leaves
     * the calendar moved by the last offset.
     */
    private Date date;
    private int action;
    private DaoRegistro daoCiclo;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new MyPreferences(this);

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it; a stored value outside these three cases keeps the theme from the manifest.
        switch (preferences.getCustomTheme()) {
            case "blue":
                setTheme(R.style.AppTheme);
                break;
            case "pink":
                setTheme(R.style.AppThemePink);
                break;
            case "green":
                setTheme(R.style.AppThemeGreen);
                break;
        }

        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle);

        // Now and wake-up mean the given time is a bedtime and the list shows wake times; any other
        // value means the given time is a wake time and the list shows bedtimes. A missing extra
        // counts as now.
        action = getIntent().getIntExtra("action",Calcular.ACTION_CALCULAR_AHORA);
        horas = getIntent().getIntExtra("horas", 0);
        minutos = getIntent().getIntExtra("minutos",0);
        timeToSleep = preferences.getTimeToSleep();

        // Must run before the snapshot and the headings, which read the calendar it builds.
        setTime();
        date = calendar.getTime();

        Toolbar toolbar = findViewById(R.id.detalleToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView subtitulo = findViewById(R.id.txtSubtituloDetalle);
        TextView column3 = findViewById(R.id.txtActionDetalle);

        // Uses the same action test as getAlarmasList, so the heading and the third column name
        // the same direction as the rows.
        if (action == Calcular.ACTION_CALCULAR_AHORA || action == Calcular.ACTION_CALCULAR_DESPERTAR) {
            subtitulo.setText(getResources().getString(R.string.detailsSubtitleBed) + " "
                    + new SimpleDateFormat("hh:mm a").format(date));
            column3.setText(getResources().getString(R.string.detailsColumnWake));
        }else {
            subtitulo.setText(getResources().getString(R.string.detailsSubtitleWake) + " "
                    + new SimpleDateFormat("hh:mm a").format(date));
            column3.setText(getResources().getString(R.string.detailsColumnBed));
        }

        mArrayList = getAlarmasList();
        AdapterAlarma mAdapter = new AdapterAlarma(this,mArrayList,this);
        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        daoCiclo = new DaoRegistro(this);

        // Brought to the front so the banner is drawn over the list.
        mAdView = findViewById(R.id.adViewDetalle);
        mAdView.bringToFront();
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("690AAF28AFB8AC19EB2007AF4714FAA2")
                .addTestDevice("4AFA965FECC9473C1582A58B62D6DBC8")
                .build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                // Closes this screen and returns to whatever started it.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(int position) {
        // Rows are stored from six cycles down, so position 0 maps to 6 cycles and position 5 maps
        // to 1 cycle.
        setAlarm(mArrayList.get(position),6 - position);
    }

    /**
     * Keeps today's date and the current seconds and milliseconds and replaces only the hour and
     * minute; with no extras the result is 00:00 today.
     */
    private void setTime(){
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, horas);
        calendar.set(Calendar.MINUTE, minutos);
    }

    /**
     * Each branch calls setTime again before adding its offset, because add works on the shared
     * calendar and the offsets would otherwise pile up. Each offset is the cycle count times 90
     * minutes plus timeToSleep. Example: for a bedtime of 23:00 with timeToSleep 15, six cycles
     * give 23:00 + 9 h = 08:00 the next day, + 15 = 08:15, and five cycles give 06:00 + 45 =
     * 06:45. Backward from a 07:00 wake time, six cycles give 22:00 the day before, − 15 = 21:45.
     */
    private ArrayList<Alarma> getAlarmasList(){

        ArrayList<Alarma> list = new ArrayList<>();

        for (int i=6; i>=1; i--){
            switch (i){
                case 6:
                    if (action == Calcular.ACTION_CALCULAR_AHORA || action == Calcular.ACTION_CALCULAR_DESPERTAR){
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,9);
                        calendar.add(Calendar.MINUTE,timeToSleep);
                    }else {
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,-9);
                        calendar.add(Calendar.MINUTE,-timeToSleep);
                    }
                    // The second argument is the hours of sleep, which is the cycle count times
                    // 1.5.
                    list.add(new Alarma(calendar.getTime(),9.0));
                    break;

                case 5:
                    if (action == Calcular.ACTION_CALCULAR_AHORA || action == Calcular.ACTION_CALCULAR_DESPERTAR){
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,7);
                        calendar.add(Calendar.MINUTE,30 + timeToSleep);
                    }else {
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,-7);
                        calendar.add(Calendar.MINUTE,-30 - timeToSleep);
                    }
                    list.add(new Alarma(calendar.getTime(),7.5));
                    break;

                case 4:
                    if (action == Calcular.ACTION_CALCULAR_AHORA || action == Calcular.ACTION_CALCULAR_DESPERTAR){
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,6);
                        calendar.add(Calendar.MINUTE,timeToSleep);
                    }else {
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,-6);
                        calendar.add(Calendar.MINUTE,-timeToSleep);
                    }
                    list.add(new Alarma(calendar.getTime(),6.0));
                    break;

                case 3:
                    if (action == Calcular.ACTION_CALCULAR_AHORA || action == Calcular.ACTION_CALCULAR_DESPERTAR){
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,4);
                        calendar.add(Calendar.MINUTE,30 + timeToSleep);
                    }else {
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,-4);
                        calendar.add(Calendar.MINUTE,-30 - timeToSleep);
                    }
                    list.add(new Alarma(calendar.getTime(),4.5));
                    break;

                case 2:
                    if (action == Calcular.ACTION_CALCULAR_AHORA || action == Calcular.ACTION_CALCULAR_DESPERTAR){
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,3);
                        calendar.add(Calendar.MINUTE,timeToSleep);
                    }else {
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,-3);
                        calendar.add(Calendar.MINUTE,-timeToSleep);
                    }
                    list.add(new Alarma(calendar.getTime(),3.0));
                    break;

                case 1:
                    if (action == Calcular.ACTION_CALCULAR_AHORA || action == Calcular.ACTION_CALCULAR_DESPERTAR){
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,1);
                        calendar.add(Calendar.MINUTE,30 + timeToSleep);
                    }else {
                        setTime();
                        calendar.add(Calendar.HOUR_OF_DAY,-1);
                        calendar.add(Calendar.MINUTE,-30 - timeToSleep);
                    }
                    list.add(new Alarma(calendar.getTime(),1.5));
                    break;
            }
        }

        return list;
    }

    /**
     * Schedules a broadcast only when the given time is a bedtime; for a wake time it does
     * nothing.
     */
    private void programarAlarmar(Date alarma) {

        setTime();

        if (action == Calcular.ACTION_CALCULAR_AHORA || action == Calcular.ACTION_CALCULAR_DESPERTAR){
            Intent i = new Intent(this, BroadcastAlarma.class);
            // A fixed request code with the same intent yields the same PendingIntent, so setting
            // a new alarm replaces the previous one in AlarmManager.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234, i, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarma.getTime(), pendingIntent);
            // Integer division truncates to whole hours, so 7 h 45 min after the base time is
            // shown as 7.
            Toast.makeText(this, "La alarma sonará en: " + (alarma.getTime() - date.getTime()) / (60 * 60 * 1000) + "hrs.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * noCiclos is saved in the history record as the cycle count of the chosen row.
     */
    private void setAlarm(Alarma alarma, int noCiclos){

        final DaoRegistro daoHistorial = new DaoRegistro(this);
        Resources res = getResources();
        AlertDialog dialog = null;

        // Only these three themes create a dialog; any other stored value leaves it null, and
        // requireNonNull below then throws.
        switch (preferences.getCustomTheme()){
            case "blue":
                dialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
                break;

            case "pink":
                dialog = new AlertDialog.Builder(this, R.style.DialogThemePink).create();
                break;

            case "green":
                dialog = new AlertDialog.Builder(this, R.style.DialogThemeGreen).create();
                break;
        }

        Objects.requireNonNull(dialog).setTitle(res.getString(R.string.Alert));
        dialog.setMessage(res.getString(R.string.detailsSetAlarm) + " "
                + new SimpleDateFormat("hh:mm a").format(alarma.getAlrarma())
                + " ?");

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(R.string.Accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The record's date takes the 24-hour field, so it sorts by time of day; the alarm
                // time is shown with its AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat stf = new SimpleDateFormat("hh:mm a");

                // The record is stamped with the moment of confirmation, not with the alarm time.
                Date currentDate = new Date(System.currentTimeMillis());

                Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
                // Date.getHours uses the local time zone and the 0–23 range, which is what
                // EXTRA_HOUR expects.
                i.putExtra(AlarmClock.EXTRA_HOUR,alarma.getAlrarma().getHours());
                i.putExtra(AlarmClock.EXTRA_MINUTES, alarma.getAlrarma().getMinutes());

                // The record is written before the clock app is launched, so it is kept even if
                // that launch fails.
                daoHistorial.createRegistro(new Registro(sdf.format(currentDate),stf.format(alarma.getAlrarma()),noCiclos));
                startActivity(i);

            }
        });
        // A null listener makes Cancel only close the dialog.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, res.getString(R.string.Cancel), (DialogInterface.OnClickListener) null);
        dialog.show();

    }

}
