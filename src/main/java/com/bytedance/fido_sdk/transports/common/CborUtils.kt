/*
 * Maps the WebAuthn user, credential descriptor, relying-party and parameter classes to CBOR maps
 * keyed by text strings, and parses descriptors, relying parties and users back. The encoders
 * assemble key/value pairs for CBORKv. The parsers take the first element of unwrapStringMap as a
 * string-keyed map and cast each member to the type it must have.
 */
package com.bytedance.fido_sdk.transports.common

import com.bytedance.cbor.CBORArray
import com.bytedance.cbor.CBORByteArray
import com.bytedance.cbor.CBORItem
import com.bytedance.cbor.CBORKv
import com.bytedance.cbor.CBORNum
import com.bytedance.cbor.CBORString
import com.bytedance.cbor.getStr
import com.bytedance.cbor.unwrapStringMap
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialDescriptor
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialParameters
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialRpEntity
import com.bytedance.fido_sdk.base.data.PublicKeyCredentialUserEntity

fun PublicKeyCredentialUserEntity.toCBORItem(): CBORKv {
    // The list admits null, so an absent name or displayName leaves a null slot instead of a pair.
    // The id is always present.
    val list = arrayListOf<Pair<CBORString, CBORItem>?>(
        Pair(CBORString("id"), CBORByteArray(this.id)),
        this.name?.let { n -> Pair(CBORString("name"), CBORString(n)) },
        this.displayName?.let { d -> Pair(CBORString("displayName"), CBORString(d)) }
    )

    return CBORKv(list)
}

fun PublicKeyCredentialDescriptor.toCBORItem(): CBORKv {
    val list = arrayListOf<Pair<CBORString, CBORItem>?>(
        Pair(CBORString("type"), CBORString(this.type)),
        Pair(CBORString("id"), CBORByteArray(this.id)),
        this.transports?.let {
            // Each transport becomes one CBOR text string. Null transports give a null slot, and
            // an empty list gives an empty array.
            Pair(CBORString("transports"), CBORArray(it.map { s ->
                CBORString(s)
            }))
        }
    )
    return CBORKv(list)
}

fun CBORItem.toPublicKeyCredentialDescriptor(): PublicKeyCredentialDescriptor {
    // type and id are required here: if either is missing or has the wrong CBOR type, its cast
    // throws.
    val map = (this as CBORKv).unwrapStringMap().first as Map<String, CBORItem>;
    val type = (map["type"] as CBORString).value
    val id = (map["id"] as CBORByteArray).value
    // A missing "transports" key gives null transports, and so does an array whose value is null.
    val transports = (map["transports"] as CBORArray?)?.let { arr ->
        arr.value?.map { s -> (s as CBORString).value }
    }
    return PublicKeyCredentialDescriptor(type, id, transports)
}

fun toPublicKeyCredentialRpEntity(item: CBORItem): PublicKeyCredentialRpEntity {
    val map = (item as CBORKv).unwrapStringMap().first as Map<String, CBORItem>;
    val id = (map["id"] as CBORString).value
    // Unlike the user parser below, the relying-party name is required, so a map without it
    // throws.
    val name = (map["name"] as CBORString).value
    return PublicKeyCredentialRpEntity(id, name)
}

fun PublicKeyCredentialRpEntity.toCBORItem(): CBORKv {
    val list = listOf(
        Pair(CBORString("id"), CBORString(this.id)),
        Pair(CBORString("name"), CBORString(this.name)),
    )
    return CBORKv(list)
}

fun PublicKeyCredentialParameters.toCBORItem(): CBORKv {
    val list = listOf(
        Pair(CBORString("type"), CBORString(this.type)),
        Pair(CBORString("alg"), CBORNum(this.alg)),
    )
    return CBORKv(list)
}

fun CBORItem.toPublicKeyCredentialUserEntity(): PublicKeyCredentialUserEntity {
    // Writes the item's text form to standard output before any parsing is done.
    println(getStr(this))
    val map = (this as CBORKv).unwrapStringMap().first as Map<String, CBORItem>;
    val id = (map["id"] as CBORByteArray).value
    // name and displayName are optional and become null when absent. id stays mandatory.
    val name = (map["name"] as CBORString?)?.value
    val displayName = (map["displayName"] as CBORString?)?.value
    return PublicKeyCredentialUserEntity(id, name, displayName)
}
