/*
 * Receiver that the scheduled update alarm targets: each broadcast logs a line and starts
 * BackgroundUpdateService, which runs the version check.
 */
package com.ralnevik.whatsplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevik.whatsplus.util.Log;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Update alarm received");
        context.startService(new Intent(context, BackgroundUpdateService.class));
    }
}
