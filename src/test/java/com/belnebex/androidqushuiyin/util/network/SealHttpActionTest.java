/*
 * Checks how SealHttpAction builds its HTTP requests and how it turns two parser services' answers
 * into one result shape. Most tests run the action against a local TestServer, which records each
 * request's method, full URI, token header, content type and body for the assertions. The
 * normaliser tests feed JSON strings in directly, and the last test swaps the action's httpManager
 * for a fake that captures the URL. assertParsed compares the code, url and msg of each normalised
 * result.
 */
package com.belnebex.androidqushuiyin.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.belnebex.androidqushuiyin.TestServer;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.util.network.http.HttpException;
import com.belnebex.androidqushuiyin.util.network.http.HttpManager;
import com.belnebex.androidqushuiyin.util.network.http.RequestParams;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SealHttpActionTest {

    /**
     * The message both normalisers give when an answer carries no usable video.
     */
    private static final String IMAGE_SET = "目前只支持链接内容是视频的链接，请检查您提交的链接，是否是图片图集构成的视频";

    private Context ctx;
    private SealHttpAction action;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        action = new SealHttpAction(ctx);
    }

    @Test
    public void getSendsQueryAndTokenOnlyWhenLoggedIn() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/v1/vertical/category", "{\"res\":1}");
            // skip 20 and limit 30 become the query parameters, with adult=false added; no token
            // header goes out before a tokenid is stored.
            assertEquals("{\"res\":1}", action.getImageCategory(20, 30));
            TestServer.Request r = server.last("/v1/vertical/category");
            assertEquals("GET", r.method);
            assertEquals("http://service.picasso.adesk.com/v1/vertical/category?skip=20&limit=30&adult=false", r.uri);
            assertNull(r.token);

            // Once tokenid is in the shared preferences, the next request carries it as its token.
            new SharedPreferencesSettings(ctx).setPreferenceValue("tokenid", "tok-1");
            action.getImageCategory(0, 10);
            assertEquals("tok-1", server.last("/v1/vertical/category").token);
        }
    }

    @Test
    public void formPostUrlEncodesParams() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/user/phoneLogin", "{\"code\":\"200\"}");
            assertEquals("{\"code\":\"200\"}", action.login("12 34", "13800000000", "a&b=c"));
            TestServer.Request r = server.last("/user/phoneLogin");
            assertEquals("POST", r.method);
            assertTrue(r.contentType, r.contentType.startsWith("application/x-www-form-urlencoded"));
            // The body lists userPhone first, though it is the second argument, and form encoding
            // turns the space into + and the & and = of the third argument into %26 and %3D, so
            // they cannot split fields.
            assertEquals("userPhone=13800000000&code=12+34&smsLsh=a%26b%3Dc", r.body);
        }
    }

    @Test
    public void jsonEntityPostSendsJsonBody() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/peiyin/aliOCR", "{\"code\":200,\"data\":{\"content\":\"文字\"}}");
            String result = action.imageOcr("http://upload.example:8099/f/a.png", "1");
            assertEquals("文字", new JSONObject(result).getJSONObject("data").getString("content"));
            TestServer.Request r = server.last("/peiyin/aliOCR");
            assertEquals("POST", r.method);
            // assertEquals, not startsWith, so the content type must be exactly application/json
            // with no charset suffix.
            assertEquals("application/json", r.contentType);
            JSONObject body = new JSONObject(r.body);
            assertEquals("http://upload.example:8099/f/a.png", body.getString("imgUrl"));
            assertEquals("1", body.getString("mode"));
        }
    }

    @Test
    public void sendSmsPutsAesEncryptedJsonInDataParam() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/user/sendSms", "{\"code\":\"200\"}");
            // msgNo is passed as the int 2 and comes back in the decrypted JSON as the string "2".
            action.sendSms("13800000000", 2);
            String uri = server.last("/user/sendSms").uri;
            assertTrue(uri, uri.startsWith("https://api.example:8099/user/sendSms?data="));
            // The first = ends the data name, so any Base64 padding = at the end of the value
            // stays in the substring; the value is then URL-decoded, Base64-decoded and decrypted
            // with AES/ECB/PKCS5Padding.
            String data = URLDecoder.decode(uri.substring(uri.indexOf('=') + 1), "UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"));
            JSONObject json = new JSONObject(new String(
                    cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
            assertEquals("13800000000", json.getString("userPhone"));
            assertEquals("2", json.getString("msgNo"));
        }
    }

    @Test
    public void httpErrorsThrowHttpException() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/config/getBannerList", 500, "boom".getBytes(StandardCharsets.UTF_8));
            try {
                action.getBannerList();
                fail("no exception on 500");
            } catch (HttpException e) {
                assertEquals(500, e.getCode());
            }
            int closedPort;
            // Binding port 0 takes a free port and closing it leaves nothing listening there, so
            // pointing https.proxyPort at it makes the next HTTPS call fail to connect, which must
            // come back as code 0 with the IOException as cause.
            try (ServerSocket s = new ServerSocket(0)) {
                closedPort = s.getLocalPort();
            }
            System.setProperty("https.proxyPort", String.valueOf(closedPort));
            try {
                action.getBannerList();
                fail("no exception on network error");
            } catch (HttpException e) {
                assertEquals(0, e.getCode());
                assertTrue(e.getCause() instanceof IOException);
            }
        }
    }

    @Test
    public void www345NormaliserBranches() throws Exception {
        assertParsed(action.www345apiQushuiyin(
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"video\":\" http://v.example/a.mp4 \"}}"),
                "200", "http://v.example/a.mp4", "解析成功");
        assertParsed(action.www345apiQushuiyin("{\"code\":200,\"msg\":\"ok\",\"data\":{\"video\":\"\"}}"),
                "201", "", IMAGE_SET);
        assertParsed(action.www345apiQushuiyin("{\"code\":200,\"msg\":\"ok\",\"data\":{\"video\":null}}"),
                "201", "", IMAGE_SET);
        assertParsed(action.www345apiQushuiyin("{\"code\":400,\"msg\":\"链接无效\"}"),
                "201", "", "链接无效");
    }

    @Test
    public void eeapiNormaliserBranches() throws Exception {
        // Every case below but the last shares code 200 and status 101, so type and video decide
        // the outcome.
        String ok = "{\"code\":200,\"status\":101,\"msg\":\"ok\",";
        assertParsed(action.eeapiQushuiyin(ok + "\"type\":\"image\",\"data\":{}}"), "201", "", IMAGE_SET);
        assertParsed(action.eeapiQushuiyin(ok + "\"type\":\"mp4\",\"data\":{\"video\":\"http://v.example/b.mp4\"}}"),
                "200", "http://v.example/b.mp4", "解析成功");
        // Here video is the text null, not JSON null, and it yields the contact-support message
        // rather than IMAGE_SET.
        assertParsed(action.eeapiQushuiyin(ok + "\"type\":\"mp4\",\"data\":{\"video\":\"null\"}}"),
                "201", "", "解析出问题了，请联系客服");
        assertParsed(action.eeapiQushuiyin(ok + "\"type\":\"gif\",\"data\":{}}"), "201", "", "不支持的格式");
        // code is still 200, but status 102 alone makes this a failure that passes the upstream
        // msg through.
        assertParsed(action.eeapiQushuiyin("{\"code\":200,\"status\":102,\"msg\":\"次数不足\"}"),
                "201", "", "次数不足");
    }

    @Test
    public void parseVideoSendsTheShareLinkWhole() throws Exception {
        // A one-element array lets the anonymous subclass store the URL it receives, since it may
        // capture only effectively final locals.
        String[] sent = new String[1];
        action.httpManager = new HttpManager(ctx) {
            @Override
            public String get(Context context, String url, Map<String, String> headers, RequestParams params) {
                sent[0] = url;
                return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"video\":\"http://v.example/a.mp4\"}}";
            }
        };
        String link = "https://v.example/s/1?a=1&b=2";
        assertEquals("200", new JSONObject(action.parseVideo(link)).getString("code"));
        // Uri.getQueryParameter decodes the url parameter; getting the link back whole, with its
        // own ? and &, shows parseVideo encoded it instead of letting its & split the query.
        assertEquals(link, Uri.parse(sent[0]).getQueryParameter("url"));
    }

    private static void assertParsed(JSONObject o, String code, String url, String msg) throws Exception {
        assertEquals(code, o.getString("code"));
        assertEquals(url, o.getString("url"));
        assertEquals(msg, o.getString("msg"));
    }
}
