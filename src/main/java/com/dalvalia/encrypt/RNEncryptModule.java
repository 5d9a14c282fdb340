/*
 * Exposes cryptographic helpers to React Native under the name encryptModule. They cover signing
 * with a bundled RSA private key, RSA encryption with a bundled certificate's public key, AES-GCM
 * encryption, random IV generation and MD5 hashing. The constructor registers the Bouncy Castle
 * provider and loads both keys from classpath resources, and replacePrivateKey can later swap the
 * private key for one read from a file. Each result is a JSON string holding a code and data.
 * Binary output is hex, except RSA ciphertext, which is Base64. Caught errors reject the promise
 * or invoke the callback in the same shape, with the exception message as data.
 */
package com.dalvalia.encrypt;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.dalvalia.cwy.intent.handler.common.Response;
import com.dalvalia.encrypt.util.HexUtil;
import com.dalvalia.encrypt.util.KeyUtil;
import com.dalvalia.encrypt.util.RSAUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

@ReactModule(
        name = "encryptModule",
        canOverrideExistingModule = true)
public class RNEncryptModule extends ReactContextBaseJavaModule {
  private static final String TAG_ID = "com.dalvalia.encrypt";
  PrivateKey privateKey;
  PublicKey publicKey;
  private final Gson gson = new Gson();

  public RNEncryptModule(ReactApplicationContext reactContext) {
    // Installing the provider lets algorithm names passed from JavaScript resolve to Bouncy Castle
    // implementations. addProvider returns -1 and adds nothing if the provider is already
    // installed, so building the module again adds no second copy.
    Security.addProvider(new BouncyCastleProvider());
    try (InputStream privateStream = getClass().getResourceAsStream("/key/rsaprivatekey_pass.der");
         InputStream publicStream = getClass().getResourceAsStream("/key/rsapublic_cert.cert")) {
      privateKey = KeyUtil.loadDERPrivateKey(privateStream);
      publicKey = KeyUtil.loadCERPublicKey(publicStream);
    } catch (IOException e) {
      Log.e(TAG_ID, "close key stream failed", e);
    }
  }
  @ReactMethod
  public void replacePrivateKey(String keyPath) {
     // Any failure, including a missing file, is only logged, and the previous private key stays
     // in place because the field is assigned only on success.
     try (InputStream stream = new FileInputStream(keyPath)) {
       privateKey = KeyUtil.loadDERPrivateKey(stream);
     } catch (Exception e) {
       Log.e(TAG_ID, "replace private key failed", e);
     }
  }

  @ReactMethod
  public void sign(String signAlgorithm, String input, Promise promise) {
    try {
      // signAlgorithm is a JCA name such as SHA256withRSA; the signature covers the UTF-8 bytes of
      // input and is returned as hex.
      Signature sign = Signature.getInstance(signAlgorithm);
      sign.initSign(privateKey);
      sign.update(input.getBytes(StandardCharsets.UTF_8));
      promise.resolve(gson.toJson(Response.success(HexUtil.toHexString(sign.sign()))));
    } catch (Exception e) {
      promise.reject(gson.toJson(Response.fail(e)));
    }
  }

  @ReactMethod
  public void randomIV(int blockSize, Callback callback) {
    // blockSize is a byte count, so 16 yields 32 hex characters. A negative size throws here,
    // nothing catches it, and the callback is then never invoked.
    byte[] randomIV = new byte[blockSize];
    SecureRandom secureRandom = new SecureRandom();
    secureRandom.nextBytes(randomIV);
    callback.invoke(gson.toJson(Response.success(HexUtil.toHexString(randomIV))));
  }

  @ReactMethod
  public void aes_encrypt(String cipherAlgorithm, String AESKey, String options, int tagLength, String plainText, Callback callback) {
    try {
      // The key is the UTF-8 bytes of AESKey, so its byte length must be 16, 24 or 32; for
      // example, a 16-character ASCII string gives AES-128.
      SecretKeySpec key = new SecretKeySpec(AESKey.getBytes(StandardCharsets.UTF_8), "AES");
      // options is the IV in hex, and tagLength is in bytes, so 16 becomes a 128-bit tag. A
      // GCMParameterSpec requires cipherAlgorithm to be a GCM transformation such as
      // AES/GCM/NoPadding.
      GCMParameterSpec spec = new GCMParameterSpec(tagLength * 8, HexUtil.fromHexString(options));
      Cipher cipher = Cipher.getInstance(cipherAlgorithm);
      cipher.init(Cipher.ENCRYPT_MODE, key, spec);
      // In GCM mode doFinal appends the authentication tag, so the output is tagLength bytes
      // longer than the plaintext.
      byte[] bt = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
      callback.invoke(gson.toJson(Response.success(HexUtil.toHexString(bt))));
    } catch (Exception e) {
      callback.invoke(gson.toJson(Response.fail(e)));
    }
  }

  @ReactMethod
  public void rsa_encrypt(String plainText, Promise promise) {
    try {
      // PKCS#1 v1.5 padding limits each RSA block to the key size in bytes minus 11.
      // RSAUtil.encrypt receives the cipher already initialised with the public key.
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      byte[] encrypted = RSAUtil.encrypt(cipher, plainText.getBytes(StandardCharsets.UTF_8));
      byte[] encode = Base64.encode(encrypted);
      String base64 = new String(encode);
      promise.resolve(gson.toJson(Response.success(base64)));
      Log.i(TAG_ID, "RSA加密后=" + base64 + ";");
    } catch (Exception e) {
      promise.reject(gson.toJson(Response.fail(e)));
    }
  }

  @ReactMethod
  public void md5(String text, Callback callback) {
    StringBuilder md5StrBuilder = new StringBuilder();
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // getBytes here uses the platform default charset rather than the explicit UTF-8 used
      // elsewhere; on Android that default is UTF-8.
      byte[] digest = md.digest(text.getBytes());
      for (byte b : digest) {
        int i = b & 0xff;
        String hexString = Integer.toHexString(i);
        // For example, byte 0x0A gives "a" and is padded to "0a", which keeps every byte at two
        // characters and the digest at 32.
        if (i < 16) { // 小于0F的数需要在前面补0
          md5StrBuilder.append("0").append(hexString);
        } else {
          md5StrBuilder.append(hexString);
        }
      }
    } catch (Exception e) {
      callback.invoke(gson.toJson(Response.fail(e)));
      // Returning here stops the callback from being invoked a second time with a success result.
      return;
    }
    callback.invoke(gson.toJson(Response.success(md5StrBuilder.toString())));
    Log.i(TAG_ID, "MD5加密完成");
  }

  @Override
  public String getName() {
    return "encryptModule";
  }
}
