/*
 * Apache HttpClient socket factory whose TLS sockets come from its own SSLContext instead of the
 * base class's. That context accepts a server chain only if the leaf certificate is inside its
 * validity dates and the platform default trust manager accepts the chain. Layered sockets are
 * also run through the base class's hostname verifier before they are returned.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class
SSLSocketFactoryEx extends SSLSocketFactory
{
    /**
     * Initialized after super(keyStore) runs; getInstance may throw NoSuchAlgorithmException,
     * which the constructor declares.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public SSLSocketFactoryEx(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        // Server chains are also checked against the platform's default trust store
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        // The first manager returned by the default factory is cast and used for the chain check.
        final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        X509TrustManager x509TrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
                try {
                    // checkValidity throws when the current time is outside the leaf's validity
                    // range; the rest of the chain is left to the default manager.
                    chain[0].checkValidity();
                    defaultTrustManager.checkServerTrusted(chain, type);
                } catch (Exception e) {
                    // A failure from either check is rethrown as one generic CertificateException,
                    // and the original cause is not attached.
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // No key managers are given, so this context presents no client certificate; the
        // constructor's KeyStore reaches only the base class.
        this.sslContext.init(null, new TrustManager[]{x509TrustManager}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The host is checked against the negotiated session, and a mismatch throws, so that
        // socket is not returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }
}
