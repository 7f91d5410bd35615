/*
 * The identity hash code of an object in hex, as objects are named in debug strings.
 */
package unnamed

fun identityHash(obj: Any?): String = Integer.toHexString(System.identityHashCode(obj))
