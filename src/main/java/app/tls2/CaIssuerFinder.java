/*
 * Finds which CA certificate in a fixed set signed a given certificate. The constructor groups the
 * CAs by subject name. findIssuer takes the group whose subject equals the certificate's issuer
 * name and returns the first member whose public key verifies the signature, or null if none does.
 */
package app.tls2;

import app.actionmode.ParamChecks;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CaIssuerFinder implements CertificateIssuerFinder {
    /**
     * The linked map and linked sets keep the order in which CAs were passed, and that order
     * decides which candidate is tried first.
     */
    private final Map<X500Principal, Set<X509Certificate>> caCertsBySubject;

    @Override
    public final X509Certificate findIssuer(X509Certificate cert) {
        ParamChecks.checkNotNullParameter(cert, "cert");
        // Several CAs can share one subject, so a name match alone does not pick the issuer; the
        // signature of each candidate is still checked below.
        Set<X509Certificate> caCerts = caCertsBySubject.get(cert.getIssuerX500Principal());
        if (caCerts == null) {
            return null;
        }
        for (X509Certificate caCert : caCerts) {
            boolean verified = false;
            try {
                // verify throws when the signature does not match this key, so any exception just
                // moves on to the next candidate.
                cert.verify(caCert.getPublicKey());
                verified = true;
            } catch (Exception e) {
                // not signed by this CA, try the next one
            }
            if (verified) {
                return caCert;
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        return (other instanceof CaIssuerFinder) && ParamChecks.areEqual(((CaIssuerFinder) other).caCertsBySubject, caCertsBySubject);
    }

    @Override
    public final int hashCode() {
        return caCertsBySubject.hashCode();
    }

    public CaIssuerFinder(X509Certificate... caCerts) {
        ParamChecks.checkNotNullParameter(caCerts, "caCerts");
        Map<X500Principal, Set<X509Certificate>> result = new LinkedHashMap<>();
        int i = 0;
        int length = caCerts.length;
        while (i < length) {
            X509Certificate caCert = caCerts[i];
            X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
            ParamChecks.checkNotNullExpressionValue(subjectX500Principal, "caCert.subjectX500Principal");
            // CAs that share a subject go into one set, and an equal certificate passed twice is
            // kept once. An empty argument list gives an empty map, so findIssuer then always
            // returns null.
            Set<X509Certificate> set = result.get(subjectX500Principal);
            if (set == null) {
                set = new LinkedHashSet<>();
                result.put(subjectX500Principal, set);
            }
            set.add(caCert);
            i++;
        }
        this.caCertsBySubject = result;
    }
}
