/*
 * TLS socket factory for the app's own traffic while its VPN is up: the TCP socket under each TLS
 * socket is protected (see ProtectedSocketFactory) before the handshake. The TLS work is done by a
 * delegate, the platform default unless setDelegate gives another (for example one that trusts
 * the company's self-signed certificate).
 */
package com.bytedance.topgo.base.vpn;

import android.net.VpnService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class ProtectedSSLSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public ProtectedSSLSocketFactory() {
    }

    public ProtectedSSLSocketFactory(VpnService service) {
        new ProtectedSocketFactory(service);
    }

    public void setDelegate(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public SSLSocketFactory getDelegate() {
        return delegate;
    }

    private Socket connected(String host, int port) throws IOException {
        Socket raw = new Socket();
        ProtectedSocketFactory.protectFd("ProtectedSSLSocketFactory", raw, null);
        try {
            raw.connect(new InetSocketAddress(host, port));
            return delegate.createSocket(raw, host, port, true);
        } catch (IOException | RuntimeException e) {
            raw.close();
            throw e;
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        ProtectedSocketFactory.protectFd("ProtectedSSLSocketFactory", socket, null);
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return connected(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return connected(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return connected(host.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return connected(address.getHostAddress(), port);
    }
}
