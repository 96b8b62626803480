/*
 * Abstract step that turns a peer's certificate chain into a cleaned list for a hostname. The
 * companion's fromTrustManager asks the current TlsPlatform to build the implementation for a
 * given trust manager.
 */
package app.tls2;

import app.actionmode.DefaultArgMarker;
import app.actionmode.ParamChecks;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import app.tls.TlsPlatform;

public abstract class CertificateCleaner {
    public static final Companion Companion = new Companion(null);

    public abstract List<Certificate> cleanChain(List<? extends Certificate> chain, String hostname);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Ignores the marker and delegates to the private constructor; the static Companion field
         * is built through this constructor with null.
         */
        public Companion(DefaultArgMarker marker) {
            this();
        }

        public final CertificateCleaner fromTrustManager(X509TrustManager trustManager) {
            ParamChecks.checkNotNullParameter(trustManager, "trustManager");
            return TlsPlatform.Companion.get().buildCertificateCleaner(trustManager);
        }
    }
}
