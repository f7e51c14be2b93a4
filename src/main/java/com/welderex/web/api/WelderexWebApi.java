package com.welderex.web.api;

import android.content.Context;

import welderex.hub.WelderexWebCore;

public class WelderexWebApi {

    public static void init(Context context, boolean debug){

        // Only forwards to the shared WelderexWebCore instance and keeps no state of its own.
        WelderexWebCore.getInstance().setup(context,debug);

    }
}
