/*
 * Downloads an APK from the "url" extra to a fixed file on external storage while showing progress
 * in a custom notification, then launches the package installer on it. The notification is posted
 * under one fixed tag with id 0. It is updated on each progress callback and cancelled on both
 * success and failure. Each start stops only itself by its startId.
 */
package com.welverel.tvm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownLoadService extends Service {

    private NotificationManager manager;
    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service, so binding is refused.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d("service", "运行download");

        FinalHttp fh = new FinalHttp();
        String url = intent.getStringExtra("url");

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        notification = new Notification.Builder(getBaseContext()).setContent(new RemoteViews(getPackageName(), R.layout.download_noti)).setSmallIcon(R.mipmap.icon).setLargeIcon(bitmap).build();
        // The progress bar uses a 0–100 scale and starts at 0.
        notification.contentView.setProgressBar(R.id.noti_pb, 100, 0, false);
        notification.contentView.setTextViewText(R.id.noti_tv,"开始下载");
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify("钱掌门",0,notification);

        fh.download(url, "/mnt/sdcard/tvm.apk", new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);

                // The value is cast to float before dividing so that long/long does not truncate
                // to 0. For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                int rate = (int) ((float) current / count * 100);
                Log.d("service","下载rate:" +rate);
                notification.contentView.setProgressBar(R.id.noti_pb, 100, rate, false);
                notification.contentView.setTextViewText(R.id.noti_tv, "下载" + rate + "%");
                // Re-notifying with the same tag and id replaces the existing notification instead
                // of adding a new one.
                manager.notify("钱掌门", 0, notification);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);

                manager.cancel("钱掌门",0);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + "/mnt/sdcard/tvm.apk"), "application/vnd.android.package-archive");
                // NEW_TASK is required to start an activity from a Service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // stopSelf(startId) stops the service only if no later start has arrived since
                // this one.
                stopSelf(startId);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                manager.cancel("钱掌门",0);
                Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_LONG).show();
                stopSelf(startId);
            }


        });


        // The system will not restart the service if it is killed mid-download.
        return START_NOT_STICKY;
    }
}
