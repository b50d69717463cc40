/*
 * Enumerates call-to-action button variants, each pairing a text variant from 1 to 4 with an
 * animation variant from 1 to 6; all 24 constants are distinct combinations.
 */
package com.telriro.offerabtest;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CtaButtonType {

    START_FREE_TRIAL(1, 1),
    TRY_FOR_FREE(2, 1),
    TRY_FOR_ZERO(3, 1),
    CONTINUE(4, 1),
    START_FREE_TRIAL_ANIM1(1, 2),
    TRY_FOR_FREE_ANIM1(2, 2),
    TRY_FOR_ZERO_ANIM1(3, 2),
    CONTINUE_ANIM1(4, 2),
    START_FREE_TRIAL_ANIM2(1, 3),
    TRY_FOR_FREE_ANIM2(2, 3),
    TRY_FOR_ZERO_ANIM2(3, 3),
    CONTINUE_ANIM2(4, 3),
    START_FREE_TRIAL_ANIM3(1, 4),
    TRY_FOR_FREE_ANIM3(2, 4),
    TRY_FOR_ZERO_ANIM3(3, 4),
    CONTINUE_ANIM3(4, 4),
    START_FREE_TRIAL_ANIM4(1, 5),
    TRY_FOR_FREE_ANIM4(2, 5),
    TRY_FOR_ZERO_ANIM4(3, 5),
    CONTINUE_ANIM4(4, 5),
    START_FREE_TRIAL_ANIM5(1, 6),
    TRY_FOR_FREE_ANIM5(2, 6),
    TRY_FOR_ZERO_ANIM5(3, 6),
    CONTINUE_ANIM5(4, 6);

    /**
     * Built once from values() in declaration order; getEntries hands out this same list on every
     * call.
     */
    private static final EnumEntries<CtaButtonType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int textVariant;
    private final int animationVariant;

    /**
     * Constants without a suffix use animation 1 and ANIMn uses n+1, so TRY_FOR_ZERO_ANIM2 passes
     * 3 and 3.
     */
    CtaButtonType(int textVariant, int animationVariant) {
        this.textVariant = textVariant;
        this.animationVariant = animationVariant;
    }

    public static EnumEntries<CtaButtonType> getEntries() {
        return $ENTRIES;
    }

    public final int getAnimationVariant() {
        return animationVariant;
    }

    public final int getTextVariant() {
        return textVariant;
    }
}
