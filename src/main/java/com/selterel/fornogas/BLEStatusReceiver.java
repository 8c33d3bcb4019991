/*
 * Receives broadcasts and reads each intent's action without doing anything further with it.
 */
package com.selterel.fornogas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BLEStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context  context, Intent intent) {
        intent.getAction();
    }
}
