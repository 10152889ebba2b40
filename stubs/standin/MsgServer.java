// Stands in for the message server that MsgClient connects to (TCP at entryServer:entryPort).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message server: one UTF-8 JSON object per line. A client logs in with
 * {@code {"cmd":"login","userId":<md5 of the user id>}} and gets {@code {"cmd":"login","success":..,"message":..}};
 * a later login of the same user id pushes the earlier connection out with {@code {"cmd":"kickout","message":..}}
 * and closes it.
 */
class MsgServer {

    /**
     * Keeps one socket per logged-in user id and reads each connection line by line as JSON on its
     * own daemon thread. Only login packets are acted on. A repeat login for an id sends the
     * kickout packet to the earlier socket and closes it. When a connection ends, its map entry is
     * dropped only if it is still the mapped socket. start must run before getPort.
     */
    private final Map<String, Socket> logins = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    MsgServer start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(StandInServer.HOST), 0));
        Thread accept = new Thread(this::acceptLoop, "standin-msg-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : logins.values()) {
            closeQuietly(socket);
        }
        logins.clear();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread connection = new Thread(() -> serve(socket), "standin-msg-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String userId = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                JSONObject packet = JSON.parseObject(line);
                if (packet == null || !"login".equals(packet.getString("cmd"))) {
                    continue;
                }
                String id = packet.getString("userId");
                if (id == null || id.isEmpty()) {
                    send(socket, answer("login", false, "用户id为空"));
                    continue;
                }
                userId = id;
                Socket earlier = logins.put(userId, socket);
                if (earlier != null && earlier != socket) {
                    try {
                        send(earlier, answer("kickout", false, "您的账号已在其他设备登录"));
                    } catch (IOException ignored) {
                    }
                    closeQuietly(earlier);
                }
                send(socket, answer("login", true, ""));
            }
        } catch (IOException | JSONException e) {
            // the client went away
        } finally {
            if (userId != null) {
                logins.remove(userId, socket);
            }
            closeQuietly(socket);
        }
    }

    private static JSONObject answer(String cmd, boolean success, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("cmd", cmd);
        answer.put("success", success);
        answer.put("message", message);
        return answer;
    }

    private static void send(Socket socket, JSONObject packet) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(StandInServer.utf8(packet.toJSONString() + "\n"));
            out.flush();
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
