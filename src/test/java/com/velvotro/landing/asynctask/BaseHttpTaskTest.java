/*
 * Checks how BaseHttpTask handles HTTP answers by running it against a JDK HttpServer on a free
 * loopback port, where each path returns a fixed body. setUp registers every path before it starts
 * the server, and every handler stores the request body it receives in lastBody, so tests can
 * inspect the form the task sent. The static run helper starts one task and pumps the Robolectric
 * main looper until a success or fail callback delivers a Results. The tests then assert its flag,
 * message and payload for a successful answer, a business failure, an empty or broken body, a
 * request that cannot be built, a refused connection and a missing network.
 */
package com.velvotro.landing.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpTaskTest {

    /**
     * Created fresh in setUp for every test and stopped in tearDown, so no test sees another
     * test's server.
     */
    private HttpServer server;

    /**
     * Written on the server's handler thread and read on the test thread, hence the
     * AtomicReference; JUnit creates a new instance per test, so it starts null in every test and
     * holds only the latest request body.
     */
    private final AtomicReference<String> lastBody = new AtomicReference<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, and url() reads the real port back; backlog 0
        // leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Success is the string "1" here and "true" in /list, so the task is expected to accept
        // both spellings.
        answer("/ok", "{\"success\":\"1\",\"message\":\"成功\",\"data\":{\"name\":\"小明\",\"age\":7}}");
        answer("/list", "{\"success\":\"true\",\"message\":\"\",\"data\":[1,2]}");
        answer("/fail", "{\"success\":\"0\",\"message\":\"用户不存在\"}");
        answer("/empty", "");
        answer("/broken", "not json");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(String path, String body) {
        server.createContext(path, exchange -> {
            // Every handler records the request before answering, so the last request to any path
            // overwrites lastBody.
            lastBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how /empty answers
            // with nothing; passing 0 would instead switch to a chunked body of unknown length.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs a silent task and waits on the main looper for the callback that ends it. */
    static Results run(String url, Map<String, Object> params, boolean dataCallback) {
        // Success and failure write to the same reference, so whichever callback fires first ends
        // the wait, and isSuccess tells which one it was.
        AtomicReference<Results> result = new AtomicReference<>();
        BaseHttpTask task = new BaseHttpTask(RuntimeEnvironment.getApplication(), false);
        task.setAsyncTaskSuccessCallback(result::set);
        task.setAsyncTaskFailCallback(result::set);
        if (dataCallback) {
            task.setAsyncTaskDataCallback(json -> json);
        }
        // The first Params carries the URL and the second carries the form fields.
        task.execute(new Params(url), new Params(params));
        // The callbacks arrive on the main looper, so each pass idles it to run them and then
        // yields to the worker; after 10 seconds the assertNotNull below fails with "no callback".
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no callback", result.get());
        return result.get();
    }

    @Test
    public void successMergesDataIntoTheTopLevel() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "42");
        // This empty value is included so the test can check that it is left out of the sent body.
        params.put("blank", "");
        Results results = run(url("/ok"), params, true);

        assertTrue(results.isSuccess());
        assertEquals("成功", results.getMessage());
        // Because the task merges the object under data into the top level, name and age read
        // directly and no data key is left.
        com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) results.getObject();
        assertEquals("小明", json.getString("name"));
        assertEquals(7, json.getIntValue("age"));
        assertFalse(json.containsKey("data"));
        // Sent as a form with the common parameters; empty values are dropped.
        assertTrue(lastBody.get().contains("userId=42"));
        assertTrue(lastBody.get().contains("osType=android"));
        assertFalse(lastBody.get().contains("blank"));

        // An array under data stays where it is; no data callback gives a null payload.
        Results list = run(url("/list"), new HashMap<>(), false);
        assertTrue(list.isSuccess());
        assertNull(list.getObject());
    }

    @Test
    public void businessFailureKeepsTheRawAnswer() {
        Results results = run(url("/fail"), new HashMap<>(), true);
        assertFalse(results.isSuccess());
        assertEquals("用户不存在", results.getMessage());
        // On a business failure the payload is the raw response text, not a parsed object.
        assertEquals("{\"success\":\"0\",\"message\":\"用户不存在\"}", results.getObject());
    }

    @Test
    public void emptyOrUnreadableAnswersFail() {
        // A body with zero bytes and a body that is not JSON lead to two different messages.
        assertEquals("连接服务器失败", run(url("/empty"), new HashMap<>(), true).getMessage());
        assertEquals("服务器返回数据错误", run(url("/broken"), new HashMap<>(), true).getMessage());
    }

    @Test
    public void aRequestThatCannotBeBuiltFails() {
        // No scheme: OkHttp refuses to build the request.
        Results results = run(url("/ok").substring("http://".length()), new HashMap<>(), true);
        assertFalse(results.isSuccess());
        assertEquals("请求异常", results.getMessage());
    }

    @Test
    public void noServerOrNoNetworkFails() throws IOException {
        int port;
        // Binding to port 0 and closing the socket at once yields a port with nothing listening on
        // it, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Results results = run("http://127.0.0.1:" + port + "/ok", new HashMap<>(), true);
        assertFalse(results.isSuccess());
        assertEquals("服务器开小差了，请稍后重试", results.getMessage());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the task report that no network is available, before it
        // sends anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("网络不可用，请检查网络设置", run(url("/ok"), new HashMap<>(), true).getMessage());
        // Still null because neither run in this test reached the local server: the first went to
        // the closed port and the second stopped at the network check.
        assertNull(lastBody.get());
    }
}
