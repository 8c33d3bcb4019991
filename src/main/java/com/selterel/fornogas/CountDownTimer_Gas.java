/*
 * Runs the gas countdown and mirrors its state into static fields and views owned by
 * GattDetailsFragment and ProfileScanningFragment, so both screens show the same time and
 * progress. Each tick recomputes minutes, seconds and progress from the remaining milliseconds.
 * The finish step resets the display to the configured minutes, clears the status and progress,
 * and whitens the start indicator. It then alerts the user with a toast if
 * HomePageActivity.IsFirstPlan is set, or with a system notification otherwise. Those fragment
 * views must exist before the timer ticks.
 */
package com.selterel.fornogas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.selterel.fornogas.CommonFragments.ProfileScanningFragment;
import com.selterel.fornogas.GATTDBFragments.GattDetailsFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CountDownTimer_Gas extends CountDownTimer {

    /**
     * Used for the toast, for resource lookup and for the notification service.
     */
    private Context context;
    private long timeInFuture;

    /**
     * The time and tick values are the total run length and the tick interval, both in
     * milliseconds, passed straight to CountDownTimer.
     */
    public CountDownTimer_Gas(Context context, long time, long tick) {
        super(time, tick);
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timeInFuture = millisUntilFinished;
        int hour_count = (int) ((timeInFuture / (1000 * 60 * 60)) % 24);
        GattDetailsFragment.time_gas_count_min = ((int) (timeInFuture / (1000 * 60)) % 60);
        GattDetailsFragment.time_gas_count_sec = ((int) (timeInFuture / 1000) % 60);

        GattDetailsFragment.time_gas_count_min = GattDetailsFragment.time_gas_count_min + (hour_count * 60);

        NumberFormat formatter = new DecimalFormat("00");
        GattDetailsFragment.time_gas.setText(formatter.format(GattDetailsFragment.time_gas_count_min) + ":" + formatter.format(GattDetailsFragment.time_gas_count_sec));
        ProfileScanningFragment.time_gas.setText(formatter.format(GattDetailsFragment.time_gas_count_min) + ":" + formatter.format(GattDetailsFragment.time_gas_count_sec));

        // The value x counts the seconds elapsed since the setup time; with 70 setup minutes at
        // 62:05 it is 4200 - 3725 = 475.
        int x =  (GattDetailsFragment.time_gas_setup_min * 60) - ((GattDetailsFragment.time_gas_count_min * 60) + GattDetailsFragment.time_gas_count_sec);
        int y = GattDetailsFragment.time_gas_setup_min;

        // While the gas setup panel is open (TIME_SETUP_GAS) the bar is held at 1.
        if(GattDetailsFragment.time_setup != GattDetailsFragment.TIME_SETUP_GAS){
            // Integer division by the setup minutes, so 475 / 70 = 6 and the progress is 7. The
            // setup minutes must be nonzero, or this line throws ArithmeticException.
            GattDetailsFragment.progresso_gas = (x/y) + 1;
        }
        else{
            GattDetailsFragment.progresso_gas = 1;
        }

        GattDetailsFragment.mprogressBar_gas.setProgress(GattDetailsFragment.progresso_gas); // Main Progress
        ProfileScanningFragment.mprogressBar_gas.setProgress(GattDetailsFragment.progresso_gas);
    }

    @Override
    public void onFinish() {
        timeInFuture = timeInFuture - 1000;
        // Shows the full configured time again, for example "70:00", ready for the next run.
        GattDetailsFragment.time_gas_count_min = GattDetailsFragment.time_gas_setup_min;
        GattDetailsFragment.time_gas_count_sec = 0;

        NumberFormat formatter = new DecimalFormat("00");
        GattDetailsFragment.time_gas.setText(formatter.format(GattDetailsFragment.time_gas_count_min) + ":" + formatter.format(GattDetailsFragment.time_gas_count_sec));
        ProfileScanningFragment.time_gas.setText(formatter.format(GattDetailsFragment.time_gas_count_min) + ":" + formatter.format(GattDetailsFragment.time_gas_count_sec));

        // A zero status and a white start indicator mark the gas timer as stopped on both screens.
        GattDetailsFragment.Status_gas = 0;
        GattDetailsFragment.progresso_gas = 0;
        GattDetailsFragment.mprogressBar_gas.setProgress(GattDetailsFragment.progresso_gas); // Main Progress
        ProfileScanningFragment.mprogressBar_gas.setProgress(GattDetailsFragment.progresso_gas);
        GattDetailsFragment.Start_gas.setColor(Color.WHITE);
        ProfileScanningFragment.Start_gas.setColor(Color.WHITE);

        if(HomePageActivity.IsFirstPlan)
        {
            Toast.makeText(context,"Fim do Timer do Gás!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Notification_Gas();
        }

    }

    public void Notification_Gas(){
    // Both timers post with id 0, so a later notification replaces whichever one is showing.
    int mId = 0;

    //Constructing Notification
    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setContentTitle("Forno Gás Lumora")
                    .setContentText("Fim do Timer do Gás!")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon));
    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
    bigText.bigText("O tempo selecionado para ficar ligado o gás acabou!");
    mBuilder.setStyle(bigText);
    Intent resultIntent = new Intent(context, GattDetailsFragmentTest.class);
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addParentStack(GattDetailsFragmentTest.class);
    stackBuilder.addNextIntent(resultIntent);
    // The tap opens GattDetailsFragmentTest. FLAG_UPDATE_CURRENT reuses a matching pending intent
    // with request code 0 and updates its extras.
    PendingIntent resultPendingIntent =
            PendingIntent.getActivity(
                    context.getApplicationContext(),
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

    mBuilder.setContentIntent(resultPendingIntent);
    mBuilder.setOngoing(true);

    Notification note = mBuilder.build();
    // The flags are assigned, not OR-ed, so auto-cancel is the only flag the posted notification
    // carries.
    note.flags = Notification.FLAG_AUTO_CANCEL;
    // Adds the device's default vibration and sound on top of any defaults the builder set.
    note.defaults |= Notification.DEFAULT_VIBRATE;
    note.defaults |= Notification.DEFAULT_SOUND;

    NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    mNotificationManager.notify(mId, note);
}
}
