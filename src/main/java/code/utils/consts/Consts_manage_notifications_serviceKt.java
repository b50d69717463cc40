package code.utils.consts;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * CollectionsKt.arrayListOf returns an ArrayList, and the getter hands out this same instance, so a change
 * made through one caller is seen by every other caller.
 */
public final class Consts_manage_notifications_serviceKt {
    private static final List<String> ignoredNotificationPackages = CollectionsKt.arrayListOf("android", "com.android.systemui", "com.android.dialer", "com.google.android.dialer", "com.google.android.gsf", "com.google.android.gsf.login", "com.android.mms", "com.sonyericsson.conversations", "com.android.messaging", "org.smssecure.smssecure", "com.android.providers.contacts", "com.google.android.packageinstaller", "com.android.settings", "com.google.android.gms", "com.miui.cleanmaster", "com.xiaomi.joyose", "com.xiaomi.discover", "com.miui.securitycenter", "com.miui.cloudservice");

    public static final List<String> getIgnoredNotificationPackages() {
        return ignoredNotificationPackages;
    }
}
