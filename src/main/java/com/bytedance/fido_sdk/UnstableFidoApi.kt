/*
 * Marks FIDO SDK parts whose shape may still change (raw CTAP HID framing, USB session setup).
 */
package com.bytedance.fido_sdk

@RequiresOptIn(message = "Raw CTAP transport API; its shape may change.", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class UnstableFidoApi
