/*
 * Stores game settings as key-value pairs in a private SharedPreferences file named after the
 * application package. Each read returns the caller's default when the key is missing, or when the
 * getter throws because the stored value has another type. Each write commits synchronously
 * through one Editor created in the constructor and shared by all writes. Write failures are
 * swallowed, so callers get no sign of them.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefs
{


    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public GamePrefs( Context context )
    {
        prefs = context.getSharedPreferences(
                context.getApplicationContext().getPackageName() , Context.MODE_PRIVATE);

        // One editor is reused for all writes; each commit flushes only the change just put,
        // because earlier changes were already committed.
        editor = prefs.edit();
    }



    public String ReadString( String key , String def )
    {
        String ret;
        try
        {
            // getString throws ClassCastException when the key holds a non-string value; e.g. a
            // key stored with Write(key, 5) read here returns def.
            ret = prefs.getString(key , def );
        }
        catch ( Exception e )
        {
            ret = def;
        }

        return ret;
    }

    public boolean ReadBool( String key , boolean def )
    {
        boolean ret;
        try
        {
            ret = prefs.getBoolean(key , def );
        }
        catch ( Exception e )
        {
            ret = def;
        }

        return ret;
    }


    public int ReadInt( String key , int def )
    {
        int ret;
        try
        {
            ret = prefs.getInt(key , def );
        }
        catch ( Exception e )
        {
            ret = def;
        }

        return ret;
    }


    public float ReadFloat( String key , float def )
    {
        float ret;
        try
        {
            ret = prefs.getFloat(key , def );
        }
        catch ( Exception e )
        {
            ret = def;
        }

        return ret;
    }


    public void Write( String key , String val )
    {
        try
        {
            // commit writes to disk on the calling thread, and its boolean result is discarded.
            editor.putString(key , val ).commit();
        }
        catch ( Exception e )
        {

        }
    }

    public void Write( String key , boolean val )
    {
        try
        {
            editor.putBoolean(key, val);
            editor.commit();
        }
        catch ( Exception e )
        {

        }
    }



    public void Write( String key , int val )
    {
        try
        {
            editor.putInt(key, val).commit();
        }
        catch ( Exception e )
        {

        }
    }


    public void Write( String key , float val )
    {
        try
        {
            editor.putFloat(key, val).commit();
        }
        catch ( Exception e )
        {

        }
    }


    public void Remove( String key )
    {
        try
        {
            // Removing a key that is absent still commits and leaves the file unchanged.
            editor.remove(key).commit();
        }
        catch ( Exception e )
        {

        }
    }



};
