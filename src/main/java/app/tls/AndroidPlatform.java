/*
 * Adapts TLS setup to Android by delegating socket work to whichever socket adapters the device
 * supports. The constructor probes four candidate adapters once and keeps those that report
 * themselves available, in a fixed order. configureTls and getSelectedProtocol each hand the
 * socket to the first kept adapter that claims it. Certificate chain cleaning and cleartext policy
 * are resolved separately, and the static Factory returns an instance only when the platform check
 * made at class load passed.
 */
package app.tls;

import android.annotation.SuppressLint;
import android.security.NetworkSecurityPolicy;

import app.tls2.CertificateCleaner;

import runtime.DefaultArgMarker;
import runtime.ParamChecks;

import net.Protocol;

import adapters.AndroidSocketAdapter;
import adapters.BaseFurniture;
import adapters.BouncyCastleAdapter;
import adapters.CertificateChainCleanerFactory;
import adapters.ConscryptAdapter;
import adapters.ObjectManager;
import adapters.Segment;

import collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidPlatform extends TlsPlatform {
    public static final Factory factory = new Factory(null);
    /**
     * Computed once when the class initializes, so a later change in what the device supports is
     * not picked up.
     */
    private static final boolean supported = TlsPlatform.companion.isSupported();
    private final List<Segment> providers;

    public static final class Factory {
        public Factory(DefaultArgMarker defaultArgMarker) {
            this();
        }

        private Factory() {
        }

        public final boolean isAvailable() {
            return AndroidPlatform.getSupported();
        }

        /**
         * Returns null rather than throwing, so callers must check the result before use.
         */
        public final TlsPlatform create() {
            return isAvailable() ? new AndroidPlatform() : null;
        }
    }

    public AndroidPlatform() {
        // Array order sets precedence: a socket claimed by several adapters is served by the
        // earliest one here, with the Android socket adapter first and the three others wrapped in
        // BaseFurniture.
        Segment[] elements = {AndroidSocketAdapter.factory.create(), new BaseFurniture(ConscryptAdapter.instance.create()), new BaseFurniture(ObjectManager.instance.buildIfSupported()), new BaseFurniture(BouncyCastleAdapter.instance.buildIfSupported())};
        List<Segment> available = new ArrayList<>();
        // Keep only the adapters usable on this device
        for (Object element : CollectionUtils.toList(elements)) {
            Segment adapter = (Segment) element;
            // Unavailable adapters are dropped; if none remain, configureTls does nothing and
            // getSelectedProtocol returns null.
            if (adapter.isAvailable()) {
                available.add(adapter);
            }
        }
        // The list is built once and only read afterwards, so both delegating methods see the same
        // candidates.
        this.providers = available;
    }

    @Override // app.tls.TlsPlatform
    public CertificateCleaner getCertificateChainCleaner(X509TrustManager trustManager) {
        ParamChecks.checkNotNullParameter(trustManager, "trustManager");
        CertificateCleaner certificateCleaner = CertificateChainCleanerFactory.instance.build(trustManager);
        // Falls back to the inherited cleaner when the factory cannot build one for this trust
        // manager.
        return certificateCleaner == null ? super.getCertificateChainCleaner(trustManager) : certificateCleaner;
    }

    @Override // app.tls.TlsPlatform
    public void configureTls(SSLSocket tlsSocket, final String hostname, List<? extends Protocol> protocols) {
        ParamChecks.checkNotNullParameter(tlsSocket, "sslSocket");
        ParamChecks.checkNotNullParameter(protocols, "protocols");
        Iterable<Segment> candidates = this.providers;
        Object obj = null;
        Iterator<Segment> it = candidates.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Segment candidate = it.next();
            if (candidate.matchesSocket(tlsSocket)) {
                obj = candidate;
                break;
            }
        }
        Segment matchingPlatform = (Segment) obj;
        // With no matching adapter the socket is left as it was, with no error raised.
        if (matchingPlatform != null) {
            matchingPlatform.configureTls(tlsSocket, hostname, protocols);
        }
    }

    @Override // app.tls.TlsPlatform
    public String getSelectedProtocol(SSLSocket tlsSocket) {
        ParamChecks.checkNotNullParameter(tlsSocket, "sslSocket");
        Iterable<Segment> candidates = this.providers;
        Object obj = null;
        Iterator<Segment> it = candidates.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Segment candidate = it.next();
            if (candidate.matchesSocket(tlsSocket)) {
                obj = candidate;
                break;
            }
        }
        Segment matchingPlatform = (Segment) obj;
        // Null tells the caller that no adapter recognised the socket, so no negotiated protocol
        // is known.
        if (matchingPlatform == null) {
            return null;
        }
        return matchingPlatform.getSelectedProtocol(tlsSocket);
    }

    @Override // app.tls.TlsPlatform
    @SuppressLint({"NewApi"})
    public boolean isCleartextTrafficPermitted(String hostname) {
        ParamChecks.checkNotNullParameter(hostname, "hostname");
        NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
        return policy.isCleartextTrafficPermitted(hostname);
    }

    public static final boolean getSupported() {
        return supported;
    }
}
