package com.pelvetor.intesishome.extensions

/**
 * Two lowercase hex digits, e.g. 0xFF gives "ff" (the form BLEDevice compares AD types in).
 */
fun Byte.toHex(): String = (toInt() and 0xFF).toString(16).padStart(2, '0')

/**
 * Lowercase hex of every byte, run together: {0x07, 0x01} gives "0701".
 */
fun ByteArray.toHexArray(): String = joinToString("") { it.toHex() }

/**
 * Readable form for the logs: "0x7B 22 ...".
 */
fun ByteArray.toHexString(): String =
    joinToString(separator = " ", prefix = "0x") { it.toHex().uppercase() }
