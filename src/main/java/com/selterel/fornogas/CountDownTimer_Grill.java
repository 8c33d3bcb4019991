/*
 * Drives the grill countdown, writing its remaining time and progress into static fields and views
 * of GattDetailsFragment and ProfileScanningFragment so both screens stay in step. Every tick
 * derives minutes, seconds and a progress step from the remaining milliseconds. When the countdown
 * ends, it restores the configured minutes on the display, zeroes the status and progress, and
 * turns the start indicator white. It then signals the end with a toast while
 * HomePageActivity.IsFirstPlan is true, or with a notification otherwise. The fragments' views
 * must be created before the first tick.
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

public class CountDownTimer_Grill extends CountDownTimer {

    /**
     * Used to show the toast, decode the large icon and reach the notification manager.
     */
    private Context context;
    private long timeInFuture;

    /**
     * Passes the total duration and tick interval, in milliseconds, to CountDownTimer.
     */
    public CountDownTimer_Grill(Context context, long time, long tick) {
        super(time, tick);
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timeInFuture = millisUntilFinished;
        // Example: 1,500,000 ms gives hour 0, minute 25 and second 0, which displays "25:00".
        // Whole days are dropped by the modulo 24.
        int hour_count = (int) ((timeInFuture / (1000 * 60 * 60)) % 24);
        GattDetailsFragment.time_grill_count_min = ((int) (timeInFuture / (1000 * 60)) % 60);
        GattDetailsFragment.time_grill_count_sec = ((int) (timeInFuture / 1000) % 60);

        // Adds the hours back into the minutes, because the display has no hour field; 1 hour and
        // 2 minutes show as 62.
        GattDetailsFragment.time_grill_count_min = GattDetailsFragment.time_grill_count_min + (hour_count * 60);

        NumberFormat formatter = new DecimalFormat("00");

        GattDetailsFragment.time_grill.setText(formatter.format(GattDetailsFragment.time_grill_count_min) + ":" + formatter.format(GattDetailsFragment.time_grill_count_sec));
        ProfileScanningFragment.time_grill.setText(formatter.format(GattDetailsFragment.time_grill_count_min) + ":" + formatter.format(GattDetailsFragment.time_grill_count_sec));

        // The value x is the seconds elapsed since the setup time; with 30 setup minutes at 25:00
        // it is 1800 - 1500 = 300.
        int x =  (GattDetailsFragment.time_grill_setup_min * 60) - ((GattDetailsFragment.time_grill_count_min * 60) + GattDetailsFragment.time_grill_count_sec);
        int y = GattDetailsFragment.time_grill_setup_min;

        // While the grill setup panel is open (TIME_SETUP_GRILL) the bar stays at 1.
        if(GattDetailsFragment.time_setup != GattDetailsFragment.TIME_SETUP_GRILL){
            // Integer division gives 300 / 30 = 10, so the progress is 11. The setup minutes must
            // not be zero, or the division throws ArithmeticException.
            GattDetailsFragment.progresso_grill = (x/y) + 1;
        }else{
            GattDetailsFragment.progresso_grill = 1;
        }

        GattDetailsFragment.mprogressBar_grill.setProgress(GattDetailsFragment.progresso_grill); // Main Progress
        ProfileScanningFragment.mprogressBar_grill.setProgress(GattDetailsFragment.progresso_grill);

    }

    @Override
    public void onFinish() {
        timeInFuture = timeInFuture - 1000;
        // Puts the configured minutes back on the display, such as "30:00", instead of leaving it
        // at zero.
        GattDetailsFragment.time_grill_count_min = GattDetailsFragment.time_grill_setup_min;
        GattDetailsFragment.time_grill_count_sec = 0;

        NumberFormat formatter = new DecimalFormat("00");
        GattDetailsFragment.time_grill.setText(formatter.format(GattDetailsFragment.time_grill_count_min) + ":" + formatter.format(GattDetailsFragment.time_grill_count_sec));
        ProfileScanningFragment.time_grill.setText(formatter.format(GattDetailsFragment.time_grill_count_min) + ":" + formatter.format(GattDetailsFragment.time_grill_count_sec));

        // A zero status and a white Start_grill indicator show the grill timer as idle in both
        // fragments.
        GattDetailsFragment.Status_grill = 0;
        GattDetailsFragment.progresso_grill = 0;
        GattDetailsFragment.mprogressBar_grill.setProgress(GattDetailsFragment.progresso_grill); // Main Progress
        ProfileScanningFragment.mprogressBar_grill.setProgress(GattDetailsFragment.progresso_grill);
        GattDetailsFragment.Start_grill.setColor(Color.WHITE);
        ProfileScanningFragment.Start_grill.setColor(Color.WHITE);

        if(HomePageActivity.IsFirstPlan)
        {
            Toast.makeText(context,"Fim do Timer do Grill!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Notification_Grill();
        }
    }

    public void Notification_Grill(){
        // Shares id 0 with the gas timer, so the grill and gas notifications replace each other.
        int mId = 0;

        //Constructing Notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(android.R.drawable.ic_dialog_alert)
                        .setContentTitle("Forno Gás Lumora")
                        .setContentText("Fim do Timer do Grill!")
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon));
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText("O tempo selecionado para ficar ligado o grill acabou!");
        mBuilder.setStyle(bigText);
        Intent resultIntent = new Intent(context, GattDetailsFragmentTest.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(GattDetailsFragmentTest.class);
        stackBuilder.addNextIntent(resultIntent);
        // Tapping the notification launches GattDetailsFragmentTest. With request code 0 and
        // FLAG_UPDATE_CURRENT, an existing matching pending intent is reused and its extras are
        // updated.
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
        // Plain assignment leaves auto-cancel as the only flag on the posted notification.
        note.flags = Notification.FLAG_AUTO_CANCEL;
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posts the notification through the system NotificationManager, with vibration and sound
        // added to its defaults.
        mNotificationManager.notify(mId, note);
    }
}
