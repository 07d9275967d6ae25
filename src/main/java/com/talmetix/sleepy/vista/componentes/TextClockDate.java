package com.talmetix.sleepy.vista.componentes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/*
Formato para el TextClock Widget que muestra la fecha actual.
En caso de que el idioma del dispositivo sea diferente al inglés, muestra
el idioma como esta pre-establecido en Android.
 */

public class TextClockDate extends TextClock {
    public TextClockDate(Context context) {
        super(context);
        setLocaleDateFormat();
    }

    public TextClockDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLocaleDateFormat();
    }

    public TextClockDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLocaleDateFormat();
    }

    /**
     * Day and month names are fixed once, when the view is built, so they do not change if the
     * date changes while it is shown.
     */
    private void setLocaleDateFormat(){
        Locale currentLocale = getResources().getConfiguration().locale;
        // The calendar is read at construction time in the default time zone and the current
        // configuration's locale.
        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getDefault(), currentLocale);

        //Nombre del dia de la semana en texto, según el idioma pre-establecido
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, currentLocale);

        //Nombre del mes completo en texto según el idioma pre-establecido
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, currentLocale);

        //Formato para las 12 horas
        setFormat12Hour("'" + day + "' '" + month + "' dd, yyyy " );

        //Formato para las 24 horas
        setFormat24Hour("'" + day + "', dd '" + month + "' yyyy");

    }
}
