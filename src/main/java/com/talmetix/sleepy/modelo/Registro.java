/*
 * Holds one sleep record in the shape DaoRegistro stores it: a database id, the date and time as
 * strings, and a cycle count.
 */
package com.talmetix.sleepy.modelo;

public class Registro {

    private int id;
    private String date;
    private String time;
    private int noCiclos;


    /**
     * Form DaoRegistro builds when reading rows, carrying the id that SQLite assigned.
     */
    public Registro(int id, String date, String time, int noCiclos) {
        this.id = id;
        this.date = date;
        this.time = time;
        this.noCiclos = noCiclos;
    }

    /**
     * Leaves id at 0. createRegistro does not use the id, and SQLite assigns one on insert, so
     * this object's id stays 0 after it is stored.
     */
    public Registro(String date, String time, int noCiclos) {
        this.date = date;
        this.time = time;
        this.noCiclos = noCiclos;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNoCiclos() {
        return noCiclos;
    }

    public void setNoCiclos(int noCiclos) {
        this.noCiclos = noCiclos;
    }

    @Override
    public String toString() {
        return "Registro{" +
                "id=" + id +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", noCiclos=" + noCiclos +
                '}';
    }


}
