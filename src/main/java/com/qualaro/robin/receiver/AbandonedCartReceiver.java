/*
 * Posts a cart reminder on each broadcast it receives, but only when Settings.abandonedCartEnabled
 * is set and the cart read through CartDao is not empty. The notification uses a fixed channel and
 * id. When the app has a launch intent, tapping the notification opens the app.
 */
package com.qualaro.robin.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;

import java.util.List;

/**
 * When the store has the abandoned cart reminder on and the cart still holds products, posts a
 * notification that opens the app.
 */
public class AbandonedCartReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "abandoned_cart";
    /**
     * A fixed id means each new reminder replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Settings.abandonedCartEnabled) return;
        List<Product> items = CartDao.getCartItems(new ActivityHelper(context), "");
        if (items.size() == 0) return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O on. Creating one with an id that already exists leaves
            // it in place, so repeating this on every broadcast is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Cart reminders", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Example: 1 item gives "You left 1 item in your cart."; 3 give "You left 3 items in your
        // cart."
        String text = items.size() == 1 ? "You left 1 item in your cart." : "You left " + items.size() + " items in your cart.";
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle("Your cart is waiting")
                .setContentText(text)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
