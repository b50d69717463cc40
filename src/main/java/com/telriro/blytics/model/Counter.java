/*
 * A counter identified by group and key that carries a count, a fixed threshold and the wall-clock
 * time of its last change.
 */
package com.telriro.blytics.model;

import android.text.TextUtils;

public class Counter {
    private int count;
    private final String group;
    private final String key;
    /**
     * This stays 0 until the first incrementCount or setCount.
     */
    private long lastUpdated;
    private final int threshold;

    public Counter(String group, String key, int threshold) {
        this.group = group;
        this.key = key;
        this.threshold = threshold;
    }

    /**
     * A dot is added only for a non-empty group: ("app", "opens") gives "app.opens", while (null,
     * "opens") or ("", "opens") gives "opens".
     */
    public static String joinKeys(String group, String key) {
        String prefix = TextUtils.isEmpty(group) ? "" : group + ".";
        return prefix + key;
    }

    /**
     * The count is not compared with threshold here, so it can rise past it.
     */
    public int incrementCount() {
        this.lastUpdated = System.currentTimeMillis();
        int i = this.count + 1;
        this.count = i;
        return i;
    }

    public void setCount(int count) {
        this.lastUpdated = System.currentTimeMillis();
        this.count = count;
    }

    public String getGroup() {
        return this.group;
    }

    public String getFullKey() {
        return joinKeys(this.group, this.key);
    }

    public String getKey() {
        return this.key;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    public int getCount() {
        return this.count;
    }
}
