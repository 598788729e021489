/*
 * Collects notification settings in public fields and turns them into a platform Notification. The
 * constructor starts a bare Notification stamped with the current time. Callers fill fields such
 * as style, extras or flags, then call build. build hands this object to a PlatformBuilder, takes
 * back its Notification.Builder, applies a big-text style when one is set, and records the style's
 * class name in the result's extras.
 */
package app.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

import platform.PlatformBuilder;

/** 
 * 通知构建类
 */
public final class NotificationBuilder {
	public final ArrayList actions = new ArrayList();
	public int color = 0;
	public CharSequence contentText;
	public final Notification notification;
	public final ArrayList personList = new ArrayList();
	public final ArrayList sortedPeople = new ArrayList();
	public NotificationStyle style;

	public PendingIntent contentIntent;
	public String channelId;
	public CharSequence contentTitle;
	public final ArrayList invisibleActions = new ArrayList();
	public String groupKey;
	public Bundle extras;

	public int priority;
	public boolean localOnly = false;
    public final Context context;
	
	/**
	 * Always true, so getWhenIfShowing returns notification.when and never the zero fallback.
	 */
	public final boolean showWhen = true;
    public final boolean groupSummary = true;
    
	public NotificationBuilder(Context context, String channelId) {
        this.context = context;
		Notification notification = new Notification();
		this.notification = notification;
		this.channelId = channelId;
        
		notification.when = System.currentTimeMillis();
		notification.audioStreamType = -1;
		this.priority = 0;
	}

	/**
	 * Null is returned unchanged. Text longer than 5120 characters is cut to its first 5120, so a
	 * 6000-character string keeps characters 0 to 5119.
	 */
	public static CharSequence limitLength(CharSequence text) {
		if(text == null) {
			return text;
		} else {
			return text.length() > 5120?text.subSequence(0, 5120):text;
		}
	}

	/**
	 * ORs the bits into the existing flags, so earlier flags are kept and bits that are already
	 * set change nothing.
	 */
	public final void addFlags(int flags) {
        Notification notification = this.notification;
        notification.flags = flags|notification.flags;
    }

	public ApiClient getBubbleMetadata() {
		return null;
	}

	public RemoteViews getBigContentView() {
		return null;
	}

	public int getColor() {
		return 0;
	}

	public RemoteViews getContentView() {
		return null;
	}

	public Bundle getExtras() {
		// The Bundle is created on the first request, so later calls return and mutate that same
		// Bundle.
		if(this.extras == null) {
			this.extras = new Bundle();
		}

		return this.extras;
	}

	public int getForegroundServiceBehavior() {
		return 0;
	}

	public RemoteViews getHeadsUpContentView() {
		return null;
	}

	public int getPriority() {
		return this.priority;
	}

	public long getWhenIfShowing() {
		return this.showWhen?this.notification.when:0L;
	}

	public final Notification build() {
		PlatformBuilder platformBuilder = new PlatformBuilder(this);
		NotificationBuilder source = (NotificationBuilder)platformBuilder.source;
		NotificationStyle style = source.style;
		Notification.Builder builder = (Notification.Builder)platformBuilder.builder;
		if(style != null) {
			// The style must be an ActionResult or the cast throws ClassCastException. Its text
			// becomes the expanded body, with no big title.
			new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText(((ActionResult)style).text);
		}

		Notification result = builder.build();
		if(style != null) {
			source.style.getClass();
		}

		if(style != null) {
			Bundle extras = result.extras;
			if(extras != null) {
				// A class name is stored under the compat template key only when it is non-null;
				// otherwise the result is returned untouched.
				String className = ((ActionResult)style).getClassName();
				if(className != null) {
					extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE", className);
					return result;
				}
			}
		}

		return result;
	}

	@Deprecated
	public Notification getNotification() {
		return this.build();
	}
}
