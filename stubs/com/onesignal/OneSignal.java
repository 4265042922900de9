// Stand-in for the OneSignal push SDK (3.x API shape). There is no push server here: init does
// nothing and no notification is ever opened.
package com.onesignal;

import android.content.Context;

public class OneSignal {

	public enum LOG_LEVEL {
		NONE, DEBUG
	}

	public interface NotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenResult result);
	}

	public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
	}

	public static Builder startInit(Context context) {
		return new Builder();
	}

	public static class Builder {

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			return this;
		}

		public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
			return this;
		}

		public void init() {
		}
	}
}
