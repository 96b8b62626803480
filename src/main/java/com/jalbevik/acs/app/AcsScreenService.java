/*
 * Turns a screen-capture consent result carried in the start intent into a MediaProjection and
 * hands it to ScreenCaptureManager. On Android O and later, onCreate first posts a notification
 * and puts the service in the foreground, before onStartCommand requests the projection. Each
 * start makes one capture attempt, reports any failure to ErrorReporter and stops the service.
 */
package com.jalbevik.acs.app;

import com.jalbevik.acs.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import app.error.ErrorReporter;
import app.overlay2.ScreenCaptureManager;

/**
 * Foreground service of the screenshot: the screen capture consent ("code", "data") becomes a
 * MediaProjection, whose frame ScreenCaptureManager shows in the screenshot editor.
 */
public class AcsScreenService extends Service {

    private void showForegroundNotification() {
        // Notification channels and the channel-ID Builder exist only from API 26, so older
        // devices post no notification and the service never enters the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String channelID = "com.jalbevik.acs.app.AcsService";
        String chName = "com.jalbevik.acs.app.channel_name";
        String chDesc = "com.jalbevik.acs.app.channel_desc";

        NotificationChannel channel = new NotificationChannel(channelID,
                chName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(chDesc);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_ONE_SHOT below it.
        int pflag = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ?
                PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_IMMUTABLE;
        Intent notificationIntent = new Intent(this, AcsScreenService.class);
        // Tapping the notification starts this service again with an intent that has no "code" or
        // "data" extras.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, pflag);

        Notification.Builder builder = new Notification.Builder(this, channelID);

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.gas_station);
        Notification notification = builder
                .setLargeIcon(bm)
                .setSmallIcon(R.drawable.gas_station)
                .setContentTitle("Starting Service")
                .setContentText("Starting monitoring service")
                .setContentIntent(pendingIntent)
                .build();

        // The notification id must be non-zero for startForeground to accept it.
        startForeground(1, notification);
    }

    public AcsScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Catching here keeps a channel or notification failure from crashing onCreate, so
        // onStartCommand still runs.
        try {
            showForegroundNotification();
        } catch (Exception e) {
            // failures to start the foreground notification are ignored
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A missing "code" extra falls back to 0, and any exception in this block is reported
            // so stopSelf below is still reached.
            Intent data = intent.getParcelableExtra("data");
            MediaProjection projection = manager.getMediaProjection(intent.getIntExtra("code", 0), data);
            ScreenCaptureManager.getInstance().captureScreen(projection);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        // One capture per start; leaving stops the foreground notification too.
        stopSelf();
        // The system does not restart this service after its process is killed, because a restart
        // would come without the consent extras.
        return START_NOT_STICKY;
    }
}
