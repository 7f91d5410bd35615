/*
 * One ZTNA application of the traffic config, with the addresses its traffic goes to. An address
 * entry has a type ("ip" for addresses and ranges that become routes, or a domain type) and its
 * values.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public final class ZtnaAppDetailBean implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("addresses")
    private List<Address> addresses = Collections.emptyList();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Address> getAddresses() {
        return addresses != null ? addresses : Collections.<Address>emptyList();
    }

    public static final class Address implements Serializable {
        @SerializedName("address_type")
        private String addressType;
        @SerializedName("address")
        private List<String> address = Collections.emptyList();

        public String getAddressType() {
            return addressType;
        }

        public List<String> getAddress() {
            return address != null ? address : Collections.<String>emptyList();
        }
    }
}
