package com.selmelia.jyt.sdk.socket;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.common.Constants;
import com.selmelia.jyt.sdk.common.PreferenceConstants;
import com.selmelia.jyt.sdk.helper.SocketHelper;
import com.selmelia.jyt.sdk.service.chat.ChatUnreadTimerService;
import com.selmelia.jyt.sdk.utils.BadgeUtils;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.model.NoticeDB;
import com.selmelia.jyt.tool.utils.CacheUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息服务器的连接：连接、登录、被踢、断开。
 * <p>
 * 协议：TCP上每行一个UTF-8的JSON对象。客户端登录 {"cmd":"login","userId":用户id的MD5}；服务器应答
 * {"cmd":"login","success":true|false,"message":..}；同一用户在别处登录时，服务器向原连接发
 * {"cmd":"kickout","message":..} 后关闭它。
 */
public class MsgClient {

    private static final String TAG = "MsgClient";

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int LOGIN_TIMEOUT = 10 * 1000;

    private Context context;

    private volatile String host;

    private volatile int port;

    private volatile String userIdMd5;

    private volatile Handler handler;

    /**
     * 每次init、close、destroy、断网都开始新的一代，旧一代的连接不再回调
     */
    private int generation;

    private Socket socket;

    private volatile boolean logined;

    private volatile boolean kickedOut;

    public MsgClient() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 连接并登录，在调用线程上阻塞到登录有结果；之后由 "msgClientRead" 线程接收服务器的消息
     */
    public void init(String host, int port, String userIdMd5, Handler handler) {
        final int gen;
        synchronized (this) {
            this.host = host;
            this.port = port;
            this.userIdMd5 = userIdMd5;
            this.handler = handler;
            gen = ++generation;
            closeSocket();
            logined = false;
            kickedOut = false;
        }
        SocketHelper.connectTimes++;
        notifyStatus();
        LogUtils.debug(TAG, "连接消息服务器 " + host + ":" + port + "，第" + SocketHelper.connectTimes + "次");
        if (Validators.isEmpty(host) || port <= 0 || Validators.isEmpty(userIdMd5)) {
            connectFailed(gen, "消息服务器未配置");
            return;
        }

        final Socket newSocket = new Socket();
        final BufferedReader reader;
        try {
            newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            newSocket.setSoTimeout(LOGIN_TIMEOUT);
            reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8));
            Writer writer = new BufferedWriter(new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8));
            JSONObject login = new JSONObject(true);
            login.put("cmd", "login");
            login.put("userId", userIdMd5);
            writer.write(login.toJSONString() + "\n");
            writer.flush();

            String line = reader.readLine();
            if (line == null) {
                throw new IOException("服务器断开连接");
            }
            saveRespLog(line);
            JSONObject answer = JSON.parseObject(line);
            if (answer == null || !"login".equals(answer.getString("cmd")) || !answer.getBooleanValue("success")) {
                closeQuietly(newSocket);
                connectFailed(gen, answer == null ? "登录失败" : answer.getString("message"));
                return;
            }
            newSocket.setSoTimeout(0);
            synchronized (this) {
                if (gen != generation) {
                    closeQuietly(newSocket);
                    return;
                }
                socket = newSocket;
                logined = true;
            }
        } catch (IOException | JSONException e) {
            closeQuietly(newSocket);
            connectFailed(gen, String.valueOf(e.getMessage()));
            return;
        }

        SocketHelper.dealSocketConnect(true, "");
        notifyStatus();
        Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                read(reader, gen);
            }
        });
        readThread.setName("msgClientRead");
        readThread.start();
    }

    private void read(BufferedReader reader, int gen) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                saveRespLog(line);
                JSONObject packet = JSON.parseObject(line);
                if (packet != null && "kickout".equals(packet.getString("cmd"))) {
                    onKickedOut(gen, packet.getString("message"));
                    return;
                }
            }
        } catch (IOException | JSONException e) {
            LogUtils.debug(TAG, "消息连接中断：" + e.getMessage());
        }
        onDisconnected(gen);
    }

    private void connectFailed(int gen, String errMsg) {
        synchronized (this) {
            if (gen != generation) {
                return;
            }
        }
        LogUtils.error(TAG, "登录消息服务器失败：" + errMsg);
        SocketHelper.dealSocketConnect(false, errMsg);
        notifyStatus();
    }

    private void onKickedOut(int gen, String message) {
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            generation++;
            closeSocket();
            logined = false;
            kickedOut = true;
        }
        LogUtils.error(TAG, "账号在别处登录：" + message);
        SocketHelper.isSocketKickOut = true;
        SocketHelper.isSocketConnected = false;
        SocketHelper.dealKickedOut();
        notifyStatus();
    }

    private void onDisconnected(int gen) {
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            generation++;
            closeSocket();
            logined = false;
        }
        SocketHelper.dealSocketDisconnect();
        notifyStatus();
    }

    public boolean isLogined() {
        return logined;
    }

    public boolean isKickedOut() {
        return kickedOut;
    }

    /**
     * 用上次init的参数在新线程上重新连接登录
     */
    public void reconnect() {
        if (host == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                init(host, port, userIdMd5, handler);
            }
        });
        thread.setName("msgClientInit");
        thread.start();
    }

    /**
     * 网络断开时标记连接已断（有网时由服务重新init）
     */
    public void notifyNetworkEnabled(boolean enabled) {
        if (enabled) {
            return;
        }
        boolean wasLogined;
        synchronized (this) {
            wasLogined = logined;
            generation++;
            closeSocket();
            logined = false;
        }
        if (wasLogined) {
            SocketHelper.dealSocketDisconnect();
        }
        notifyStatus();
    }

    /**
     * 换用户时关闭连接，之后可再init
     */
    public void close() {
        synchronized (this) {
            generation++;
            closeSocket();
            logined = false;
            kickedOut = false;
        }
    }

    public void destroy() {
        close();
        context = null;
    }

    private void closeSocket() {
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private void notifyStatus() {
        final Context ctx = appContext(context);
        if (ctx == null) {
            return;
        }
        Runnable send = new Runnable() {
            @Override
            public void run() {
                ctx.sendBroadcast(new Intent(Constants.UPDATE_SOCKET_CONNECT_STATUS));
            }
        };
        Handler h = handler;
        if (h != null) {
            h.post(send);
        } else {
            send.run();
        }
    }

    private static Context appContext(Context context) {
        return context != null ? context : JytApplication.getContext();
    }

    // ---- 登录后的同步与通知 ----

    /**
     * 追加一行到 socketResp.log
     */
    public static void saveRespLog(String text) {
        FileUtils.saveLog("", text, Constants.SOCKET_RESP_LOG);
    }

    /**
     * 同步置顶会话：服务器的置顶列表写入 chat_category.top_time（不在列表中的置0）
     *
     * @param syncType   同步方式（"1" 全量），只记日志
     * @param needNotice 完成后是否通知会话列表刷新
     */
    public static void updateTopTimeStatus(final Context context, final String jytId, String syncType, final boolean needNotice) {
        LogUtils.debug(TAG, "同步置顶会话，syncType：" + syncType);
        BaseHttpTask task = new BaseHttpTask(appContext(context), false, 2);
        task.setAsyncTaskDataCallback(json -> {
            JSONArray topList = json.getJSONArray("topList");
            saveTopTimes(jytId, topList == null ? new JSONArray() : topList);
            return topList;
        });
        task.setAsyncTaskSuccessCallback(results -> {
            CacheUtils.putObjectMemoryCache(PreferenceConstants.TOP_TIME_LIST + jytId, results.getObject());
            if (needNotice) {
                noticeChatCategory(context, "", "", 0, true);
            }
        });
        task.setAsyncTaskFailCallback(results -> LogUtils.error(TAG, "获取置顶会话失败：" + results.getMessage()));
        task.execute(new Params(JytEnvConfigs.getInstance().getOpenApi() + "/api/chat/getTopList.htm"), new Params(userParams(jytId)));
    }

    private static void saveTopTimes(String jytId, JSONArray topList) {
        SQLiteDatabase db = DBHelper.getDatabase();
        db.beginTransaction();
        try {
            db.execSQL("UPDATE chat_category SET top_time = 0 WHERE jyt_id = ?", new Object[]{jytId});
            for (int i = 0; i < topList.size(); i++) {
                JSONObject top = topList.getJSONObject(i);
                db.execSQL("UPDATE chat_category SET top_time = ? WHERE jyt_id = ? AND id = ? AND category_type = ?",
                        new Object[]{top.getLongValue("topTime"), jytId, top.getString("chatId"), top.getIntValue("categoryType")});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 同步免打扰会话：用服务器的列表替换用户的 chat_forbidden
     *
     * @param syncType   同步方式（"1" 全量），只记日志
     * @param needNotice 完成后是否通知会话列表刷新
     * @param needOrder  通知时是否重新排序
     */
    public static void updateForbiddenStatus(final Context context, final String jytId, String syncType,
                                             final boolean needNotice, final boolean needOrder) {
        LogUtils.debug(TAG, "同步免打扰会话，syncType：" + syncType);
        BaseHttpTask task = new BaseHttpTask(appContext(context), false, 2);
        task.setAsyncTaskDataCallback(json -> {
            JSONArray forbiddenList = json.getJSONArray("forbiddenList");
            saveForbiddenList(jytId, forbiddenList == null ? new JSONArray() : forbiddenList);
            return forbiddenList;
        });
        task.setAsyncTaskSuccessCallback(results -> {
            if (needNotice) {
                noticeChatCategory(context, "", "", 0, needOrder);
            }
        });
        task.setAsyncTaskFailCallback(results -> LogUtils.error(TAG, "获取免打扰会话失败：" + results.getMessage()));
        task.execute(new Params(JytEnvConfigs.getInstance().getOpenApi() + "/api/chat/getForbiddenList.htm"), new Params(userParams(jytId)));
    }

    private static void saveForbiddenList(String jytId, JSONArray forbiddenList) {
        SQLiteDatabase db = DBHelper.getDatabase();
        db.beginTransaction();
        try {
            db.delete("chat_forbidden", "jyt_id = ?", new String[]{jytId});
            for (int i = 0; i < forbiddenList.size(); i++) {
                JSONObject forbidden = forbiddenList.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("jyt_id", jytId);
                values.put("chat_id", forbidden.getString("chatId"));
                values.put("category_type", forbidden.getIntValue("categoryType"));
                db.insertWithOnConflict("chat_forbidden", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 把未读总数（本地会话的未读数加 extraNum）发布到应用外：桌面角标
     *
     * @param chatId 引起变化的会话，只记日志
     */
    public static void notifyOutAppChatUnReadNums(Context context, String jytId, int extraNum, String chatId) {
        int total = ChatUnreadTimerService.getChatUnreadTotal(jytId) + extraNum;
        LogUtils.debug(TAG, "未读总数：" + total + "，会话：" + chatId);
        BadgeUtils.setBadgeCount(appContext(context), total);
    }

    /**
     * 通知会话列表刷新（Constants.CHAT_CATEGORY_REFRESH）；chatId为空时刷新整个列表
     */
    public static void noticeChatCategory(Context context, String tagCode, String chatId, int categoryType, boolean needOrder) {
        Context ctx = appContext(context);
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(Constants.CHAT_CATEGORY_REFRESH);
        intent.putExtra("tagCode", tagCode);
        intent.putExtra("chatId", chatId);
        intent.putExtra("categoryType", categoryType);
        intent.putExtra("needOrder", needOrder);
        ctx.sendBroadcast(intent);
    }

    /**
     * 电脑端登录时手机是否静音（1 静音），存入 noticeDB 的 "silentMode"；回调在主线程，成功时对象为Integer
     */
    public static void requestSilentMode(Context context, String jytId, final NoticeDB noticeDB, final CommonCallback callback) {
        BaseHttpTask task = new BaseHttpTask(appContext(context), false, 2);
        task.setAsyncTaskDataCallback(json -> json.getInteger("silentMode"));
        task.setAsyncTaskSuccessCallback(results -> {
            Integer silentMode = (Integer) results.getObject();
            if (silentMode == null) {
                callback.onFailed(new Results(false, "服务器返回数据错误"));
                return;
            }
            noticeDB.setIntValue(PreferenceConstants.SILENT_MODE, silentMode);
            callback.onSuccess(new Results(true, results.getMessage(), silentMode));
        });
        task.setAsyncTaskFailCallback(callback::onFailed);
        task.execute(new Params(JytEnvConfigs.getInstance().getOpenApi() + "/api/user/getSilentMode.htm"), new Params(userParams(jytId)));
    }

    private static Map<String, Object> userParams(String jytId) {
        Map<String, Object> params = new HashMap<>();
        params.put("jytUserId", jytId);
        return params;
    }
}
