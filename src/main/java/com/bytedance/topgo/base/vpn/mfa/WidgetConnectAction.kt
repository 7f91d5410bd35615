/*
 * Holds at most one widget connect id, bound to a generation and an account identity. create
 * replaces whatever was stored, current returns the id only while both still match, and consume
 * accepts the id once.
 */
package com.bytedance.topgo.base.vpn.mfa

import java.util.UUID

class WidgetConnectAction {
    data class Identity(
        val account: String,
        val tenant: String,
        val mode: Int,
        val node: String,
        val export: Int,
    )

    class Entry(val id: String, val generation: Long, val identity: Identity)

    /**
     * Single slot: each create overwrites the previous entry.
     */
    private var entry: Entry? = null

    fun create(generation: Long, identity: Identity): String {
        val value = Entry(UUID.randomUUID().toString(), generation, identity)
        entry = value
        return value.id
    }

    fun current(generation: Long, identity: Identity): String? {
        val value = entry ?: return null
        // A stale entry (other generation or identity) is dropped
        if (value.generation != generation || value.identity != identity) {
            entry = null
            return null
        }
        return value.id
    }

    fun consume(id: String, generation: Long, identity: Identity): Boolean {
        // A call with a stale generation or identity clears the entry as a side effect of current,
        // even though consume then returns false.
        if (current(generation, identity) != id) return false
        entry = null
        return true
    }

    fun hasEntry(): Boolean = entry != null

    fun clear(id: String? = null) {
        // With no id this clears unconditionally; with an id it clears only when that id is the
        // stored one.
        if (id == null || entry?.id == id) entry = null
    }
}
