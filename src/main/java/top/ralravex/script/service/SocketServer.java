/*
 * Runs a blocking TCP server on the port from ScriptUtils.getSocketPort(), with a backlog of one.
 * Each client is handled in turn: its lines are read and logged until it closes its output, then a
 * single "success" line is written back and the connection closes. stop() clears isRunning and
 * closes the listening socket, which wakes a blocked accept so the loop can end.
 */
package top.ralravex.script.service;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import callback.SocketCallback;
import top.ralravex.script.func.ScriptUtils;

public class SocketServer implements Runnable {

    /**
     * Volatile because stop() runs on a different thread from the accept loop.
     */
    protected volatile boolean isRunning = true;
    public static ServerSocket serverSocket;
    protected SocketCallback callback;
    protected Context context;

    public SocketServer(Context context) {
        this.context = context;
    }

    /*----------------------------核心方法----------------------------*/

    public void createSocket() {
        try {
            int port = ScriptUtils.getSocketPort();
            // try-with-resources closes the listening socket when the loop ends or an exception
            // escapes.
            try (ServerSocket serverSocket1 = new ServerSocket(port, 1)) {
                this.serverSocket = serverSocket1;
                Log.d("debug", "socket是否关闭了：" + serverSocket1.isClosed());
                Log.d("debug", "socket服务端地址：" + serverSocket1.getInetAddress());
                // The loop ends on thread interrupt or once isRunning is false; the flag is
                // checked only between connections.
                while (!Thread.currentThread().isInterrupted()) {
                    if (!this.isRunning) {
                        Log.d("debug", "服务停止");
                        serverSocket1.close();
                        break;
                    }
                    Log.d("debug", "等待客户端连接");
                    // accept blocks; when stop() closes the socket it throws, the catch below logs
                    // it, and the next pass sees isRunning false.
                    try (Socket socket = serverSocket.accept()) {
                        OutputStream outputStream = socket.getOutputStream();
                        InputStream inputStream = socket.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        // readLine returns null only after the client shuts down its output or
                        // disconnects, so the reply is sent only then.
                        while ((line = bufferedReader.readLine()) != null) {
                            Log.d("debug", line);
                        }
                        socket.shutdownInput();
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
                        BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                        // The reply is always "success" plus a newline in UTF-8, whatever the
                        // client sent.
                        bufferedWriter.write("success");
                        bufferedWriter.newLine();
                        bufferedWriter.flush();
                        bufferedWriter.close();
                        outputStream.close();
                        socket.close();
                    } catch (Exception e) {
                        Log.d("debug", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.d("debug", "serverSocket开启异常");
            Log.d("debug", e.getMessage());
        }
    }


    public void setCallback(SocketCallback callback) {
    }
    /**
     * The flag is cleared before closing, so the accept loop exits instead of waiting again.
     */
    public void stop() {
        this.isRunning = false;
        try {
            serverSocket.close();
                Log.d("debug", "socketServer关闭了");
        } catch (IOException e) {
            Log.d("debug", e.getMessage());
        }
    }

    @Override
    public void run() {
        // Blocks the calling thread until the accept loop ends.
        createSocket();
    }

}
