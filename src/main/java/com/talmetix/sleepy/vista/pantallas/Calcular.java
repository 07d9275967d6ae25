/*
 * Home fragment with three ways to work out sleep times: from now, from a wake-up time or from a
 * bed time. Before any of them it checks the saved sleep length; if that is zero or less, a dialog
 * asks for it, saves it and replays the same tap. "Now" waits 2.5 seconds behind a loading dialog
 * and then opens Detalle with the current hour and minute. The other two open TimePickerLayout
 * with their action code, which travels in the "action" extra that TimePickerLayout, Loading and
 * Detalle read.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.utils.Utils;
import com.talmetix.sleepy.vista.componentes.TimePickerLayout;

import java.util.Calendar;
import java.util.Objects;

public class Calcular extends Fragment implements View.OnClickListener {

    /**
     * Action codes 0, 1 and 2 are shared through the "action" extra, and other screens compare
     * against them, so the values must stay distinct.
     */
    public static final int ACTION_CALCULAR_AHORA = 0;
    public static final int ACTION_CALCULAR_DESPERTAR = 1;
    public static final int ACTION_CALCULAR_DORMIR = 2;
    /**
     * Set in onViewCreated; onClick uses it for the 50 ms tap buzz.
     */
    private Vibrator vibrator;

    public Calcular() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calcular, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Typeface font = ResourcesCompat.getFont(Objects.requireNonNull(getActivity()), R.font.raleway_regular);
        // These views are found through the hosting activity, not through the fragment's own view
        // argument.
        TextClock txtNow = getActivity().findViewById(R.id.txtHora);
        TextClock txtFecha = getActivity().findViewById(R.id.txtFecha);
        txtFecha.setTypeface(font);

        //Formato de la hora
        txtNow.setFormat12Hour(null);
        // With the 12-hour format set to null, TextClock uses the 24-hour one in both modes, so
        // the time always shows like "09:05 PM".
        txtNow.setFormat24Hour("hh:mm a");


        //Fuente para el textClock
        txtNow.setTypeface(font);

        //Botones con OnClick
        LinearLayout btnNow = getActivity().findViewById(R.id.btnNow);
        btnNow.setOnClickListener(this);
        LinearLayout btnDespertare = getActivity().findViewById(R.id.btnDespertare);
        btnDespertare.setOnClickListener(this);
        LinearLayout btnDormire = getActivity().findViewById(R.id.btnDormire);
        btnDormire.setOnClickListener(this);

        //instancia del vibrador
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onClick(final View view) {
        // The dialog is made on every tap but shown only on the "now" path.
        final AlertDialog loading = new AlertDialog.Builder(getContext()).create();
        // Mensaje mientras calcula
        // Intent para mostrar el TimePicker, o la actividad Detalle
        // con la hora actual.

        int timeToSleep = new MyPreferences(getActivity()).getTimeToSleep();

        switch (view.getId()){
            case R.id.btnNow:
                if(timeToSleep <= 0){
                    showTimeToSleepInput(view);
                }else{
                    // The time is captured at the tap, so the 2.5 s delay does not shift it; 22:40
                    // is sent as hours 22 and minutes 40.
                    final Calendar c = Calendar.getInstance();
                    vibrator.vibrate(50);
                    loading.setView(getLayoutInflater().inflate(R.layout.activity_loading, null));
                    loading.show();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // A screen rotated or closed meanwhile has left its activity, so
                            // nothing is shown.
                            if (isAdded()) {
                                loading.dismiss();
                                showDetailsActivity(ACTION_CALCULAR_AHORA, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                            }
                        }
                    }, 2500);
                }

                break;
            case R.id.btnDespertare:
                if(timeToSleep <= 0){
                    showTimeToSleepInput(view);
                }else{
                    vibrator.vibrate(50);
                    Intent intentPickDespertar = new Intent(getActivity(), TimePickerLayout.class);
                    intentPickDespertar.putExtra("action", ACTION_CALCULAR_DESPERTAR);
                    // TimePickerLayout shows its go-to-bed title for this code.
                    startActivity(intentPickDespertar);
                }
                break;
            case R.id.btnDormire:
                if(timeToSleep <= 0){
                    showTimeToSleepInput(view);
                }else{
                    vibrator.vibrate(50);
                    Intent intentPickDormir = new Intent(getActivity(), TimePickerLayout.class);
                    intentPickDormir.putExtra("action",ACTION_CALCULAR_DORMIR);
                    // TimePickerLayout treats this code like any value other than DESPERTAR and
                    // shows the wake-up title.
                    startActivity(intentPickDormir);
                }
                break;
        }
    }


    private void showDetailsActivity(int action, int hours, int minutos){
        Intent intent = new Intent(getActivity(), Detalle.class);
        intent.putExtra("action",action);
        intent.putExtra("horas", hours);
        intent.putExtra("minutos", minutos);
        // Unlike TimePickerLayout, this finishes nothing; the fragment's activity stays beneath
        // Detalle.
        startActivity(intent);
    }

    private void showTimeToSleepInput(final View view){
        final MyPreferences myPreferences = new MyPreferences(getActivity());
        final Utils utils = new Utils(getActivity());
        final Resources resources = getResources();
        LinearLayout layout = utils.getViewListForInputDialog(resources.getString(R.string.TimeToSleepMessage),
                resources.getString(R.string.TimeToSleepHint), InputType.TYPE_CLASS_NUMBER);

        // The cast needs the view at index 1 of the built layout to be an EditText; otherwise it
        // throws ClassCastException.
        final EditText input = (EditText) layout.getChildAt(1);

        String theme = myPreferences.getCustomTheme();
        AlertDialog myDialog = null;
        // Only these three names create a dialog; any other theme leaves myDialog null, and
        // requireNonNull below throws.
        switch (theme) {
            case "blue":
                 myDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme).create();
                break;
            case "pink":
                myDialog = new AlertDialog.Builder(getActivity(), R.style.DialogThemePink).create();
                break;
            case "green":
                myDialog = new AlertDialog.Builder(getActivity(), R.style.DialogThemeGreen).create();
                break;
        }

        Objects.requireNonNull(myDialog).setTitle(resources.getString(R.string.TimeToSleepTitle));
        myDialog.setView(layout);
        // A null listener makes the button just dismiss the dialog, so all the work happens in the
        // dismiss listener.
        myDialog.setButton(AlertDialog.BUTTON_POSITIVE,resources.getString(R.string.Accept),(DialogInterface.OnClickListener) null);
        // Runs on any dismissal, including back or an outside tap. Input "8" saves 8 and replays
        // onClick(view), so the original button goes ahead. "0" is saved too and the replay opens
        // this dialog again. Empty or non-numeric text throws NumberFormatException, shows a toast
        // and stops there.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try{
                    int timeToSleep = Integer.parseInt(input.getText().toString());
                    myPreferences.setTimeToSleep(timeToSleep);
                    onClick(view);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Try to enter a valid number.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        myDialog.show();
        // Focus is requested after show so the field is ready for typing.
        input.requestFocus();
    }
}
