/*
 * Validates server certificate chains by handing them to the platform's default X509TrustManager,
 * which is looked up again on every call.
 */
package net.zendezo;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllCerts implements X509TrustManager {

    
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }
 
    
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // 交给系统默认的证书校验
        platformTrustManager().checkServerTrusted(chain, authType);
    }
 
    
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return new java.security.cert.X509Certificate[]{};
    }

    /**
     * Initialising the factory with a null KeyStore loads the system default trust anchors. The
     * first X509TrustManager among its managers is used.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            // Lookup errors are rethrown as CertificateException so checkServerTrusted keeps its
            // declared exception type.
            throw new CertificateException(e);
        }
        // Reached only when the factory yields no X509TrustManager.
        throw new CertificateException("No X509TrustManager");
    }
}
