/*
 * Holds notification settings: an id, a title, an icon, a theme color and an optional message for
 * the connected state. Both constructors are private, so instances come only from the nested
 * Builder. The Builder picks a constructor by whether it was given a connected message. All
 * properties are public vars, so callers can still change them after build.
 */
package com.lorrovia.core.models

/**
 * Represents an app notification
 */
class AtomNotification {

    var notificationId              : Int
    /**
     * The type is nullable, yet both constructors set it from a non-null String.
     */
    var notificationTitle           : String?
    var notificationConnectedMessage: String? = null
    var notificationIcon            : Int
    var themeColor                  : Int

    /**
     * Leaves notificationConnectedMessage at its null default.
     */
    private constructor(
        notificationId  :   Int,
        notificationTitle   :   String,
        notificationIcon    :   Int,
        themeColor          :   Int
    ){
        this.notificationId = notificationId
        this.notificationTitle = notificationTitle
        this.notificationIcon = notificationIcon
        this.themeColor = themeColor
    }

    private constructor(
        notificationId              :   Int,
        notificationTitle           :   String,
        notificationConnectedMessage:   String,
        notificationIcon            :   Int,
        themeColor                  :   Int
    ){
        this.notificationId = notificationId
        this.notificationTitle = notificationTitle
        this.notificationConnectedMessage = notificationConnectedMessage
        this.notificationIcon = notificationIcon
        this.themeColor = themeColor
    }

    /**
     * The primary constructor leaves the connected message null; the secondary constructor below
     * also sets it.
     */
    class Builder(
        private var notificationId  :   Int,
        private var notificationTitle   :   String,
        private var notificationIcon    :   Int,
        private var themeColor          :   Int
    ){
        private var notificationConnectedMessage : String ? = null

        /**
         * Creates a builder with a message shown while VPN is connected
         * @param [notificationConnectedMessage] message to be displayed
         */
        constructor(
            notificationId              :   Int,
            notificationTitle           :   String,
            notificationConnectedMessage:   String,
            notificationIcon            :   Int,
            themeColor                  :   Int
        ) : this(notificationId, notificationTitle, notificationIcon, themeColor) {
            // Runs after delegation to the primary constructor, so it replaces the null default.
            this.notificationConnectedMessage = notificationConnectedMessage
        }

        /**
         * Builds an `AtomNotification` instance with the provided settings.
         * @return A new `AtomNotification` instance.
         */
        fun build() : AtomNotification {
            // The constructor is chosen by whether a message was given; the !! is needed because a
            // mutable property cannot be smart-cast after the null check.
            return if( notificationConnectedMessage != null ){
                AtomNotification(
                    notificationId,
                    notificationTitle,
                    notificationConnectedMessage!!,
                    notificationIcon,
                    themeColor
                )
            }
            else {
                // For example, Builder(1, "VPN", icon, color).build() reaches this branch and
                // yields a null connected message.
                AtomNotification(
                    notificationId,
                    notificationTitle,
                    notificationIcon,
                    themeColor
                )
            }
        }
    }
}
