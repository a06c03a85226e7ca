/*
 * Indexes certificates by subject so that the issuer of a given certificate can be found. The
 * constructor groups the certificates under each subject in insertion order. findIssuer looks up
 * the certificate's issuer name and returns the first candidate whose public key verifies the
 * certificate's signature, or null if none does.
 */
package net.talrarel;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements IssuerLookup {
  public final Map<X500Principal, List<X509Certificate>> certsBySubject;

  public CertificateIndex(X509Certificate ... certs) {
    final Map<X500Principal, List<X509Certificate>> certsBySubject = new LinkedHashMap<>();
    for (X509Certificate cert : certs) {
      final X500Principal subject = cert.getSubjectX500Principal();
      List<X509Certificate> entry = certsBySubject.get(subject);
      if (entry == null) {
        entry = new ArrayList<>(1);
        certsBySubject.put(subject, entry);
      }
      entry.add(cert);
    }
    this.certsBySubject = certsBySubject;
  }

  @Override
  public X509Certificate findIssuer(X509Certificate cert) {
    final X500Principal issuer = cert.getIssuerX500Principal();
    // No certificate with a subject equal to the issuer name means no issuer.
    final List<X509Certificate> candidates = certsBySubject.get(issuer);
    if (candidates == null) {
      return null;
    }

    for (X509Certificate candidate : candidates) {
      PublicKey key = candidate.getPublicKey();
      try {
        // Any verification failure moves on to the next candidate with the same subject.
        cert.verify(key);
        return candidate;
      } catch (Exception ignored) {
      }
    }

    return null;
  }
}
