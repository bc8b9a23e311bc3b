/*
 * Installs a process-wide default SSL socket factory for HttpsURLConnection, built from a TLS
 * context. installTrustManager fetches the platform's default trust managers once and caches them
 * in a static field. Later calls reuse the cached managers but initialise a fresh context each
 * time.
 */
package com.lorrarex.doraemon.api;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HTTPSTrustManager implements X509TrustManager {

    /**
     * Filled lazily on the first installTrustManager call and shared by every later call.
     */
    private static TrustManager[] trustManagers;
    private static final X509Certificate[] acceptedIssuers = new X509Certificate[]{};

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return acceptedIssuers;
    }

    public static void installTrustManager() {
        SSLContext sc = null;
        try {
            if (trustManagers == null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default trusted
                // certificates.
                tmf.init((KeyStore) null);
                trustManagers = tmf.getTrustManagers();
            }
            sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented.
            sc.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // The new factory applies to HttpsURLConnection instances opened after this call.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

}
