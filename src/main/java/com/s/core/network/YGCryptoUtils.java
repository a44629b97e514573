/*
 * Builds encrypted request payloads and opens encrypted responses using a hybrid RSA and AES
 * scheme. encryptParameters makes a fresh RSA-2048 client key pair and encrypts the JSON form of
 * the parameters with a random AES-256-CBC key and IV. It seals "Base64(key)&Base64(IV)" with the
 * server public key using RSA-OAEP and signs the ciphertext with HMAC-SHA256, then returns the
 * request fields plus the client's Base64 PKCS#8 private key. decryptResponseString reads a
 * response with the same field names, recovers the AES key and IV with a Base64 PKCS#8 private
 * key, checks the HMAC signature and only then decrypts.
 */
package com.s.core.network;

import android.util.Base64;

import com.s.core.common.SLog;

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

/**
 * 加密工具类，包含 AES、HMAC、RSA 加密解密等功能
 */
public class YGCryptoUtils {

    /**
     * Lengths are raw bytes, and aesEncrypt and aesDecrypt reject a key or IV of any other size.
     * In Base64 the 32-byte key becomes 44 characters, and the 16-byte IV and nonce become 24
     * characters each.
     */
    public static final int AES_KEY_LENGTH = 32; // AES-256 -->32字节
    public static final int AES_IV_LENGTH  = 16; // AES CBC 模式 --> 16字节
    public static final int NONCE_LENGTH   = 16; // 用于生成随机Nonce -->16字节



    // 生成密钥对
    public static KeyPair generateRSAKeyPair(int keySize) throws Exception {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        // The provider throws if keySize is not a size it supports; encryptParameters always asks
        // for 2048.
        keyGen.initialize(keySize); // 密钥长度
        return keyGen.generateKeyPair();
    }

    // 获取公钥的 DER 编码
    public static byte[] getPublicKeyDER(PublicKey publicKey) throws Exception {
        // For an RSA key this is X.509 SubjectPublicKeyInfo DER, the same form
        // loadRSAPublicKeyFromPEM parses, so a key sent as client_pubkey can be loaded back with
        // it.
        return publicKey.getEncoded();
    }

    // 从公钥的 PEM 格式或 Base64 编码的公钥字符串加载公钥
    public static PublicKey loadRSAPublicKeyFromPEM(String publicKeyPEM) throws Exception {
        // 解析去除 PEM 头部和尾部，并进行 Base64 解码
        byte[] keyBytes = Base64.decode(publicKeyPEM.replaceAll("-----BEGIN PUBLIC KEY-----", "")
                .replaceAll("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s", ""), Base64.NO_WRAP);

        // 使用 X509EncodedKeySpec 来加载公钥
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        
        // Headers are removed only if present and every whitespace character is stripped,
        // including the line breaks of wrapped PEM, so full PEM text and a bare Base64 string give
        // the same DER bytes; malformed bytes make generatePublic throw InvalidKeySpecException.
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    // 从私钥的 Base64 编码字符串加载私钥
    public static PrivateKey loadRSAPrivateKeyFromBase64(String privateKeyBase64) throws Exception {
        // Expects bare single-line Base64 of PKCS#8 DER with no PEM header, which is the form
        // encryptParameters returns under private_key.
        byte[] keyBytes = Base64.decode(privateKeyBase64, Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        return KeyFactory.getInstance("RSA").generatePrivate(keySpec);
    }

    // 生成随机字节
    public static byte[] generateRandomBytes(int length) {
        byte[] bytes = new byte[length];
        // A new SecureRandom is made on each call; length 0 gives an empty array and a negative
        // length throws NegativeArraySizeException.
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        return bytes;
    }

     // 加密请求参数，生成请求中的加密内容
    public static Map<String, Object> encryptParameters(Map<String, String> params, String publicKeyPem) throws Exception {
        // A new key pair is made on every call, so each request carries its own client_pubkey and
        // the caller gets the matching private half back.
        KeyPair keyPair = generateRSAKeyPair(2048);
        PublicKey clientPublicKey = keyPair.getPublic();
        PrivateKey clientPrivateKey = keyPair.getPrivate();

        // getEncoded yields X.509 DER for the public key and PKCS#8 DER for the private key; both
        // go out as single-line Base64 (NO_WRAP).
        String clientPub = Base64.encodeToString(getPublicKeyDER(clientPublicKey), Base64.NO_WRAP);
        String clientPriBase64 = Base64.encodeToString(clientPrivateKey.getEncoded(), Base64.NO_WRAP);

        // 生成AES密钥与IV
        byte[] aesKey = generateRandomBytes(AES_KEY_LENGTH);
        byte[] aesIv  = generateRandomBytes(AES_IV_LENGTH);

        // The timestamp is in whole seconds, e.g. 1234567 ms becomes "1234". The same string is
        // both signed and sent, so the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = Base64.encodeToString(generateRandomBytes(NONCE_LENGTH), Base64.NO_WRAP);

        // 将参数 JSON 化后加密
        JSONObject jsonObj = new JSONObject(params);
        // For example, {"a":"1"} is 9 UTF-8 bytes, which PKCS5 padding turns into one 16-byte
        // ciphertext block.
        byte[] plainText = jsonObj.toString().getBytes(StandardCharsets.UTF_8);
        Map<String, byte[]> encryptResult = aesEncrypt(plainText, aesKey, aesIv);
        byte[] ciphertext = encryptResult.get("ciphertext"); // 这里只用密文

        // 序列化AES key与IV
        String aesKeyBase64 = Base64.encodeToString(aesKey, Base64.NO_WRAP);
        String aesIvBase64  = Base64.encodeToString(aesIv, Base64.NO_WRAP);
        // '&' is not in the Base64 alphabet, so decryptResponseString can split on it without
        // ambiguity. The joined string is 44 + 1 + 24 = 69 bytes, under the 214-byte limit of OAEP
        // with SHA-1 under a 2048-bit key.
        String concatenated = aesKeyBase64 + "&" + aesIvBase64;

        // 用服务端公钥加密 concatenated
        byte[] encryptedKeyRaw = rsaEncrypt(concatenated.getBytes(StandardCharsets.UTF_8), publicKeyPem);
        
        // 使用当前逻辑生成 HMAC 签名
        String signature = generateHMACSignature(ciphertext, aesKeyBase64, nonce, timestamp);

        // 构造请求参数
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("encrypted_data",  Base64.encodeToString(ciphertext, Base64.NO_WRAP));
        requestParams.put("encrypted_key",   Base64.encodeToString(encryptedKeyRaw, Base64.NO_WRAP));
        requestParams.put("client_pubkey",   clientPub);
        requestParams.put("signature",       signature);
        requestParams.put("encrypted_timestamp", timestamp);
        requestParams.put("encrypted_nonce",    nonce);

        // 返回参数和私钥
        Map<String, Object> allParams = new HashMap<>();
        allParams.put("request_params", requestParams);
        // The private key is kept out of request_params; the caller holds it and passes it to
        // decryptResponseString as privateKeyBase64.
        allParams.put("private_key", clientPriBase64);
        SLog.d("<< 参数加密结束，返回参数包");
        return allParams;
    }

       // AES-256 CBC 加密
       public static Map<String, byte[]> aesEncrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        // Null data, or a key or IV of any other length, is rejected before a cipher is created;
        // empty data is allowed and still yields one 16-byte padding block.
        if (data == null || key.length != AES_KEY_LENGTH || iv.length != AES_IV_LENGTH) {
            throw new IllegalArgumentException("Invalid AES params");
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] ciphertext = cipher.doFinal(data);

        // 生成 HMAC
        byte[] hmac = generateHMAC(ciphertext, key);

        // The hmac entry is keyed with the raw AES key bytes, unlike generateHMACSignature, which
        // keys with the Base64 text of the key.
        Map<String, byte[]> result = new HashMap<>();
        result.put("ciphertext", ciphertext);
        result.put("hmac", hmac);
        return result;
    }
    // AES-256 CBC 解密
    public static byte[] aesDecrypt(byte[] ciphertext, byte[] key, byte[] iv) throws Exception {
        if (ciphertext == null || key.length != AES_KEY_LENGTH || iv.length != AES_IV_LENGTH) {
            throw new IllegalArgumentException("Invalid AES params");
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        // A wrong key or altered ciphertext usually fails here with BadPaddingException; a wrong
        // IV only garbles the first 16 bytes of output and raises no exception.
        return cipher.doFinal(ciphertext);
    }

    // 生成HMAC
    public static byte[] generateHMAC(byte[] data, byte[] key) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secretKeySpec);
        // Returns the 32-byte HMAC-SHA256 of data.
        return mac.doFinal(data);
    }

    /**
     * 按照当前逻辑生成数字签名：
     * messageData = base64(ciphertext) + aesKeyBase64 + nonce + timestamp
     */
    public static String generateHMACSignature(byte[] ciphertext, String aesKeyBase64, String nonce, String timestamp) throws Exception {
        // 将 ciphertext 转成 Base64
        String encryptedDataBase64 = Base64.encodeToString(ciphertext, Base64.NO_WRAP);

        // 当前逻辑: messageData = base64(encrypted_data) + aesKeyBase64 + nonce + timestamp
        String messageData = encryptedDataBase64 + aesKeyBase64 + nonce + timestamp;

        // 密钥：aesKeyBase64
        byte[] keyBytes = aesKeyBase64.getBytes(StandardCharsets.UTF_8);
        
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secretKeySpec);

        // Fields are joined with no separator, so the message depends on their exact string forms;
        // e.g. 44-char ciphertext Base64, a 44-char key, a 24-char nonce and a 10-digit timestamp
        // give a 122-byte message.
        byte[] hash = mac.doFinal(messageData.getBytes(StandardCharsets.UTF_8));
        // The 32-byte digest becomes a 44-character Base64 string, which is what
        // constantTimeEquals compares.
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    // RSA 公钥加密
    public static byte[] rsaEncrypt(byte[] data, String publicKeyBase64) throws Exception {
        PublicKey publicKey = loadRSAPublicKeyFromPEM(publicKeyBase64);
        // OAEP with SHA-1 and MGF1 must match the transformation used with the private key; data
        // longer than the key allows throws IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    // RSA 私钥解密
    public static String rsaDecrypt(byte[] encryptedData, String privateKeyBase64) throws Exception {
        PrivateKey privateKey = loadRSAPrivateKeyFromBase64(privateKeyBase64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Uses the same transformation as rsaEncrypt; a wrong private key or altered input throws
        // BadPaddingException.
        byte[] decrypted = cipher.doFinal(encryptedData);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    // 验签：按照当前逻辑重新计算 HMAC，与 signature 做常量时间比较，防止时序攻击
    public static boolean validateHMACSignature(byte[] ciphertext, String aesKeyBase64, String nonce, String timestamp, String signature) throws Exception {
        String expectedSignature = generateHMACSignature(ciphertext, aesKeyBase64, nonce, timestamp);
        return constantTimeEquals(expectedSignature, signature);
    }

    /**
     * 使用恒定时间比较两个Base64字符串，防止时序攻击
     */
    public static boolean constantTimeEquals(String a, String b) {
        // A length mismatch returns at once, so only the length affects run time; strings of equal
        // length are always scanned in full.
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }

        int result = 0;
        for (int i = 0; i < a.length(); i++) {
            // Equal chars XOR to 0 and OR keeps any set bit, e.g. 'c'^'d' = 0x63^0x64 = 0x07, so a
            // single differing character leaves result nonzero and the method returns false.
            result |= a.charAt(i) ^ b.charAt(i);
        }
        return result == 0;
    }



    /**
     * 核心解密逻辑：解密从服务器返回的响应。
     * 支持处理 "json->json->content" 这种被双重编码的字符串。
     */
    public static String decryptResponseString(String responseStr, String privateKeyBase64) throws Exception {
        if (responseStr == null || responseStr.isEmpty()) {
            throw new IllegalArgumentException("responseStr is empty");
        }
        SLog.d(">> 开始解密服务器响应 ");
        JSONObject respJson = new JSONObject(responseStr);

        // 如果有"data"字段的处理
        if (respJson.has("data")) {
            // Unwraps an envelope such as {"data":{...}}; if data is present but not an object,
            // getJSONObject throws JSONException.
            respJson = respJson.getJSONObject("data");
        }

        // optString with a null fallback gives null for an absent key, which the check below turns
        // into IllegalArgumentException.
        String encryptedKeyBase64   = respJson.optString("encrypted_key", null);
        String encryptedDataBase64  = respJson.optString("encrypted_data", null);
        String signatureBase64      = respJson.optString("signature", null);
        String timestamp            = respJson.optString("encrypted_timestamp", null);
        String nonce                = respJson.optString("encrypted_nonce", null);

        if (encryptedKeyBase64 == null || encryptedDataBase64 == null
                || signatureBase64 == null || timestamp == null || nonce == null) {
            SLog.e("服务端响应字段缺失");
            throw new IllegalArgumentException("Missing encrypted fields in response");
        }

        // android.util.Base64.decode throws IllegalArgumentException on malformed input.
        byte[] encryptedKeyRaw  = Base64.decode(encryptedKeyBase64, Base64.NO_WRAP);
        byte[] encryptedDataRaw = Base64.decode(encryptedDataBase64, Base64.NO_WRAP);

        String decryptedKeyStr = rsaDecrypt(encryptedKeyRaw, privateKeyBase64);

        // split ignores anything after a second '&' and needs at least the key and IV parts; a
        // value built like encryptParameters builds its own splits into exactly two.
        String[] parts = decryptedKeyStr.split("&");
        if (parts.length < 2) {
            SLog.e("RSA解密结果非法");
            throw new IllegalArgumentException("Invalid AES key returned");
        }

        String aesKeyBase64 = parts[0];
        String aesIvBase64  = parts[1];
        byte[] aesKey = Base64.decode(aesKeyBase64, Base64.NO_WRAP);
        byte[] aesIv  = Base64.decode(aesIvBase64, Base64.NO_WRAP);

        // The signature is checked on the encrypted bytes before decryption, so altered data is
        // refused without reaching the cipher; the HMAC key is the Base64 key text, matching
        // generateHMACSignature.
        boolean valid = validateHMACSignature(encryptedDataRaw, aesKeyBase64, nonce, timestamp, signatureBase64);
        if (!valid) {
            SLog.e("HMAC签名验签失败: 数据篡改风险！");
            throw new SecurityException("Signature verification failed!");
        }
        SLog.d("HMAC签名验证通过");
        byte[] plainData = aesDecrypt(encryptedDataRaw, aesKey, aesIv);

        String originalString = new String(plainData, StandardCharsets.UTF_8);
        // A plaintext like "{\"a\":1}", a JSON string literal, is wrapped as ["{\"a\":1}"] so
        // JSONArray resolves the escapes and getString(0) returns {"a":1}. A lone quote character
        // passes both checks but fails to parse and falls through.
        if (originalString.startsWith("\"") && originalString.endsWith("\"")) {
            SLog.d("检测到双重编码的JSON字符串，尝试解包...");
            try {
                JSONArray jsonArray = new JSONArray("[" + originalString + "]");
                return jsonArray.getString(0);
            } catch (JSONException e) {
                SLog.w("尝试解包双重编码的JSON失败，将使用原始数据。错误: " + e.getMessage());
            }
        } else {
            SLog.d("<< 不是双重编码，直接返回");
        }
        // Reached both for plain payloads and for failed unwraps.
        return originalString;
    }

}
