/*
 * Lets the user pick a time in a dialog-styled screen whose title depends on the "action" extra:
 * going to bed or waking up. Accept shows a loading dialog for 2.5 seconds, then reads the picker
 * and opens Detalle with the action, hour and minute, closing this screen; Cancel just closes it.
 * The saved theme preference is applied before super.onCreate so the layout inflates with it.
 */
package com.talmetix.sleepy.vista.componentes;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.vista.pantallas.Calcular;
import com.talmetix.sleepy.vista.pantallas.Detalle;

/*
Actividad con un TimePicker para que el usuario elija la hora,
mostrada con tema de Dialogo
 */

public class TimePickerLayout extends AppCompatActivity implements View.OnClickListener {
    /**
     * The picker is read only when the loading delay ends, so a change made while the dialog is
     * showing still counts.
     */
    private TimePicker timePicker;
    /**
     * Stored in onCreate so the delayed Runnable can pass it on unchanged.
     */
    private int action;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyPreferences myPreferences = new MyPreferences(this);
        String theme = myPreferences.getCustomTheme();
        switch (theme) {
            case "green":
                setTheme(R.style.DialogThemeGreen);
                break;
            case "pink":
                setTheme(R.style.DialogThemePink);
                break;
            case "blue":
                setTheme(R.style.DialogTheme);
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        // A missing action reads as ACTION_CALCULAR_AHORA and so takes the wake-up title branch.
        action = getIntent().getIntExtra("action",Calcular.ACTION_CALCULAR_AHORA);
        TextView txtActionTitle = findViewById(R.id.txtActionTitlePicker);
        TextView txtActionMessage = findViewById(R.id.txtActionMessagePicker);
        int timeToSleep = myPreferences.getTimeToSleep();
        // Only ACTION_CALCULAR_DESPERTAR gets the go-to-bed title; ACTION_CALCULAR_DORMIR and
        // ACTION_CALCULAR_AHORA both get the wake-up title. The message, built from the saved
        // sleep length, is the same text in both branches.
        if(action == Calcular.ACTION_CALCULAR_DESPERTAR){
            txtActionTitle.setText(getResources().getString(R.string.PickerViewTitleGoToBed));
            txtActionMessage.setText(getResources().getString(R.string.PickerViewDialog1) + " " +
                    timeToSleep + " " +
                    getResources().getString(R.string.PickerViewDialog2));
        }else{
            txtActionTitle.setText(getResources().getString(R.string.PickerViewTitleWakeUp));
            txtActionMessage.setText(getResources().getString(R.string.PickerViewDialog1) + " " +
                    timeToSleep + " " +
                    getResources().getString(R.string.PickerViewDialog2));
        }


        TextView btnCancel = findViewById(R.id.btnCancelar);
        btnCancel.setOnClickListener(this);
        TextView btnAccept = findViewById(R.id.btnAceptar);
        btnAccept.setOnClickListener(this);

        timePicker = findViewById(R.id.timePicker);
    }

    @Override
    public void onClick(final View view) {
        // The dialog is built on every tap but only shown on the accept path.
        final AlertDialog loading = new AlertDialog.Builder(this).create();
        if(view.getId() == R.id.btnCancelar){
            finish();
        }else{
            loading.setView(getLayoutInflater().inflate(R.layout.activity_loading, null));
            loading.show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    loading.dismiss();
                    // getCurrentHour gives the 24-hour value, so 9:30 PM is sent as hours 21 and
                    // minutes 30.
                    showDetailsActivity(action, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
            }, 2500);
        }

    }


    void showDetailsActivity(int action,int hours, int minutos){
        Intent intent = new Intent(this, Detalle.class);
        intent.putExtra("action",action);
        intent.putExtra("horas", hours);
        intent.putExtra("minutos", minutos);
        // finish comes after startActivity and removes the picker, so going back from Detalle
        // skips it.
        startActivity(intent);
        finish();
    }
}
