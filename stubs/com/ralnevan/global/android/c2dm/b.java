/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/** The default push handler: shows the message's "title" and "message" extras as a notification. */
public class b extends a {
    @Override
    public void a(Context context, Intent intent, long receivedAt) {
        String title = intent.getStringExtra("title");
        Notification notification = new Notification.Builder(context)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
            .setContentText(intent.getStringExtra("message"))
            .setWhen(receivedAt)
            .setAutoCancel(true)
            .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) receivedAt, notification);
    }
}
