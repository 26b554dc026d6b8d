// Stand-in for OneSignal's com.onesignal.OSNotificationAction: how a notification was opened
// (type) and the id of the button pressed (actionID).
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type = ActionType.Opened;
    public String actionID;
}
