// Stand-in for the vendor CBOR library (com.bytedance.cbor), which is not served: own code for the
// map and boolean helpers the FIDO SDK calls.
package com.bytedance.cbor

/** Diagnostic notation of the item, as a property. */
val CBORItem.str: String
    @JvmName("strOf") get() = getStr()

/**
 * Splits the map by key kind: first holds the members with integer keys, second the members whose
 * keys are anything else. A repeated key keeps its last value.
 */
fun CBORKv.unwrapNumberMap(): Pair<Map<Long, CBORItem>, List<Pair<CBORItem, CBORItem>>> {
    val nums = LinkedHashMap<Long, CBORItem>()
    val rest = ArrayList<Pair<CBORItem, CBORItem>>()
    for ((k, v) in entries) {
        if (k is CBORNum) nums[k.value] = v else rest += k to v
    }
    return nums to rest
}

/**
 * Splits the map by key kind: first holds the members with text keys, second the members whose
 * keys are anything else. A repeated key keeps its last value.
 */
fun CBORKv.unwrapStringMap(): Pair<Map<String, CBORItem>, List<Pair<CBORItem, CBORItem>>> {
    val strs = LinkedHashMap<String, CBORItem>()
    val rest = ArrayList<Pair<CBORItem, CBORItem>>()
    for ((k, v) in entries) {
        if (k is CBORString) strs[k.value] = v else rest += k to v
    }
    return strs to rest
}

/** true or false for the two boolean simple values, null for any other item. */
fun CBORItem.unwrapTF(): Boolean? = when (this) {
    CBORTrue -> true
    CBORFalse -> false
    else -> null
}
