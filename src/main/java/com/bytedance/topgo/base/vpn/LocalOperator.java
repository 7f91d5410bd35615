/*
 * The device side of a WireGuard connection: a fresh X25519 key pair per connect (private key as
 * the engine takes it, hex; public key as the node expects it, Base64), the physical network's DNS
 * server and a free local UDP port for the tunnel to listen on.
 */
package com.bytedance.topgo.base.vpn;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.vpn.net.LocalDnsSelector;
import com.bytedance.topgo.bean.VpnInfoBean;

import java.io.Serializable;
import java.net.DatagramSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import unnamed.HexUtils;
import unnamed.SdkUtils;

public class LocalOperator {
    private static final String logTag = "LocalOperator";

    /** First DNS server of the physical network, or "" when none is known. */
    public String getLocalDns() {
        try {
            List<String> dnsList = LocalDnsSelector.selectDnsList(TopGoApplication.instance.getApplicationContext());
            for (String dns : dnsList) {
                if (dns != null && !dns.trim().isEmpty()) {
                    return dns.trim();
                }
            }
        } catch (Exception e) {
            SdkUtils.logError(logTag, "getLocalDns failed", e);
        }
        return "";
    }

    /** A UDP port that is free right now (the system picks it). */
    public int getLocalPort() {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            SdkUtils.logError(logTag, "getLocalPort failed", e);
            return 0;
        }
    }

    public LocalParams getLocalParams(VpnInfoBean.VpnMode mode) {
        LocalParams params = new LocalParams();
        try {
            KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            byte[] privateEncoded = pair.getPrivate().getEncoded();
            byte[] publicEncoded = pair.getPublic().getEncoded();
            // The raw 32-byte keys end both encodings (PKCS#8 and X.509).
            byte[] privateKey = Arrays.copyOfRange(privateEncoded, privateEncoded.length - 32, privateEncoded.length);
            byte[] publicKey = Arrays.copyOfRange(publicEncoded, publicEncoded.length - 32, publicEncoded.length);
            params.localPrivateKey = HexUtils.toHex(privateKey).toLowerCase();
            params.localPublicKey = Base64.encodeToString(publicKey, Base64.NO_WRAP);
        } catch (Exception e) {
            SdkUtils.logError(logTag, "key pair generation failed", e);
        }
        params.localDns = getLocalDns();
        params.localPort = getLocalPort();
        SdkUtils.logInfo(logTag, "local params for mode " + mode + ": port=" + params.localPort + ", dns=" + params.localDns);
        return params;
    }

    public static class LocalParams implements Parcelable, Serializable {
        public String localPublicKey;
        public String localPrivateKey;
        public String localDns;
        public int localPort;

        public LocalParams() {
        }

        protected LocalParams(Parcel in) {
            localPublicKey = in.readString();
            localPrivateKey = in.readString();
            localDns = in.readString();
            localPort = in.readInt();
        }

        public static final Creator<LocalParams> CREATOR = new Creator<LocalParams>() {
            @Override
            public LocalParams createFromParcel(Parcel in) {
                return new LocalParams(in);
            }

            @Override
            public LocalParams[] newArray(int size) {
                return new LocalParams[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(localPublicKey);
            dest.writeString(localPrivateKey);
            dest.writeString(localDns);
            dest.writeInt(localPort);
        }

        @Override
        public String toString() {
            return "LocalParams{localPublicKey='" + localPublicKey + "', localDns='" + localDns + "', localPort=" + localPort + '}';
        }
    }
}
