package com.talmetix.sleepy.controlador.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.talmetix.sleepy.vista.pantallas.ApagarAlarma;

/**
 * Runs when the alarm broadcast arrives and opens the screen where the user turns the alarm off.
 */
public class BroadcastAlarma extends BroadcastReceiver {

    /*
    Clase que abre la pantalla para apagar la alarma
    cuando la alarma ha finalizado
     */

    @Override
    public void onReceive(Context context, Intent intent) {

            Intent intentFinalizarAlarma = new Intent(context, ApagarAlarma.class);
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            intentFinalizarAlarma.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startActivity(context, intentFinalizarAlarma, null);
    }
}
