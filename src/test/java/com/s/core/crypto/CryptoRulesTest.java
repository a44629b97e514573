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

    private static final Map<String, String> PARAMS = Collections.singletonMap("uid", "悟空");

    @Test
    @SuppressWarnings("unchecked")
    public void requestCryptoRoundTrip() throws Exception {
        KeyPair serverKeys = RequestCrypto.generateRsaKeyPair(2048);
        Map<String, Object> built = RequestCrypto.buildEncryptedRequest(PARAMS, b64(serverKeys.getPublic().getEncoded()));
        Map<String, String> sent = (Map<String, String>) built.get("request_params");
        assertEquals(new JSONObject(PARAMS).toString(), serverReads(sent, serverKeys));

        String privateKey = (String) built.get("private_key");
        String clientKey = sent.get("client_pubkey");
        assertEquals("{\"code\":0}", RequestCrypto.decryptResponse(serverReply("{\"code\":0}", clientKey, false), privateKey));
        assertEquals("{\"a\":1}", RequestCrypto.decryptResponse(serverReply(JSONObject.quote("{\"a\":1}"), clientKey, false), privateKey));
        try {
            RequestCrypto.decryptResponse(serverReply("{\"code\":0}", clientKey, true), privateKey);
            fail("tampered signature accepted");
        } catch (SecurityException expected) {
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ygCryptoUtilsRoundTrip() throws Exception {
        KeyPair serverKeys = YGCryptoUtils.generateRSAKeyPair(2048);
        Map<String, Object> built = YGCryptoUtils.encryptParameters(PARAMS, b64(serverKeys.getPublic().getEncoded()));
        Map<String, String> sent = (Map<String, String>) built.get("request_params");
        assertEquals(new JSONObject(PARAMS).toString(), serverReads(sent, serverKeys));

        String privateKey = (String) built.get("private_key");
        String clientKey = sent.get("client_pubkey");
        assertEquals("{\"code\":0}", YGCryptoUtils.decryptResponseString(serverReply("{\"code\":0}", clientKey, false), privateKey));
        assertEquals("{\"a\":1}", YGCryptoUtils.decryptResponseString(serverReply(JSONObject.quote("{\"a\":1}"), clientKey, false), privateKey));
        try {
            YGCryptoUtils.decryptResponseString(serverReply("{\"code\":0}", clientKey, true), privateKey);
            fail("tampered signature accepted");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void parsedResponseReadsCodeMsgDataAndNeverThrows() {
        ParsedResponse ok = new ParsedResponse("{\"code\":0,\"msg\":\"ok\",\"data\":{\"uid\":\"u1\"}}");
        assertTrue(ok.success);
        assertEquals("u1", ok.data.optString("uid"));
        ParsedResponse refused = new ParsedResponse("{\"code\":1001,\"msg\":\"uid missing\"}");
        assertFalse(refused.success);
        assertEquals(1001, refused.error);
        assertEquals("uid missing", refused.message);
        assertFalse(new ParsedResponse("<html>502</html>").success);
        assertFalse(new ParsedResponse(null).success);
    }

    /** 服务器一方：用自己的私钥解开请求并验签 */
    private static String serverReads(Map<String, String> sent, KeyPair serverKeys) throws Exception {
        String[] keyIv = RequestCrypto.rsaDecrypt(unb64(sent.get("encrypted_key")), b64(serverKeys.getPrivate().getEncoded())).split("&");
        byte[] data = unb64(sent.get("encrypted_data"));
        assertTrue(RequestCrypto.verifySignature(data, keyIv[0], sent.get("encrypted_nonce"), sent.get("encrypted_timestamp"), sent.get("signature")));
        return new String(RequestCrypto.aesDecrypt(data, unb64(keyIv[0]), unb64(keyIv[1])), UTF_8);
    }

    /** 服务器一方：用客户端公钥加密响应 */
    private static String serverReply(String plain, String clientPublicKey, boolean tamper) throws Exception {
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
        return new JSONObject().put("code", 0).put("data", encrypted).toString();
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] unb64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
