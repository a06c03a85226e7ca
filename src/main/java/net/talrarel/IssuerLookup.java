package net.talrarel;

import java.security.cert.X509Certificate;

/**
 * Finds the certificate that issued a given certificate.
 */
public interface IssuerLookup {
  /**
   * CertificateIndex returns null when no known certificate verifies the signature.
   */
  X509Certificate findIssuer(X509Certificate subject);
}
