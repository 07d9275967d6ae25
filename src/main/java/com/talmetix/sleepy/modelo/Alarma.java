/*
 * Holds an alarm moment as a Date together with a number of hours as a double; both fields are
 * mutable through the setters.
 */
package com.talmetix.sleepy.modelo;

import java.util.Date;

public class Alarma {
    private Date alrarma;
    private double horas;

    public Alarma(Date alrarma, double horas) {
        this.alrarma = alrarma;
        this.horas = horas;
    }

    public Date getAlrarma() {
        return alrarma;
    }

    public void setAlrarma(Date alrarma) {
        this.alrarma = alrarma;
    }

    public double getHoras() {
        return horas;
    }

    public void setHoras(double horas) {
        this.horas = horas;
    }

    @Override
    public String toString() {
        return "Alarma{" +
                "alrarma='" + alrarma + '\'' +
                ", horas=" + horas +
                '}';
    }
}
