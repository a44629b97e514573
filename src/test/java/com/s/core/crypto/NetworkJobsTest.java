/*
 * Drives the SDK's network layer against the server stub after launching the demo activity. It
 * covers request signing, an encrypted request that gets a plain reply, analytics submission,
 * offline storage and resend of Lua errors, retry of cached requests, and fallback to a spare API
 * URL. Each test polls the main looper until the stub records the expected request or a callback
 * fires.
 */
package com.s.core.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.s.core.analytics.Analytics;
import com.s.core.common.SdkConfig;
import com.s.core.model.ParsedResponse;
import com.s.core.notification.SNotificationCenter;
import com.s.core.store.EventStore;
import com.s.core.store.LuaErrorStore;
import com.s.demo.AppTestBase;
import com.s.demo.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * 请求签名与加密、数据上报、请求缓存重试、备用地址切换。
 */
public class NetworkJobsTest extends AppTestBase {

    @Test
    public void requestsCarryAValidStoken() throws Exception {
        launch();
        Map<String, String> params = new HashMap<>();
        params.put("role", "悟空 1");
        RequestSender.sendApiRequest(activity, 2, "gamestart", params, null);
        waitFor(() -> server.lastParams("gamestart") != null);

        // TreeMap orders keys ascending, which is the order the stoken query is built in; stoken
        // and channel are left out of that query.
        Map<String, String> sent = new TreeMap<>(server.lastParams("gamestart"));
        String stoken = sent.remove("stoken");
        sent.remove("channel");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            // Pairs join as key=value with &, with values raw and not URL-encoded; with only role
            // and stime left, this gives role=悟空 1&stime=T.
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        // stoken is the md5 of that query followed by the md5 of 1001 concatenated with stime.
        assertEquals(md5(query + md5("1001" + sent.get("stime"))), stoken);
        assertEquals("悟空 1", sent.get("role"));
    }

    @Test
    public void encryptedRequestWithAPlainReplyFailsAsMinus1003() throws Exception {
        launch();
        String serverPublicKey = Base64.encodeToString(RequestCrypto.generateRsaKeyPair(2048).getPublic().getEncoded(), Base64.NO_WRAP);
        // Setting serverPublicKey switches requests to encrypted form; the stub replies in plain
        // form, and the client reports that as -1003.
        metaData.putString("serverPublicKey", serverPublicKey);
        final List<Integer> failures = new ArrayList<>();
        RequestSender.sendApiRequest(activity, 2, "gamestart", Collections.singletonMap("uid", "u1"), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                failures.add(0);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                failures.add(errorCode);
            }
        });
        waitFor(() -> !failures.isEmpty());
        assertEquals(Integer.valueOf(-1003), failures.get(0));
        Map<String, String> sent = server.lastParams("gamestart");
        assertTrue(sent.containsKey("encrypted_data"));
        // Encrypted requests carry no plain uid field.
        assertNull(sent.get("uid"));
    }

    @Test
    public void analyticsSubmitsAndCallsBack() {
        launch();
        final List<ParsedResponse> answers = new ArrayList<>();
        Analytics.submitAnalytics(activity, "gamestart", Collections.singletonMap("step", "1"), answers::add);
        waitFor(() -> !answers.isEmpty());
        assertTrue(answers.get(0).success);
        assertEquals("1", server.lastParams("gamestart").get("step"));
    }

    @Test
    public void luaErrorIsKeptOfflineAndResentAtInit() throws Exception {
        launch();
        // A closed port makes the report fail, which leaves it in LuaErrorStore.
        SdkConfig.getInstance().setApiURL("http://127.0.0.1:" + closedPort() + "/api/");
        Analytics.reportLuaError(activity, "stack:1");
        waitFor(() -> LuaErrorStore.getInstance(activity).all().contains("stack:1"));

        // After a relaunch, stored errors reach the stub as clientevent2 with lua_err_data, and
        // the store empties.
        launch();
        waitFor(() -> LuaErrorStore.getInstance(activity).all().isEmpty());
        assertEquals("stack:1", server.lastParams("clientevent2").get("lua_err_data"));
    }

    @Test
    public void cachedRequestsAreRetried() throws Exception {
        launch();
        String deadURL = "http://127.0.0.1:" + closedPort() + "/api/1001/clientevent/3699";
        // Rows go straight into the history table of the request cache's database file.
        SQLiteDatabase db = activity.openOrCreateDatabase("ht_game_proxy_request_cache.db", 0, null);
        insert(db, "sent", apiURL + "1001/clientevent/3699", "{a=1}", 0);
        insert(db, "again", deadURL, "{}", 1);
        // sent targets the live stub, while again and fifth target a closed port, with retry
        // counts 0, 1 and 4; params use the Map.toString form.
        insert(db, "fifth", deadURL, "{a=}", 4);

        RequestCache.getInstance().retryAll();
        // Afterwards only again remains, at retry count 2; the delivered row and the row that
        // started at 4 are both gone.
        waitFor(() -> retryCounts().size() == 1 && retryCounts().get("again") == 2);
        assertEquals("1", server.lastParams("clientevent").get("a"));
    }

    @Test
    public void spareURLTakesOverAndIsReportedBack() throws Exception {
        // The primary API URL is a closed port and the stub is the only spare, with switching
        // enabled.
        metaData.putString("apiURL", "http://127.0.0.1:" + closedPort() + "/api/");
        metaData.putString("spareURLs", apiURL);
        metaData.putBoolean("spareURLEnabled", true);
        final List<Object> changes = new ArrayList<>();
        // Records the data of each spare_url_changed notification.
        SNotificationCenter.getInstance().addObserver("spare_url_changed", (name, data) -> changes.add(data));
        launch();

        // The first login fails on the primary but leaves SdkConfig on the spare and posts 0
        // exactly once.
        click(R.id.btn_login);
        waitFor(() -> logged("msg:登录失败回调"));
        assertEquals(apiURL, SdkConfig.getInstance().getApiURL());
        assertEquals(Collections.singletonList(0), changes);

        click(R.id.btn_login);
        // The second login goes through the spare and reports a network clientevent naming it;
        // EventStore then empties.
        waitFor(() -> server.lastParams("clientevent") != null && EventStore.getInstance(activity).all().isEmpty());
        assertEquals(apiURL, server.lastParams("clientevent").get("url"));
        assertEquals("network", server.lastParams("clientevent").get("event_name"));
        assertTrue(logged("msg:登录成功回调"));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as unsigned and %032x pads leading zeros, so a
        // digest starting with byte 0x0a still prints 0a.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Column names follow the cache's history table.
     */
    private static void insert(SQLiteDatabase db, String id, String url, String params, int retryCount) {
        ContentValues values = new ContentValues();
        values.put("req_id", id);
        values.put("http_mode", 2);
        values.put("url", url);
        values.put("params", params);
        values.put("retry_count", retryCount);
        db.insert("history", null, values);
    }

    private static Map<String, Integer> retryCounts() {
        Map<String, Integer> counts = new HashMap<>();
        // Maps each cached request id to its retry count as RequestCache loads them.
        for (CachedRequest request : RequestCache.getInstance().loadRequests()) {
            counts.put(request.requestId, request.retryCount);
        }
        return counts;
    }
}
