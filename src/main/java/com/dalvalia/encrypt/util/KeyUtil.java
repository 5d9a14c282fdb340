/*
 * Turns key material read from a stream into Java key objects: an RSA private key from PKCS#8 DER
 * bytes, or the public key inside an X.509 certificate. Both methods wrap any failure in a
 * RuntimeException and leave the stream open.
 */
package com.dalvalia.encrypt.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.commons.io.IOUtils;

public class KeyUtil {

    /**
     * 读取 PKCS8 编码的 RSA 私钥
     */
    public static PrivateKey loadDERPrivateKey(InputStream stream) {

        ByteArrayOutputStream out = new ByteArrayOutputStream(8192);

        try {
            // The whole stream is copied, so it must hold exactly the DER key bytes; PEM text or
            // trailing data makes generatePrivate fail.
            IOUtils.copy(stream, out);
            byte[] keyBytes = out.toByteArray();
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
            return rsa.generatePrivate(encodedKeySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static PublicKey loadCERPublicKey(InputStream stream) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Reads one certificate from the stream; input with no parsable certificate throws
            // CertificateException, which is rethrown unchecked.
            Certificate certificate = certificateFactory.generateCertificate(stream);
            return certificate.getPublicKey();
        } catch (CertificateException e) {
            throw new RuntimeException(e);
        }

    }
}
