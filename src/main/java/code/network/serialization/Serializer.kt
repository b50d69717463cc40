package code.network.serialization

/**
 * The serializer the app's DI hands out (GsonSerializer).
 */
interface Serializer
