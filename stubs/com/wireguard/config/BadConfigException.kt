// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): a wg-quick text that
// cannot be read.
package com.wireguard.config

class BadConfigException(message: String) : Exception(message)
