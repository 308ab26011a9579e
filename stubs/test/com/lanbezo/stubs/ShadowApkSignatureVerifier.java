// Stand-in for the device's APK signature reading: Robolectric on the JVM cannot read a package's
// JAR (v1) signature (StrictJarFile needs Android's native zip), so PackageManager.getPackageArchiveInfo
// gives no signatures. This reads the signer certificates with the JDK's verifying JarFile instead;
// the rest of the package parsing stays Robolectric's. A package whose entries are unsigned or
// tampered with gets no signatures. Enable it with @Config(shadows = ShadowApkSignatureVerifier.class).
package com.lanbezo.stubs;

import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.parsing.result.ParseInput;
import android.content.pm.parsing.result.ParseResult;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.util.apk.ApkSignatureVerifier", isInAndroidSdk = false)
public class ShadowApkSignatureVerifier {

  @Implementation
  protected static ParseResult<SigningDetails> verify(ParseInput input, String apkPath, int minSignatureSchemeVersion) {
    return read(input, apkPath);
  }

  @Implementation
  protected static ParseResult<SigningDetails> unsafeGetCertsWithoutVerification(ParseInput input, String apkPath,
      int minSignatureSchemeVersion) {
    return read(input, apkPath);
  }

  private static ParseResult<SigningDetails> read(ParseInput input, String apkPath) {
    try (JarFile jar = new JarFile(apkPath, true)) {
      Set<Certificate> signers = null;
      byte[] buf = new byte[8192];
      for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
        JarEntry entry = e.nextElement();
        if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
        try (InputStream in = jar.getInputStream(entry)) {
          while (in.read(buf) != -1) { } // reading verifies the entry against its signature
        }
        Set<Certificate> these = new LinkedHashSet<>();
        CodeSigner[] codeSigners = entry.getCodeSigners();
        if (codeSigners != null) for (CodeSigner s : codeSigners) these.add(s.getSignerCertPath().getCertificates().get(0));
        if (these.isEmpty() || (signers != null && !signers.equals(these))) {
          return input.error("No consistent certificates in " + apkPath + " entry " + entry.getName());
        }
        signers = these;
      }
      if (signers == null) return input.error("No signed entries in " + apkPath);
      Signature[] signatures = new Signature[signers.size()];
      int i = 0;
      for (Certificate c : signers) signatures[i++] = new Signature(c.getEncoded());
      return input.success(new SigningDetails(signatures, SigningDetails.SignatureSchemeVersion.JAR));
    } catch (Exception e) {
      return input.error("Failed to collect certificates from " + apkPath + ": " + e);
    }
  }
}
