/*
 * Names two premium screen variants; getEntries returns a list of both, built once in declaration
 * order.
 */
package com.telriro.premium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PremiumScreenType {
    START_LIKE_PRO,
    RELAUNCH;

    private static final EnumEntries<PremiumScreenType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PremiumScreenType> getEntries() {
        return $ENTRIES;
    }
}
