/*
 * Exposes KeyFormatter.deviceKeyId as a function from key reference to string.
 */
package unnamed

val DeviceKeyIdFunction: (DpopKeyRef) -> String =
    KeyFormatter::deviceKeyId
