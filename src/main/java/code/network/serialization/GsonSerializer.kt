/*
 * Backs Serializer with a Gson instance, by default one built with no options.
 */
package code.network.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonSerializer(private val gson: Gson = GsonBuilder().create()): Serializer
