/*
 * Pins device HTTPS connections to certificate fingerprints kept per MAC in DeviceManager's
 * ServerConfig records. secure() runs when a connection is opened and installs a
 * DeviceTrustManager. During the handshake, checkServerTrusted compares the leaf certificate's
 * SHA-256 fingerprint with the stored remote and local ones, and records one on first contact.
 * checkCertificate is a separate query for the UI that compares the two stored fingerprints. Both
 * go through DeviceManager.instance: when it is null, checkCertificate returns null and
 * checkServerTrusted refuses.
 */
package app.model;

import android.content.Context;

import app.cache.CertificateData;
import app.cache.ServerConfig;
import app.ui.DeviceManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust for the intercoms' own HTTPS certificates. A device presents a self-signed certificate;
 * it is trusted when its SHA-256 fingerprint is the one the cloud reported for that MAC
 * (CertificateData.remoteFingerprint, from the "cert-fingerprint" header) or the one accepted on
 * an earlier connection (localFingerprint). A device with neither on record is accepted once and
 * its fingerprint recorded. Cloud servers use the platform's trust store.
 */
public final class CertificateManager {

    private static CertificateManager instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one object.
     */
    public static synchronized CertificateManager getInstance() {
        if (instance == null) {
            instance = new CertificateManager();
        }
        return instance;
    }

    /**
     * Sets up an HTTPS connection: a device connection (device true, mac known) checks the
     * device's certificate against the stored fingerprints and accepts its name.
     */
    public void secure(HttpsURLConnection connection, Context context, String mac, boolean device) {
        // Cloud connections and unknown MACs return untouched, keeping the platform's default
        // socket factory and hostname check.
        if (!device || mac == null) {
            return;
        }
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            // A fresh SSLContext is built for every connection, with a trust manager bound to this
            // MAC.
            ssl.init(null, new TrustManager[]{new DeviceTrustManager(mac)}, new SecureRandom());
            connection.setSSLSocketFactory(ssl.getSocketFactory());
            // The device is addressed by IP; its certificate is pinned instead.
            connection.setHostnameVerifier((hostname, session) -> true);
        } catch (GeneralSecurityException e) {
            // If setup fails, the connection keeps its default factory and is checked against the
            // platform trust store.
            e.printStackTrace();
        }
    }

    /**
     * Returns the certificate record of the device when its accepted certificate differs from
     * the one the cloud reports (the user should be warned), else null.
     */
    public CertificateData checkCertificate(Context context, String deviceId, String mac, boolean forget) {
        if (mac == null || DeviceManager.instance == null) {
            return null;
        }
        ServerConfig config = DeviceManager.instance.getDevice(mac);
        if (config == null || config.certificateData == null) {
            return null;
        }
        CertificateData data = config.certificateData;
        // A warning only arises when both fingerprints exist and differ, ignoring case. For
        // example, local 'AB' and remote 'ab' count as equal, while local 'AB' and remote 'CD'
        // return the record.
        if (data.localFingerprint != null && data.remoteFingerprint != null
                && !data.localFingerprint.equalsIgnoreCase(data.remoteFingerprint)) {
            // forget clears the accepted fingerprint and persists that, so the next handshake
            // accepts only the remote one.
            if (forget) {
                data.localFingerprint = null;
                DeviceManager.instance.persistDevice(mac);
            }
            return data;
        }
        return null;
    }

    /** Checks a device's certificate chain against the fingerprints stored for its MAC. */
    static final class DeviceTrustManager implements X509TrustManager {
        private final String mac;
        private final X509TrustManager platform;

        DeviceTrustManager(String mac) throws GeneralSecurityException {
            this.mac = mac;
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager found = null;
            // The last X509TrustManager the default factory offers is kept.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                }
            }
            this.platform = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Only chain[0], the server's own certificate, is fingerprinted; the rest of the chain
            // is not examined.
            if (chain == null || chain.length == 0) {
                throw new CertificateException("No certificate");
            }
            String fingerprint = CertificateData.sha256Fingerprint(chain[0]);
            DeviceManager manager = DeviceManager.instance;
            ServerConfig config = manager != null ? manager.getDevice(mac) : null;
            CertificateData data = config != null ? config.certificateData : null;
            if (data != null && fingerprint != null) {
                // equalsIgnoreCase(null) is false, so a stored value that is missing never
                // matches.
                if (fingerprint.equalsIgnoreCase(data.remoteFingerprint) || fingerprint.equalsIgnoreCase(data.localFingerprint)) {
                    return;
                }
                // With either value stored but neither matching, the handshake is refused. With
                // none stored it falls through to first contact.
                if (data.remoteFingerprint != null || data.localFingerprint != null) {
                    throw new CertificateException("Certificate of " + mac + " does not match the known one");
                }
            }
            // Without a fingerprint or a DeviceManager nothing can be recorded, so the handshake
            // fails here.
            if (fingerprint == null || manager == null) {
                throw new CertificateException("Certificate of " + mac + " can't be checked");
            }
            // First contact: remember this certificate.
            if (config == null) {
                config = new ServerConfig();
            }
            if (data == null) {
                data = new CertificateData();
                config.certificateData = data;
            }
            data.localFingerprint = fingerprint;
            data.localTimestamp = System.currentTimeMillis();
            ((HashMap) manager.store).put(mac, config);
            manager.persistDevice(mac);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
