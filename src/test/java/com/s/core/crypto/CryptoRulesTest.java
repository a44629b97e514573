/*
 * Checks two request-crypto implementations against one wire format, with the test playing the
 * server side using RequestCrypto's primitives. Each implementation encrypts params for a fresh
 * server RSA key. The test decrypts the AES key and IV with the server's private key, verifies the
 * signature and reads back the JSON. It then builds encrypted replies with the client public key
 * taken from the request and checks that each implementation decrypts them, unwraps a JSON string
 * that holds JSON, and rejects a changed signature with SecurityException. ParsedResponse is
 * checked separately.
 */
package com.s.core.crypto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.s.core.model.ParsedResponse;
import com.s.core.network.YGCryptoUtils;

import java.security.KeyPair;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 请求加密的两套实现（同一线上格式）、服务器响应解析。
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoRulesTest {

    /**
     * A non-ASCII value makes the round trip depend on UTF-8 on both sides.
     */
    private static final Map<String, String> PARAMS = Collections.singletonMap("uid", "悟空");

    /** 两套实现的加密请求与解密响应 */
    private interface Crypto {
        /**
         * The returned map must carry request_params and private_key; serverPublicKey is base64 of
         * the key's X.509 encoding.
         */
        Map<String, Object> encrypt(Map<String, String> params, String serverPublicKey) throws Exception;

        String decrypt(String response, String privateKey) throws Exception;
    }

    @Test
    public void requestCryptoRoundTrip() throws Exception {
        roundTrip(new Crypto() {
            public Map<String, Object> encrypt(Map<String, String> params, String key) throws Exception {
                return RequestCrypto.buildEncryptedRequest(params, key);
            }

            public String decrypt(String response, String key) throws Exception {
                return RequestCrypto.decryptResponse(response, key);
            }
        });
    }

    @Test
    public void ygCryptoUtilsRoundTrip() throws Exception {
        roundTrip(new Crypto() {
            public Map<String, Object> encrypt(Map<String, String> params, String key) throws Exception {
                return YGCryptoUtils.encryptParameters(params, key);
            }

            public String decrypt(String response, String key) throws Exception {
                return YGCryptoUtils.decryptResponseString(response, key);
            }
        });
    }

    /** 服务器能解开请求；响应解密，双重编码的 JSON 被解包，篡改的签名被拒绝 */
    @SuppressWarnings("unchecked")
    private static void roundTrip(Crypto crypto) throws Exception {
        KeyPair serverKeys = RequestCrypto.generateRsaKeyPair(2048);
        Map<String, Object> built = crypto.encrypt(PARAMS, b64(serverKeys.getPublic().getEncoded()));
        // request_params holds encrypted_key, encrypted_data, encrypted_nonce,
        // encrypted_timestamp, signature and client_pubkey as strings.
        Map<String, String> sent = (Map<String, String>) built.get("request_params");
        assertEquals(new JSONObject(PARAMS).toString(), serverReads(sent, serverKeys));

        // The client keeps its own private key to read replies and sends the matching public key
        // so the server can encrypt to it.
        String privateKey = (String) built.get("private_key");
        String clientKey = sent.get("client_pubkey");
        assertEquals("{\"code\":0}", crypto.decrypt(serverReply("{\"code\":0}", clientKey, false), privateKey));
        // Here the plaintext is a quoted JSON string, so decrypt must unwrap one level to yield
        // {"a":1}.
        assertEquals("{\"a\":1}", crypto.decrypt(serverReply(JSONObject.quote("{\"a\":1}"), clientKey, false), privateKey));
        try {
            // Only SecurityException counts as a pass; any other exception fails the test.
            crypto.decrypt(serverReply("{\"code\":0}", clientKey, true), privateKey);
            fail("tampered signature accepted");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void parsedResponseReadsCodeMsgDataAndNeverThrows() {
        ParsedResponse ok = new ParsedResponse("{\"code\":0,\"msg\":\"ok\",\"data\":{\"uid\":\"u1\"}}");
        assertTrue(ok.success);
        assertEquals("u1", ok.data.optString("uid"));
        // A non-zero code sets success false and exposes the code as error and msg as message.
        ParsedResponse refused = new ParsedResponse("{\"code\":1001,\"msg\":\"uid missing\"}");
        assertFalse(refused.success);
        assertEquals(1001, refused.error);
        assertEquals("uid missing", refused.message);
        // Non-JSON and null bodies give a failed result instead of an exception.
        assertFalse(new ParsedResponse("<html>502</html>").success);
        assertFalse(new ParsedResponse(null).success);
    }

    /** 服务器一方：用自己的私钥解开请求并验签 */
    private static String serverReads(Map<String, String> sent, KeyPair serverKeys) throws Exception {
        // encrypted_key decrypts to the base64 AES key and base64 IV joined by &; RSA keys travel
        // as base64 of their encoded forms.
        String[] keyIv = RequestCrypto.rsaDecrypt(unb64(sent.get("encrypted_key")), b64(serverKeys.getPrivate().getEncoded())).split("&");
        byte[] data = unb64(sent.get("encrypted_data"));
        // The signature is computed over the ciphertext, the base64 AES key, the nonce and the
        // timestamp.
        assertTrue(RequestCrypto.verifySignature(data, keyIv[0], sent.get("encrypted_nonce"), sent.get("encrypted_timestamp"), sent.get("signature")));
        return new String(RequestCrypto.aesDecrypt(data, unb64(keyIv[0]), unb64(keyIv[1])), UTF_8);
    }

    /** 服务器一方：用客户端公钥加密响应 */
    private static String serverReply(String plain, String clientPublicKey, boolean tamper) throws Exception {
        // A fresh 32-byte AES key and 16-byte IV are made for each reply.
        byte[] key = RequestCrypto.randomBytes(32);
        byte[] iv = RequestCrypto.randomBytes(16);
        byte[] data = RequestCrypto.aesEncryptWithMac(plain.getBytes(UTF_8), key, iv).get("ciphertext");
        String nonce = b64(RequestCrypto.randomBytes(16));
        String time = "1700000000";
        String signature = RequestCrypto.computeSignature(data, b64(key), nonce, time);
        JSONObject encrypted = new JSONObject()
                .put("encrypted_key", b64(RequestCrypto.rsaEncrypt((b64(key) + "&" + b64(iv)).getBytes(UTF_8), clientPublicKey)))
                .put("encrypted_data", b64(data))
                .put("signature", tamper ? signature.replace(signature.charAt(0), signature.charAt(0) == 'A' ? 'B' : 'A') : signature)
                .put("encrypted_timestamp", time)
                .put("encrypted_nonce", nonce);
        // The encrypted fields sit under data, next to code 0.
        return new JSONObject().put("code", 0).put("data", encrypted).toString();
    }

    private static String b64(byte[] bytes) {
        // NO_WRAP omits line breaks, so encoded values carry no newline inside.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] unb64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
