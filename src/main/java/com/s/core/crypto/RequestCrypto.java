/*
 * Builds and opens hybrid-encrypted API messages. Request parameters become JSON, which is
 * encrypted with a fresh random AES-256-CBC key and IV, and that key and IV pair is RSA-OAEP
 * encrypted under the server's public key. Each request also generates a client RSA key pair: its
 * public half travels with the request, and its Base64 PKCS#8 private half goes back to the
 * caller, which passes it to decryptResponse to open the reply. Both directions carry an
 * HMAC-SHA256 signature from computeSignature over the Base64 ciphertext, the Base64 AES key, a
 * nonce and a timestamp, and a reply is checked before it is AES-decrypted.
 */
package com.s.core.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.s.core.common.Logger;

public class RequestCrypto {

    /**
     * Returns a two-entry map: "request_params" holds the six string fields to send, and
     * "private_key" holds the client private key that the caller keeps for decryptResponse.
     * publicKey may be PEM text or bare Base64, because parsePublicKey strips the armor lines and
     * all whitespace.
     */
    public static Map<String, Object> buildEncryptedRequest(Map<String, String> params, String publicKey) throws Exception {
        KeyPair keyPair = generateRsaKeyPair(2048);
        PublicKey clientPublic = keyPair.getPublic();
        PrivateKey clientPrivate = keyPair.getPrivate();
        String clientPubStr = Base64.encodeToString(publicKeyBytes(clientPublic), Base64.NO_WRAP);
        String clientPrivStr = Base64.encodeToString(clientPrivate.getEncoded(),Base64.NO_WRAP);

        byte[] aesKey = randomBytes(32);
        byte[] aesIv = randomBytes(16);
        // The timestamp is in whole seconds because integer division drops the milliseconds, so
        // 1234567 ms becomes "1234".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The nonce is 16 random bytes, sent as 24 Base64 characters, and it only takes part in
        // the signature.
        String nonce = Base64.encodeToString(randomBytes(16), Base64.NO_WRAP);

        //请求参数转json串，调用aes加密函数加密
        JSONObject jsonParams = new JSONObject(params);
        // With PKCS5 padding the ciphertext length is the next multiple of 16 above the JSON
        // length, so 20 bytes of JSON give 32 bytes and exactly 32 bytes give 48.
        Map<String, byte[]> aesResult = aesEncryptWithMac(jsonParams.toString().getBytes(StandardCharsets.UTF_8), aesKey, aesIv);
        byte[] encrypted_data = aesResult.get("ciphertext");

        //使用服务器RSA公钥加密AESKey和AESIV
        String aesKeyB64 = Base64.encodeToString(aesKey,Base64.NO_WRAP);
        String aesIvB64 = Base64.encodeToString(aesIv,Base64.NO_WRAP);
        // Key and IV travel as one string: 44 Base64 characters, an ampersand, then 24 Base64
        // characters, 69 bytes in all. '&' is not in the Base64 alphabet, so decryptResponse can
        // split on it without ambiguity. For a 2048-bit server key, OAEP with SHA-1 allows up to
        // 214 bytes.
        byte[] encrypted_key = rsaEncrypt((aesKeyB64 + "&"+ aesIvB64).getBytes(StandardCharsets.UTF_8), publicKey);

        //签名
        String signature = computeSignature(encrypted_data, aesKeyB64, nonce, timestamp);

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("encrypted_data", Base64.encodeToString(encrypted_data, Base64.NO_WRAP));
        requestParams.put("encrypted_key", Base64.encodeToString(encrypted_key, Base64.NO_WRAP));
        requestParams.put("client_pubkey", clientPubStr);
        requestParams.put("signature", signature);
        // Timestamp and nonce are sent as plain strings, and the signature is what ties them to
        // the ciphertext.
        requestParams.put("encrypted_timestamp", timestamp);
        requestParams.put("encrypted_nonce", nonce);

        Map<String, Object> data = new HashMap<>();
        data.put("request_params", requestParams);
        data.put("private_key", clientPrivStr);
        Logger.info("<< 参数加密结束，返回参数包");
        return data;
    }

    /**
     * Rejects a null payload, a key other than 32 bytes and an IV other than 16 bytes, so only
     * AES-256 is accepted. A null key or IV throws NullPointerException at the length check. The
     * HMAC is taken over the ciphertext with the raw key bytes, and both results come back under
     * "ciphertext" and "hmac".
     */
    public static Map<String, byte[]> aesEncryptWithMac(byte[] data, byte[] aesKey, byte[] aesIv) throws Exception {
        if (data == null || aesKey.length != 32 || aesIv.length != 16)  throw new IllegalArgumentException("Invalid AES params");
        SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(aesIv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] hmacSignature = hmacSha256(encrypted, aesKey);
        Map<String, byte[]> result = new HashMap<>();
        result.put("ciphertext", encrypted);
        result.put("hmac", hmacSignature);
        return result;
    }

    /**
     * Applies the same size checks as aesEncryptWithMac and then reverses the CBC encryption.
     * doFinal throws IllegalBlockSizeException when the input is not a multiple of 16 bytes, and a
     * wrong key or IV typically fails the padding check with BadPaddingException.
     */
    public static byte[] aesDecrypt(byte[] encryptedData, byte[] aesKey, byte[] aesIv) throws Exception {
        if (encryptedData == null || aesKey.length != 32 || aesIv.length != 16)  throw new IllegalArgumentException("Invalid AES params");
        SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(aesIv));
        return cipher.doFinal(encryptedData);
    }

    /**
     * Produces a 32-byte tag. An empty key array makes SecretKeySpec throw
     * IllegalArgumentException.
     */
    public static byte[] hmacSha256(byte[] data, byte[] hmacKey) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(hmacKey, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keySpec);
        return mac.doFinal(data);
    }

    //encrypted_data + aes_key + nonce + timestamp，使用aes_key作为hmac signingKey计算
    public static String computeSignature(byte[] encryptedData, String aesKeyB64, String nonce, String timestampStr) throws Exception {
        // The message joins the parts with no separators. For example, ciphertext "AAAA", key
        // "BBBB", nonce "CCCC" and timestamp "1234" give "AAAABBBBCCCC1234", so the field
        // boundaries depend on each part's fixed length.
        String dataB64 = Base64.encodeToString(encryptedData,Base64.NO_WRAP);
        String raw = dataB64 + aesKeyB64 + nonce + timestampStr;
        byte[] key = aesKeyB64.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        byte[] sigBytes = mac.doFinal(raw.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sigBytes, Base64.NO_WRAP);
    }

//============================RSA============================////////
    public static byte[] rsaEncrypt(byte[] data, String serverPublicKeyPem) throws Exception {
        PublicKey publicKey = parsePublicKey(serverPublicKeyPem);
        // rsaDecrypt uses the same transformation string, so data encrypted here can be decrypted
        // there with the matching private key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static String rsaDecrypt(byte[] encrypted, String privateKeyB64) throws Exception {
        PrivateKey privateKey = parsePrivateKey(privateKeyB64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decrypted = cipher.doFinal(encrypted);
        // The plaintext is decoded as UTF-8, which fits the ASCII key&IV string built in
        // buildEncryptedRequest.
        return new String(decrypted, StandardCharsets.UTF_8);
    }
//-----------------------------------------------------------------验证签名-----------------------------------------------------------------
    public static boolean verifySignature(byte[] encryptedData, String aesKeyB64, String nonce, String timestampStr, String signatureB64) throws Exception {
        // Recomputes the expected signature from the received fields and compares the Base64
        // texts. The incoming signature must therefore be in NO_WRAP form, because a trailing
        // newline changes the length and the result is false.
        String computed = computeSignature(encryptedData, aesKeyB64, nonce, timestampStr);
        return constantTimeEquals(computed, signatureB64);
    }

    public static boolean constantTimeEquals(String a, String b) {
        // A null argument or a length difference returns false at once. Otherwise every character
        // pair is XORed and ORed into diff, so the loop's running time does not depend on where
        // the first mismatch is.
        if (a == null || b == null || a.length() != b.length()) return false;
        int diff = 0;
        for (int i = 0; i < a.length(); ++i) {
            diff |= a.charAt(i) ^ b.charAt(i);
        }
        return diff == 0;
    }

    public static KeyPair generateRsaKeyPair(int keySize) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // buildEncryptedRequest calls this with 2048 bits on every request, and RSA key generation
        // is the slow step of building a request.
        kpg.initialize(keySize);
        return kpg.generateKeyPair();
    }

    public static byte[] publicKeyBytes(PublicKey pubKey) throws Exception {
        // For RSA keys, getEncoded returns X.509 SubjectPublicKeyInfo DER, the same layout that
        // parsePublicKey decodes.
        return pubKey.getEncoded();
    }

    public static PublicKey parsePublicKey(String pubKeyPem) throws Exception {
        // Accepts PEM with BEGIN/END PUBLIC KEY lines or bare Base64. Removing all whitespace
        // joins wrapped lines before decoding.
        String keyContent = pubKeyPem
                .replaceAll("-----BEGIN PUBLIC KEY-----", "")
                .replaceAll("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s", "");
        byte[] decoded = Base64.decode(keyContent,Base64.NO_WRAP);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(spec);
    }

    public static PrivateKey parsePrivateKey(String privKeyB64) throws Exception {
        // Expects unwrapped Base64 of PKCS#8 DER, which is the format buildEncryptedRequest
        // returns under "private_key".
        byte[] decoded = Base64.decode(privKeyB64,Base64.NO_WRAP);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decoded);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePrivate(spec);
    }

    public static byte[] randomBytes(int len) {
        byte[] bytes = new byte[len];
        // Each call creates its own SecureRandom, so no generator state is shared between calls.
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    //<< 开始解密并验证签名
    public static String decryptResponse(String responseStr, String privateKeyStr) throws Exception {
        // The steps run in a fixed order: parse, find the fields, RSA-decrypt the key and IV,
        // verify the HMAC, and only then AES-decrypt. Altered ciphertext is therefore rejected
        // before it is decrypted.
        if (responseStr == null || responseStr.isEmpty()) throw new IllegalArgumentException("responseStr is empty");
        Logger.info(">> 开始解密服务器响应 ");
        JSONObject json = new JSONObject(responseStr);
        // Fields may sit at the top level or inside a "data" object. If "data" exists but is not
        // an object, getJSONObject throws JSONException.
        if (json.has("data")) json = json.getJSONObject("data");

        // optString with a null fallback gives null for an absent key, and the check below turns
        // any absent field into one IllegalArgumentException.
        String encryptedKey = json.optString("encrypted_key", null);
        String encryptedData = json.optString("encrypted_data", null);
        String signature = json.optString("signature", null);
        String encryptedTimestamp = json.optString("encrypted_timestamp", null);
        String encryptedNonce = json.optString("encrypted_nonce", null);
        
        if (encryptedKey == null || encryptedData == null || signature == null ||
            encryptedTimestamp == null || encryptedNonce == null) {
            Logger.error("服务端响应字段缺失");
            throw new IllegalArgumentException("Missing encrypted fields in response");
        }

        byte[] encryptedKeyBytes = Base64.decode(encryptedKey, Base64.NO_WRAP);
        byte[] encryptedDataBytes = Base64.decode(encryptedData, Base64.NO_WRAP);

        //解密encryptedKey，即AESkey和AESiv
        String decryptedKeyIvStr = rsaDecrypt(encryptedKeyBytes, privateKeyStr);
        // The split gives the key and the IV. Parts after the second are ignored, and fewer than
        // two parts throw.
        String [] keyIv = decryptedKeyIvStr.split("&");
        if (keyIv.length < 2) {
            Logger.error("RSA解密结果非法: " + decryptedKeyIvStr);
            throw new IllegalArgumentException("Invalid AES key returned");
        }
        String aesKeyStr = keyIv[0];
        // The key stays in Base64 text for the signature, because computeSignature signs with that
        // exact string. The decoded bytes go to AES, where wrong lengths fail the 32/16 check.
        byte[] aesKey = Base64.decode(keyIv[0], Base64.NO_WRAP);
        byte[] aesIv = Base64.decode(keyIv[1], Base64.NO_WRAP);

        //验签
        boolean isValid = verifySignature(
            encryptedDataBytes,
            aesKeyStr,
            encryptedNonce,
            encryptedTimestamp,
            signature
        );
        if (!isValid) {
            Logger.error("HMAC签名验签失败: 数据篡改风险！");
            throw new SecurityException("Signature verification failed!");
        }
        Logger.info("HMAC签名验证通过");
        String respJson = new String(aesDecrypt(encryptedDataBytes, aesKey, aesIv), StandardCharsets.UTF_8);
        
        //判断是否为双重编码的JSON字符串
        if (respJson.startsWith("\"") && respJson.endsWith("\"")) {
            Logger.info("检测到双重编码的JSON字符串，尝试解包...");
            try {
                JSONArray jsonArray = new JSONArray("[" + respJson + "]");
                return jsonArray.getString(0);
            } catch (JSONException e) {
                Logger.warn("尝试解包双重编码的JSON失败，将使用原始数据。错误: " + e.getMessage());
                return respJson;
            }
        }
        Logger.info("<< 不是双重编码，直接返回");
        return respJson;
    }
}
