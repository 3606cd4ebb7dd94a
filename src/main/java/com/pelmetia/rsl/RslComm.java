package com.pelmetia.rsl;

import android.util.Log;

public class RslComm {

    private static String TAG = "NCC";
    // Parametri protocollo
    private static String _protocol   = "http";
    private static String _host       = "booking.example";
    private static String _port       = "44444";
    private static String _path       = "/private/php/api.php";
    private static String _url        = "";

    // Creata dopo i parametri, così il costruttore li trova già inizializzati
    private static RslComm _instance = new RslComm();


    private RslComm() {
        // Costruisci l'URL di base
        _url = _protocol + "://" + _host + ":" + _port + _path;
    }

    public static RslComm getInstance() {
        return _instance;
    }

    public static String getConnParams() {
        Log.d(TAG, _url);
        return _url;
    }

    public void cmdPrenota() {

    }
}
