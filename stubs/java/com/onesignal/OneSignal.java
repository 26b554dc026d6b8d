// Stand-in for OneSignal push (com.onesignal.OneSignal): no network; startInit(...)...init() keeps
// the settings and the NotificationOpenedHandler, and notificationOpened hands an opened
// notification to that handler, as a tap on a push would.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Delivers an opened notification to the app's handler. */
    public static void notificationOpened(OSNotificationOpenResult result) {
        if (openedHandler != null) openedHandler.notificationOpened(result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;
        private OSInFocusDisplayOption option = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribe;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            this.option = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        /**
         * Only the handler takes effect; the display option and unsubscribe flag are just logged.
         */
        public void init() {
            openedHandler = handler;
            Log.i("OneSignal", "Initialised: in-focus display " + option + ", unsubscribe when disabled " + unsubscribe);
        }
    }
}
