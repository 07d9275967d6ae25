/*
 * Reads and writes sleep records (Registro) in the registro table through the shared helper. Each
 * public method opens the writable database, runs its statement, and closes the connection before
 * returning, including after an exception. If opening fails, the method does nothing and returns
 * null, false or zeros. Rows are mapped back to Registro by column position. getRegistroList
 * returns the newest rows (all of them, 30 or 7), and getPromedios averages the cycle count over
 * the same three windows.
 */
package com.talmetix.sleepy.controlador.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talmetix.sleepy.controlador.provider.DBOpenHelper.ColumnasCiclos;
import com.talmetix.sleepy.modelo.Registro;

import java.util.ArrayList;
import java.util.Objects;

public class DaoRegistro
{
    /**
     * Projection for queries, where the Registro mapping reads indices 0 to 3 in this order;
     * reordering it changes what getRegistroByDate and getRegistroList build.
     */
    private static final String[] ColumnsOrderList =
           {
                DBOpenHelper.ColumnasCiclos.ID,
                DBOpenHelper.ColumnasCiclos.DATE,
                DBOpenHelper.ColumnasCiclos.TIME,
                DBOpenHelper.ColumnasCiclos.NO_CICLOS };

    /**
     * Values accepted by getRegistroList; any other value runs no query and gives null.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_MOUNTH = 1;
    public static final int TYPE_WEEK = 2;




    private DBOpenHelper dbOpenHelper;
    /**
     * Set by openDB and used by the method that called it until its closeDB.
     */
    private SQLiteDatabase db;




    public DaoRegistro( Context context )
    {
        dbOpenHelper = DBOpenHelper.getInstance( context );
    }


    /**
     * Returns false, after printing the stack trace, when SQLite cannot open the file, and callers
     * then skip their work.
     */
    private boolean openDB()
    {
        boolean opened = false;
        try
        {
            db = dbOpenHelper.getWritableDatabase();
            opened = true;
        }
        catch ( SQLiteException e )
        {
            e.printStackTrace();
        }

        return opened;
    }

    private void closeDB()
    {
        db.close();
    }


    /**
     * The record's id is not put, so SQLite assigns a new one; a failed insert is not reported to
     * the caller.
     */
    public void createRegistro( Registro registro )
    {
        if ( openDB() )
        {
            try
            {
                ContentValues cv = new ContentValues();
                cv.put( DBOpenHelper.ColumnasCiclos.DATE, registro.getDate() );
                cv.put( DBOpenHelper.ColumnasCiclos.TIME, registro.getTime() );
                cv.put( DBOpenHelper.ColumnasCiclos.NO_CICLOS, registro.getNoCiclos() );

                db.insert( DBOpenHelper.ColumnasCiclos.TABLE_NAME, null, cv );
                closeDB();
            }
            catch ( Exception e )
            {
                closeDB();
                e.printStackTrace();
            }


        }

    }


    /**
     * Matches the row by id and returns true once the update runs, even when no row has that id;
     * it returns false when opening fails or the update throws.
     */
    public boolean updateRegistro( Registro registro )
    {
        if ( openDB() )
        {
            try
            {
                ContentValues cv = new ContentValues();
                // Only date and cycle count are written here; the stored time column keeps its old
                // value.
                cv.put( DBOpenHelper.ColumnasCiclos.DATE, registro.getDate() );
                cv.put( DBOpenHelper.ColumnasCiclos.NO_CICLOS, registro.getNoCiclos() );


                // The id goes in as a bound argument, not into the SQL text; id 5 becomes "id = ?"
                // with the argument "5".
                String[] tokens = {registro.getId()+""  };
                String where = DBOpenHelper.ColumnasCiclos.ID    + " = ?";


                db.update( DBOpenHelper.ColumnasCiclos.TABLE_NAME, cv, where, tokens );
                closeDB();

                return true;
            }
            catch ( Exception e )
            {

                closeDB();
                e.printStackTrace();
            }
            return false;

        }

        return false;

    }

    /**
     * Deleting an id that is not present changes nothing and raises no error.
     */
    public void deleteRegistro( int idRegistro )
    {
        if ( openDB() )
        {
            try
            {
                String[] tokens = {idRegistro+""  };
                String where = DBOpenHelper.ColumnasCiclos.ID    + " = ?";

                db.delete( DBOpenHelper.ColumnasCiclos.TABLE_NAME, where, tokens );
                closeDB();
            }
            catch ( Exception e )
            {

                closeDB();
                e.printStackTrace();
            }

        }
    }



    /**
     * Returns null when no row has exactly this date string or the database fails. If several rows
     * share the date, the first row the cursor yields is used, because no order is given.
     */
    public Registro getRegistroByDate( String fecha )
    {
        Registro registro = null;
        if ( openDB() )
        {
            try
            {
                String[] tokens = { fecha };
                String where = ColumnasCiclos.DATE    + " = ? ";


                String orderList = null;

                Cursor c = db.query( ColumnasCiclos.TABLE_NAME, ColumnsOrderList,
                        where, tokens, null, null, orderList );

                if ( c != null )
                {
                    if ( c.moveToFirst() )
                        registro = new Registro(
                                c.getInt( 0 ),
                                c.getString( 1 ),
                                c.getString( 2 ) ,
                                c.getInt( 3 ));

                    c.close();

                }

                closeDB();
            }
            catch ( Exception e )
            {

                closeDB();
                e.printStackTrace();
            }

        }

        return registro;
    }


    public ArrayList< Registro > getRegistroList( int orderType )
    {
        ArrayList< Registro> listRegistros = null;
        if ( openDB() )
        {
            try
            {



                Cursor c = null;
                String orderList = null;
                // All three cases sort newest first by DATETIME(fecha). The month and week cases
                // only add a LIMIT of 30 and 7 rows, so they mean the newest 30 or 7 records, not
                // calendar days.
                switch ( orderType ) {
                    case TYPE_ALL:

                        orderList = " DATETIME( "+ ColumnasCiclos.DATE + " ) DESC ";

                        c = db.query( ColumnasCiclos.TABLE_NAME, ColumnsOrderList,
                                null, null, null, null, orderList, null );

                        break;
                    case TYPE_MOUNTH:
                        orderList = " DATETIME( "+ ColumnasCiclos.DATE + " ) DESC ";

                        c = db.query( ColumnasCiclos.TABLE_NAME, ColumnsOrderList,
                                null, null, null, null, orderList, " 30 " );
                        break;
                    case TYPE_WEEK:

                        orderList = " DATETIME( "+ ColumnasCiclos.DATE + " ) DESC ";

                        c = db.query( ColumnasCiclos.TABLE_NAME, ColumnsOrderList,
                                null, null, null, null, orderList, " 7 " );

                        break;
                }



                // An empty result gives null rather than an empty list, so callers must check for
                // null.
                if ( c != null && c.getCount() > 0 )
                {
                    listRegistros = new ArrayList<>();

                    c.moveToFirst();
                    do
                    {

                        listRegistros.add( new Registro(
                                c.getInt( 0 ),
                                c.getString( 1 ),
                                c.getString( 2 ),
                                c.getInt( 3 ) ) );
                    }
                    while ( c.moveToNext() );
                }

                // Closed on every result, empty ones included.
                if ( c != null ) c.close();
                closeDB();
            }
            catch ( Exception e )
            {

                closeDB();
                e.printStackTrace();
            }


        }

        return listRegistros;
    }



    /**
     * Returns the average cycle count over all records, the newest 30 and the newest 7, in that
     * order. On an empty table AVG gives SQL NULL, which getDouble reads as 0, and a failed open
     * also leaves zeros.
     */
    public double[] getPromedios(  )
    {
        double[] arr = { 0,0,0 };

        String sql =  "SELECT AVG( "+ ColumnasCiclos.NO_CICLOS + " ) FROM ( SELECT * FROM "+ ColumnasCiclos.TABLE_NAME +" ) ORDER BY DATETIME "
                +   "( "+ ColumnasCiclos.DATE + " ) DESC" ;

        if ( openDB() )
        {
            try
            {

                Cursor  c = db.rawQuery(sql, null);

                if ( c != null && c.moveToFirst() )
                {

                    arr[ 0 ] = c.getDouble( 0 );

                }
                Objects.requireNonNull( c ).close();





                 // ORDER BY and LIMIT sit inside the subquery, so the average covers only the
                 // newest 30 rows. In a 3-row table with cycles 4, 5 and 6, all three slots come
                 // out 5.0.
                 sql =  "SELECT AVG( "+ ColumnasCiclos.NO_CICLOS + " ) FROM ( SELECT * FROM "
                        +ColumnasCiclos.TABLE_NAME +" ORDER BY DATETIME "
                        +   "( "+ ColumnasCiclos.DATE + " ) DESC LIMIT 30 )" ;


                 c = db.rawQuery( sql, null );



                if ( c != null && c.moveToFirst() )
                {

                    arr[ 1 ] = c.getDouble( 0 );

                }
                Objects.requireNonNull( c ).close();





                // The same subquery with LIMIT 7 gives the average of the newest seven records.
                sql =  "SELECT AVG( "+ ColumnasCiclos.NO_CICLOS + " ) FROM ( SELECT * FROM "
                        +ColumnasCiclos.TABLE_NAME +" ORDER BY DATETIME "
                        +   "( "+ ColumnasCiclos.DATE + " ) DESC LIMIT 7 )" ;


                c = db.rawQuery( sql, null );



                if ( c != null && c.moveToFirst() )
                {

                    arr[ 2 ] = c.getDouble( 0 );

                }
                Objects.requireNonNull( c ).close();

                closeDB();

            }
            catch ( Exception e )
            {

                closeDB();
                e.printStackTrace();
            }


        }

        return arr;
    }

}
