/*
 * Checks CertHostVerifier.INSTANCE.verifyHost against two certificates loaded from test resources.
 * DNS names and IP addresses are checked against alternative names, and the common-name fallback
 * is checked on a certificate that has no alternative names.
 */
package net.talrarel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * Host name rules. san.pem has the alternative names *.wild.example.test, API.Example.Test and
 * 127.0.0.1 with CN=ignored.example.test; cn.pem has none, and the subject
 * CN=inner.example.test,OU=Unit,CN=outer.example.test.
 */
public class CertHostVerifierTest {
    /**
     * Reads a PEM resource that sits next to this class and parses it as X.509; the stream is
     * closed afterwards.
     */
    private static X509Certificate cert(String name) throws Exception {
        try (InputStream in = CertHostVerifierTest.class.getResourceAsStream(name)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    public void matchesDnsNamesAgainstTheAlternativeNamesOnly() throws Exception {
        final X509Certificate san = cert("san.pem");
        // A wildcard matches exactly one leading label: a.wild passes, a.b.wild and the bare base
        // name fail.
        assertTrue(CertHostVerifier.INSTANCE.verifyHost("a.wild.example.test", san));
        assertFalse(CertHostVerifier.INSTANCE.verifyHost("a.b.wild.example.test", san));
        assertFalse(CertHostVerifier.INSTANCE.verifyHost("wild.example.test", san));
        // Matching ignores case: Api.example.test matches API.Example.Test.
        assertTrue(CertHostVerifier.INSTANCE.verifyHost("Api.example.test", san));
        // The common name is not used once alternative names exist.
        assertFalse(CertHostVerifier.INSTANCE.verifyHost("ignored.example.test", san));
    }

    @Test
    public void matchesIpAddressesAgainstIpAlternativeNames() throws Exception {
        assertTrue(CertHostVerifier.INSTANCE.verifyHost("127.0.0.1", cert("san.pem")));
        assertFalse(CertHostVerifier.INSTANCE.verifyHost("127.0.0.2", cert("san.pem")));
        // An IP address is not accepted from a certificate that has no IP alternative name.
        assertFalse(CertHostVerifier.INSTANCE.verifyHost("127.0.0.1", cert("cn.pem")));
    }

    @Test
    public void fallsBackToTheMostSpecificCommonName() throws Exception {
        final X509Certificate cn = cert("cn.pem");
        // Of the two CNs in the subject, only inner.example.test is accepted.
        assertTrue(CertHostVerifier.INSTANCE.verifyHost("inner.example.test", cn));
        assertFalse(CertHostVerifier.INSTANCE.verifyHost("outer.example.test", cn));
    }
}
