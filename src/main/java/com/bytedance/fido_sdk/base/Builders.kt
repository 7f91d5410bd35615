/*
 * Small builders of the FIDO SDK: buildByteArray collects bytes written by block (command byte,
 * then a CBOR map), and toJsonString serialises any bean with Gson, keeping characters such as '='
 * unescaped so Base64 values read back as sent.
 */
package com.bytedance.fido_sdk.base

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream

inline fun buildByteArray(block: ByteArrayOutputStream.() -> Unit): ByteArray =
    ByteArrayOutputStream().apply(block).toByteArray()

private val fidoGson: Gson = GsonBuilder().disableHtmlEscaping().create()

fun Any.toJsonString(): String = fidoGson.toJson(this)
