// Stand-in for the OneSignal push SDK: what a handler gets when a notification is opened.
package com.onesignal;

public class OSNotificationOpenResult {
	public OSNotification notification;
	public OSNotificationAction action;
}
