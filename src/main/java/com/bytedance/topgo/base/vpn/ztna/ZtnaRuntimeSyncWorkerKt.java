/*
 * Cleans a raw DNS server list by running it through successive filters, each of which builds a
 * new list, so the input list is never modified. Entries keep their original order and duplicates
 * are not removed; an empty input gives an empty result.
 */
package com.bytedance.topgo.base.vpn.ztna;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ZtnaRuntimeSyncWorkerKt {

    public static final List<String> normalizeDnsServers(List<String> rawDnsList) {
        Intrinsics.checkNotNullParameter(rawDnsList, "rawDnsList");
        ArrayList<String> trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rawDnsList, 10));
        for (String item : rawDnsList) {
            trimmed.add(StringsKt.trim(item).toString());
        }
        ArrayList<String> nonBlank = new ArrayList<>();
        for (String element : trimmed) {
            if (!StringsKt.isBlank(element)) {
                nonBlank.add(element);
            }
        }
        // Drop addresses carrying a scope id
        ArrayList<String> withoutScope = new ArrayList<>();
        for (String element : nonBlank) {
            if (!StringsKt.contains(element, "%", false)) {
                withoutScope.add(element);
            }
        }
        ArrayList<String> result = new ArrayList<>();
        for (String element : withoutScope) {
            // Runs last, on entries that have already been converted, are non-blank and carry no
            // scope id.
            if (!isIpv6LinkLocalAddress(element)) {
                result.add(element);
            }
        }
        return result;
    }

    // Checks whether the first group of the address lies in fe80::/10
    private static final boolean isIpv6LinkLocalAddress(String address) {
        Integer firstHexWord;
        String maybeIpv6 = StringsKt.substringBefore(address, ":", address);
        int length = maybeIpv6.length();
        // A first group must have 1 to 4 characters to be a single hex word, so any other length
        // is rejected before parsing.
        if (!(1 <= length && length < 5)) {
            maybeIpv6 = null;
        }
        // 65152 and 65216 are 0xFE80 and 0xFEC0, so the accepted first group runs from fe80 to
        // febf. Example: a first group of fe80 is dropped, while 2001 passes.
        return maybeIpv6 != null && (firstHexWord = StringsKt.toIntOrNull(maybeIpv6, 16)) != null && 65152 <= firstHexWord && firstHexWord < 65216;
    }
}
