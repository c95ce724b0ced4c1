/*
 * Decides whether the installed app is signed for development and caches the answer for the
 * process in a static field. The package's signatures are read once: having none at all means
 * development, as does a signature whose hash code equals a fixed value or whose certificate
 * subject equals the debug subject; otherwise, or if the package cannot be found, the answer is
 * false.
 */
package com.cytaza.android2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class ConfigurationUtils {
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * Null means not yet computed; once set, it is returned on every later call without reading
     * the package again.
     */
    private static Boolean _isDevelopmentBuild = null;

    public static boolean isDevelopmentBuild(Context context) {
        if (_isDevelopmentBuild == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

                Signature[] signatures = packageInfo.signatures;

                if (signatures == null || signatures.length == 0) {
                    _isDevelopmentBuild = true;
                } else {
                    for (Signature sig : signatures) {
                        if (sig.hashCode() == 348984625) {
                            _isDevelopmentBuild = true;
                            break;
                        } else {
                            try {
                                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                                // A signature that does not parse as an X.509 certificate is
                                // skipped, and the loop moves on to the next one.
                                X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));

                                if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
                                    _isDevelopmentBuild = true;
                                    break;
                                }
                            } catch (CertificateException e) {
                            }
                        }
                    }

                    // Still null here only when no signature matched.
                    if (_isDevelopmentBuild == null) {
                        _isDevelopmentBuild = false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                _isDevelopmentBuild = false;
            }
        }

        return _isDevelopmentBuild;
    }
}
