/*
 * Two account tiers: freemium or premium.
 */
package com.lorrovia.core.models

enum class UserType {
    FREEMIUM,
    PREMIUM
}
