/*
 * Creates and versions the SQLite file that stores sleep records, one table holding an id, a date,
 * a time and a cycle count. A single process-wide instance is handed out through getInstance. The
 * framework calls onCreate the first time the file is opened, and onUpgrade when DB_VERSION is
 * higher than the version stored in the file.
 */
package com.talmetix.sleepy.controlador.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "sleepy.db";
    /**
     * Raising this number makes the framework run onUpgrade on the next open, and that discards
     * every stored row.
     */
    private static final int DB_VERSION = 1;
    private static DBOpenHelper dbOpenHelper;


    /**
     * The id is AUTOINCREMENT, so SQLite assigns it on insert and callers never supply it.
     */
    private static final  String  SQL_CYCLES_TABLE =
            "CREATE TABLE " + ColumnasCiclos.TABLE_NAME + "("
                    + ColumnasCiclos.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ColumnasCiclos.DATE + " DATE, "
                    + ColumnasCiclos.TIME + " TIME, "
                    + ColumnasCiclos.NO_CICLOS + " INTEGER "
                    +  ");";




    private DBOpenHelper( Context context )
    {
        super( context, DB_NAME, null, DB_VERSION );
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        db.execSQL( SQL_CYCLES_TABLE );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        // Drops the table and recreates it through onCreate, so an upgrade keeps no old records
        // rather than migrating them.
        db.execSQL( "DROP TABLE IF EXISTS "+ ColumnasCiclos.TABLE_NAME );
        onCreate( db );
    }


    /**
     * Returns the stored instance if one exists; otherwise builds it and stores it for later calls.
     */
    public static  DBOpenHelper getInstance( Context context )
    {
        if ( dbOpenHelper == null )
        {
            // Binds to the application context, so the helper kept in the static field holds no
            // activity alive.
            dbOpenHelper = new DBOpenHelper( context.getApplicationContext() );
        }
        return dbOpenHelper;
    }



    /**
     * Table and column names shared by the create statement above and by every query in
     * DaoRegistro.
     */
    public static class ColumnasCiclos
    {
        public static final String TABLE_NAME = "registro";
        public static final String ID = "id";
        public static final String DATE = "fecha";
        public static final String TIME = "hora";
        public static final String NO_CICLOS = "noCiclos";


    }
}
