package com.lorrovia.sdk.android.common

import android.text.TextUtils

import br.com.galdevia.androidlinq.Linq

import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.exceptions.AtomValidationException
import com.lorrovia.core.models.Channel
import com.lorrovia.core.models.City
import com.lorrovia.core.models.Country
import com.lorrovia.core.models.Protocol
import com.lorrovia.sdk.android.Errors
import com.lorrovia.sdk.android.InventoryProtocol
import com.lorrovia.sdk.android.ServerFilter

import java.util.Locale
import java.util.regex.Pattern

/**
 * Input validation helpers that report failures as Atom exceptions carrying the SDK's error codes.
 */
internal class Preconditions {

    companion object Conditions {
        /**
         * @param channelList A list containing list of channels to check for inclusion
         * @param givenChannel The channel to check for existence in list
         * @throws AtomValidationException if channelList and/or givenChannel specified as null
         * @throws AtomValidationException if givenChannel is not in channelList
         */
        @Throws(AtomValidationException::class)
        fun checkChannelSupport(channelList: List<Channel>?, givenChannel: Channel?) {
            if (channelList == null || givenChannel == null) {
                throw AtomValidationException(
                    5094,
                    Errors.getErrorMessage(5094),
                    IllegalArgumentException()
                )
            }
            // Membership uses Channel equality, so the given channel must equal a listed entry,
            // not just share its slug.
            if (!channelList.contains(givenChannel)) {
                throw AtomValidationException(
                    5094,
                    Errors.getErrorMessage(5094),
                    IllegalArgumentException()
                )
            }
        }

        /**
         * @param channelList A list containing list of channels
         * @param givenChannel The channel to check for existence in list
         * @returns true if a channel with the same slug and country exists in the channel list else false
         */
        fun checkChannelSupportCountry(
            channelList: List<Channel>?,
            givenChannel: Channel?
        ): Boolean {
            // Returns false for a null list or channel; otherwise it matches on slug and country
            // only, so entries that differ in other fields still count.
            return channelList != null && givenChannel != null && Linq.from(channelList).where { pChannel: Channel ->
                pChannel.slug == givenChannel.slug && pChannel.country == givenChannel.country
            }.firstOrNull() != null
        }

        @Throws(AtomValidationException::class)
        fun checkCitySupport(cityList: List<City>?, givenCity: City?) {
            if (cityList == null || givenCity == null) {
                throw AtomValidationException(
                    5092,
                    Errors.getErrorMessage(5092),
                    IllegalArgumentException()
                )
            }
            if (!cityList.contains(givenCity)) {
                throw AtomValidationException(
                    5092,
                    Errors.getErrorMessage(5092),
                    IllegalArgumentException()
                )
            }
        }

        /**
         * @param countryList A list containing list of [Country]s with [Channel]s
         * @param givenCountry The [Country] to check for existence in list
         * @throws AtomValidationException if the given country or the list is null
         * @throws AtomValidationException if the given [Country] is not contained by the country list
         */
        @Throws(AtomValidationException::class)
        fun checkCountrySupport(countryList: List<Country>?, givenCountry: Country?) {
            if (countryList == null || givenCountry == null) {
                throw AtomValidationException(
                    5075,
                    Errors.getErrorMessage(5075),
                    IllegalArgumentException()
                )
            }
            if (!countryList.contains(givenCountry)) {
                throw AtomValidationException(
                    5075,
                    Errors.getErrorMessage(5075),
                    IllegalArgumentException()
                )
            }
        }

        @Throws(AtomValidationException::class)
        fun checkMultiPortProtocolSupport(
            protocol: InventoryProtocol?,
            manualPort: Int?
        ) {
            // A null protocol skips the port check entirely and passes.
            if (protocol != null) {
                if (protocol.multiportRange == null) {
                    throw AtomValidationException(
                        5079,
                        Errors.getErrorMessage(5079),
                        IllegalArgumentException()
                    )
                } else {
                    val ranges =
                        com.lorrovia.sdk.android.common.Common.portManipulation(protocol.multiportRange)
                    // When the range text yields no list, the manual port goes unchecked.
                    if (ranges != null) {
                        Preconditions.Conditions.validatePort(ranges, manualPort)
                    }
                }
            }
        }

        /**
         * Ensures that a string passed as a parameter to the calling method is not null or empty.
         *
         * @param reference   a string
         * @param name the name of the string to be used in error messages
         * @return the non-null, non-empty string that was validated
         * @throws AtomValidationException if the given string is null, empty or consists only of spaces and control characters
         */
        @Throws(AtomValidationException::class)
        fun checkNotEmpty(reference: String?, name: String, code: Int): String {
            // Trimming drops every character at or below the space character, so "  \t\n" counts
            // as empty and is rejected.
            if (reference == null || reference.trim { it <= ' ' }.isEmpty()) {
                throw AtomValidationException(
                    code,
                    Errors.getErrorMessage(code),
                    IllegalArgumentException("Argument '$name' cannot be null or empty")
                )
            }
            return reference
        }

        /**
         * Ensures that a reference passed as a parameter to the calling method is not null.
         *
         * @param reference   a reference
         * @param name the name of the reference to be used in error messages
         * @return the non-null reference that was validated
         * @throws AtomValidationException if the given reference is null
         */
        @Throws(AtomValidationException::class)
        fun <T : Any> checkNotNull(reference: T?, name: String, code: Int): T {
            if (reference == null) {
                throw AtomValidationException(
                    code,
                    Errors.getErrorMessage(code),
                    NullPointerException("Argument '$name' cannot be null")
                )
            }
            return reference
        }

        /**
         * @param protocolList A list containing list of [Protocol]
         * @param givenProtocol A [Protocol] to check for existence in the list
         * @throws AtomValidationException if the list and/or the [Protocol] provided is null
         * @throws AtomValidationException if the Protocol is not one of the locally supported protocols
         */
        @Throws(AtomValidationException::class)
        fun checkProtocolSupport(protocolList: List<Protocol>?, givenProtocol: Protocol?) {
            // Membership is tested against the fixed local protocols, so a protocol absent from
            // them fails even when it is in protocolList.
            val protocols = localProtocols
            val finalList = protocolList ?: protocols

            // A null protocolList is rejected with 5042 even though finalList falls back to the
            // local protocols.
            if (protocolList == null || givenProtocol == null) {
                throw AtomValidationException(
                    5042,
                    Errors.getErrorMessage(5042),
                    IllegalArgumentException()
                )
            }
            if (!protocols.contains(givenProtocol)) {
                throw AtomValidationException(
                    5042,
                    Errors.getErrorMessage(5042),
                    IllegalArgumentException()
                )
            }
            finalList.contains(givenProtocol)
        }

        @Throws(AtomValidationException::class)
        fun checkValidChannel(channel: Channel?, name: String, code: Int): Channel {
            // A null channel or a null id fails here with NullPointerException from !!, not with
            // AtomValidationException.
            if (channel?.id!! <= 0) {
                // A non-positive id is accepted when the channel carries a code; the check fails
                // only when both the id and the code are missing.
                if (channel.code.isNullOrEmpty()) {
                    throw IllegalArgumentException("Argument '$name' cannot be null").let {
                        AtomValidationException(
                            code,
                            Errors.getErrorMessage(code),
                            it
                        )
                    }
                }
            }
            return channel
        }

        @Throws(AtomValidationException::class)
        fun checkValidCity(city: City?, name: String, code: Int): City {
            // A null city or a null id throws NullPointerException from !! before the validation
            // exception can be built.
            if (city?.id!! <= 0) {
                throw AtomValidationException(
                    code,
                    Errors.getErrorMessage(code),
                    NullPointerException("Argument '$name' cannot be null")
                )
            } else if (city.country == null) {
                throw AtomValidationException(
                    code,
                    Errors.getErrorMessage(code),
                    IllegalArgumentException("Argument country slug in city cannot be null")
                )
            }

            return city
        }

        @Throws(AtomValidationException::class)
        fun checkValidCountry(country: Country?, name: String, code: Int): Country? {
            // A null country makes both safe calls null and fails the check, so the returned value
            // is never null in practice.
            if (country?.country == null && country?.isoCode == null) {
                throw IllegalArgumentException("Argument '$name' cannot be null").let {
                    AtomValidationException(
                        code,
                        Errors.getErrorMessage(code),
                        it
                    )
                }
            }
            return country
        }

        @Throws(AtomValidationException::class)
        fun checkValidDedicatedDNSProtocol(
            protocol: Protocol?,
            name: String,
            code: Int
        ): Protocol {
            // This method never returns normally: it always throws, using the given code with the
            // 5137 message, whose "{InvalidProtocolName}" placeholder is filled from the protocol
            // when one is given.
            var message: String? = Errors.getErrorMessage(5137)
            if (protocol != null) {
                message = message!!.replace("{InvalidProtocolName}", protocol.protocol)
            }
            throw AtomValidationException(
                code,
                message!!,
                IllegalArgumentException()
            )
        }

        @Throws(AtomValidationException::class, AtomException::class)
        fun checkValidFreemiumCountry(
            country: Country?,
            countriesList: List<Country>,
            name: String,
            code: Int
        ): Country? {
            // Fails only when both the country name and the ISO code are missing, and throws
            // AtomException rather than AtomValidationException.
            if (country?.country == null && country?.isoCode == null) {
                throw IllegalArgumentException("Argument '$name' cannot be null").let {
                    AtomException(
                        code,
                        Errors.getErrorMessage(code),
                        it
                    )
                }
            }
            return country
        }

        @Throws(AtomValidationException::class)
        fun checkValidOVPNConfiguration(
            dns: String?,
            configuration: String?,
            code: Int
        ): String? {
            // Matching is a case-insensitive substring test; Locale.ROOT keeps lowercasing
            // independent of the device locale.
            if (configuration == null || dns == null || !configuration.lowercase(Locale.ROOT)
                    .contains(dns.lowercase(Locale.ROOT))
            ) {
                throw AtomValidationException(
                    code,
                    Errors.getErrorMessage(code),
                    IllegalArgumentException("Provided DNS is mismatching with configuration")
                )
            }
            return configuration
        }

        @Throws(AtomValidationException::class)
        fun checkValidProtocol(protocol: Protocol?, name: String, code: Int): Protocol {
            // A protocol passes when either its protocol text or its name is non-empty.
            if (protocol == null || (TextUtils.isEmpty(protocol.protocol) && TextUtils.isEmpty(
                    protocol.name
                ))
            ) {
                throw IllegalArgumentException("Argument '$name' cannot be null").let {
                    AtomValidationException(
                        code,
                        Errors.getErrorMessage(code),
                        it
                    )
                }
            }
            return protocol
        }

        @Throws(AtomValidationException::class)
        fun checkValidRecommendedProtocol(
            protocol: Protocol?,
            name: String,
            code: Int
        ): Protocol {
            if (protocol == null || (TextUtils.isEmpty(protocol.protocol) && TextUtils.isEmpty(
                    protocol.name
                ))
            ) {
                throw IllegalArgumentException("Argument '$name' cannot be null").let {
                    AtomValidationException(
                        code,
                        Errors.getErrorMessage(code),
                        it
                    )
                }
            }
            return protocol
        }

        @Throws(AtomValidationException::class)
        fun checkValidServerFilter(serverFilters: MutableList<ServerFilter>) {
            if (serverFilters.isNotEmpty()) {
                for (serverFilter in serverFilters) {
                    // Null entries are skipped; only present filters need a NAS identifier
                    if (serverFilter != null && serverFilter.nasIdentifier.isNullOrEmpty()) {
                        throw IllegalArgumentException(
                            Errors.getErrorMessage(
                                5115
                            )
                        ).let {
                            AtomValidationException(
                                5115,
                                Errors.getErrorMessage(
                                    5115
                                ),
                                it
                            )
                        }
                    }
                }
            }
        }

        @Throws(AtomValidationException::class)
        fun validatePort(rangeList: List<String>?, manualPort: Int?) {

            // A null port becomes the text "null", so it can only pass if some range regex accepts
            // that text.
            val str = manualPort.toString()
            if (rangeList != null) {
                for (item in rangeList) {
                    // Each entry must hold a "-", as in "1000-2000", which gives a = "1000" and b
                    // = "2000". An entry without it, or one like "1000-" whose trailing empty
                    // piece is dropped, leaves one element, and dest[1] throws
                    // ArrayIndexOutOfBoundsException.
                    val dest = item.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val a = dest[0]
                    val b = dest[1]

                    val rangeRegex = NumericRangeRegexGenerator.rangeRegex(a, b)
                    val matcher = Pattern.compile(rangeRegex).matcher(str)
                    // The first range that accepts the port ends the check; order in the list has
                    // no other effect.
                    if (matcher.matches()) {
                        return
                    }
                }
            }
            // Reached when the list is null or empty, or when no range accepts the port, so all of
            // these report 5079.
            throw AtomValidationException(
                5079,
                Errors.getErrorMessage(5079),
                IllegalArgumentException()
            )
        }

        /**
         * Holds the list of locally supported Protocols.
         *
         * @return List of Protocols
         */
        private val localProtocols: List<Protocol>
            get() {
                // A new list is built on each access, so callers cannot change the set seen by
                // later checks; containment relies on Protocol equality.
                val protocols: MutableList<Protocol> = ArrayList(3)
                val tempProtocol1 = Protocol().apply {
                    name = "TCP"
                    protocol = "TCP"
                }
                val tempProtocol2 = Protocol().apply {
                    name = "UDP"
                    protocol = "UDP"
                }
                val tempProtocol3 = Protocol().apply {
                    name = "IKEV"
                    protocol = "IKEV"
                }
                val tempProtocol4 = Protocol().apply {
                    name = "WireGuard"
                    protocol = "WireGuard"
                }
                protocols.add(tempProtocol1)
                protocols.add(tempProtocol2)
                protocols.add(tempProtocol3)
                protocols.add(tempProtocol4)
                return protocols
            }
    }
}
