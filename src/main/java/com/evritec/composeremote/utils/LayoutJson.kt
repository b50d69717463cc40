/*
 * Configures kotlinx Json for server-driven layouts. It plugs in a serializer that turns any JSON
 * value into plain Kotlin maps, lists and scalars and back, so untyped layout properties need no
 * model classes.
 */
package com.evritec.composeremote.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual

/**
 * Layout values are plain JSON trees: objects become maps, arrays lists, numbers Int/Long/Double,
 * so the components can read them as Map<String, Any?>.
 */
private object JsonValueSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    /**
     * Works only with a JSON decoder; the cast fails for any other format. A null result becomes
     * JsonNull because this serializer's type is non-null.
     */
    override fun deserialize(decoder: Decoder): Any =
        toValue((decoder as JsonDecoder).decodeJsonElement()) ?: JsonNull

    override fun serialize(encoder: Encoder, value: Any) =
        (encoder as JsonEncoder).encodeJsonElement(toElement(value))

    private fun toValue(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> element.mapValues { toValue(it.value) }
        is JsonArray -> element.map { toValue(it) }
        is JsonPrimitive -> when {
            // Strings are checked first, so a quoted "true" or "12" stays a String.
            element.isString -> element.content
            element.booleanOrNull != null -> element.booleanOrNull
            // Whole numbers shrink to Int when they fit: 42 gives an Int, while 3000000000 stays a
            // Long. Other primitives become a Double, or null if they are not numeric.
            element.longOrNull != null -> element.longOrNull!!.let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
            else -> element.doubleOrNull
        }
    }

    /**
     * Reverses toValue: map keys go through toString, and a value of any other type is written as
     * its string form.
     */
    private fun toElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toElement(it.value) })
        is List<*> -> JsonArray(value.map { toElement(it) })
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}

/** The Json that reads a server-driven layout (LayoutWithVariables). */
fun layoutJson(): Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    // Properties of type Any marked @Contextual are read and written by JsonValueSerializer.
    serializersModule = SerializersModule { contextual(JsonValueSerializer) }
}
