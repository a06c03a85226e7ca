/*
 * Hostname verifier that checks a TLS peer's own certificate against the host name. verify takes
 * the first peer certificate and passes it to verifyHost. Hosts that look like IP addresses go to
 * an exact match against IP-address alternative names; all others go to DNS-name matching. DNS
 * alternative names take precedence, and the subject common name is used only when the certificate
 * has none. Matching lower-cases names, appends a trailing dot and allows a single leading
 * wildcard label.
 */
package net.talrarel;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

public final class CertHostVerifier implements HostnameVerifier {

  public static final CertHostVerifier INSTANCE = new CertHostVerifier();

  public static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
  /**
   * Integer tags of the X.509 general-name types as they appear in each subject-alternative-name
   * entry: 7 for IP address, 2 for DNS name.
   */
  public static final int IP_ADDRESS_TYPE = 7;
  public static final int DNS_NAME_TYPE = 2;

  /**
   * Matches the host against the DNS alternative names, or against the common name when there are none.
   */
  private boolean matchDnsOrCommonName(String cn, X509Certificate cert) {
    cn = cn.toLowerCase(Locale.US);

    List<String> names = getSubjectAltNames(cert, CertHostVerifier.DNS_NAME_TYPE);
    int n = names.size();
    for (int i = 0; i < n; i++) {
      String cnmatch = names.get(i);
      if (matchHostname(cn, cnmatch)) return true;
    }
    // A certificate with any DNS alternative name is judged on those names alone; the common name
    // is only a fallback for certificates with none.
    if (n > 0) return false;

    X500Principal subject = cert.getSubjectX500Principal();
    DistinguishedName dn = new DistinguishedName(subject);
    String cn2 = dn.findValue("cn");
    if (cn2 != null) {
      return this.matchHostname(cn, cn2);
    }
    return false;
  }

  private boolean matchIpAddress(String ip, X509Certificate cert) {
    List<String> names = getSubjectAltNames(cert, CertHostVerifier.IP_ADDRESS_TYPE);
    int n = names.size();
    for (int i = 0; i < n; i++) {
      String cnmatch = names.get(i);
      // Compared as text, ignoring case, with no parsing of the address.
      if (ip.equalsIgnoreCase(cnmatch)) return true;
    }
    return false;
  }

  /**
   * Returns true if the hostname matches either the hostname commonName (or alternative names).
   */
  public boolean verifyHost(String host, X509Certificate cert) {
    if (isIpAddress(host)) {
      return matchIpAddress(host, cert);
    }
    return matchDnsOrCommonName(host, cert);
  }

  @Override
  public boolean verify(String host, SSLSession sslSession) {
    try {
      // Index 0 is the peer's own certificate; an unverified peer throws an SSLException subclass,
      // which yields false.
      return this.verifyHost(host, (X509Certificate) sslSession.getPeerCertificates()[0]);
    } catch (SSLException ssle) {
      return false;
    }
  }

  public static boolean isIpAddress(String host) {
    // Matches either only digits and dots, or a colon with only hex digits, colons and dots around
    // it; so "1.2.3" counts as an IP.
    return IP_ADDRESS_PATTERN.matcher(host).matches();
  }

  public static List<String> getAllSubjectNames(X509Certificate cert) {
    final List<String> ip = getSubjectAltNames(cert, IP_ADDRESS_TYPE);
    final List<String> dns = getSubjectAltNames(cert, DNS_NAME_TYPE);
    // IP names come first in the result, then DNS names.
    final List<String> aggregate = new ArrayList<>(ip.size() + dns.size());
    aggregate.addAll(ip);
    aggregate.addAll(dns);
    return aggregate;
  }

  public static List<String> getSubjectAltNames(X509Certificate cert, int type) {
    List<String> result = new ArrayList<>();
    try {
      Collection<?> entries = cert.getSubjectAlternativeNames();

      if (entries == null) return Collections.emptyList();

      for (Object o : entries) {
        // Each entry is a list whose first item is the type tag and whose second is the name; null
        // or short entries are skipped.
        List<?> entry = (List<?>) o;
        if (entry == null || entry.size() < 2) continue;
        Integer alt = (Integer) entry.get(0);
        if (alt == null) continue;
        if (alt != type) continue;
        String name = (String) entry.get(1);
        if (name != null) result.add(name);
      }
    } catch (CertificateParsingException cpe) {
      // An unparseable extension yields no names, which sends DNS matching on to the common name.
      return Collections.emptyList();
    }
    return result;
  }

  /**
   * Returns true if the cn equals the hostname, or matches to the wildcard if
   * it is the case.
   */
  private boolean matchHostname(String host, String cn) {
    if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..")) {
      return false;
    }

    if (cn == null || cn.length() == 0 || cn.startsWith(".") || cn.endsWith("..")) {
      return false;
    }

    // add trailing '.' to both names if not present
    if (!host.endsWith(".")) host += ".";
    // With a trailing dot on both names, "example.com" and "example.com." compare equal.
    if (!cn.endsWith(".")) cn += ".";

    cn = cn.toLowerCase(Locale.US);

    if (!cn.contains("*")) {
      return host.equals(cn);
    }

    if (cn.startsWith("*.") && cn.indexOf('*', 1) == -1) {
      if (host.length() < cn.length()) return false;

      if ("*.".equals(cn)) return false;
      String suffix = cn.substring(1);
      if (!host.endsWith(suffix)) return false;
      int suffix_start_in_host = host.length() - suffix.length();
      // The wildcard may cover only one label. For "*.example.com." the suffix is ".example.com.";
      // host "a.example.com." has its suffix at index 1 with no dot before it and matches, while
      // "a.b.example.com." has a dot at index 1 before suffix start 3 and fails.
      if (suffix_start_in_host > 0 && host.lastIndexOf('.', suffix_start_in_host - 1) != -1) {
        return false;
      }

      return true;
    }

    // A wildcard anywhere other than a single leading "*." never matches.
    return false;
  }
}
