/*
 * Runs a WebSocket server on port 8088 at the device's local IP. A connected tool can stop or run
 * scripts, push files, and clear or delete stored files through it, and it gets log lines back.
 * Each start command stops any earlier server and builds a new one. Its onStart clears the log
 * queue, sets the shared static running flag and starts a background task that polls QueueService
 * and sends each entry to every open connection. Connections are added to a copy-on-write set on
 * open and removed on close or error. Bound components register a UiCallback through LocalBinder,
 * which reports success or start errors.
 */
package top.ralravex.script.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import executor.BackgroundExecutor;
import top.ralravex.script.MainActivity;
import top.ralravex.script.MyApplication;
import top.ralravex.script.func.ScriptThreads;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.js.Engines;
import top.ralravex.script.service.interfaces.UiCallback;
import top.ralravex.script.service.struct.SocketServer;

public class SocketServerService extends Service {
    /**
     * Every onBind hands out this same binder.
     */
    private final IBinder binder = new LocalBinder();
    private UiCallback uiCallback;
    private Context context;
    private boolean allowRebind; // indicates whether onRebind should be used

    private int startMode;       // indicates how to behave if the service is killed

    /**
     * Static, so a server started by one instance is the one the next onStartCommand checks, stops
     * and replaces.
     */
    private static WebSocketServer webSocketServer;
    private String ip = "";
    private final int port = 8088;

    /**
     * Copy-on-write, so the broadcast thread can iterate while the server's callbacks add or
     * remove connections without a ConcurrentModificationException.
     */
    private final Set<WebSocket> clients = new CopyOnWriteArraySet<>();



    public class LocalBinder extends Binder {
        public SocketServerService getService() {
            // 返回当前服务的实例
            return SocketServerService.this;
        }

        /**
         * 注册接口
         * @param uiCallback 外部实现的方法
         */
        public void registerCallback(UiCallback uiCallback, Context context) {
            // The context stored here is the one later passed to Engines when a run request
            // arrives.
            SocketServerService.this.uiCallback = uiCallback;
            SocketServerService.this.context = context;
            Log.d("debug","设置了uiCallback");
        }
    }

    @Override
    public void onCreate() {
        Log.d("debug","onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getApplicationContext();
        // The IP is read on every start, so the server binds to the device's current address.
        ip = ScriptUtils.getLocalIp();

        // Any earlier server is stopped first, so the new one can bind the same address and port.
        if (isRunning()) {
            stop();
        }

        Log.d("debug","开发模式socket状态:"+ isRunning() + ":" + webSocketServer);

        webSocketServer = new WebSocketServer(new InetSocketAddress(ip, port)) {
            /**
             * 启动socket服务端
             */
            @Override
            public void onStart() {
                Log.d("debug","socket开始启动，清理队列里面的内容");
                // Clearing first drops log lines queued before this server existed, so clients
                // only get output from this session.
                QueueService.clear();
                // The flag is set before the broadcast task starts, because the task's loop
                // condition reads it and would exit after one pass if it were false.
                SocketServerService.isRunning = true;
                success(ip);

                // 在后台线程中从队列取数据并发送给所有客户端
                Runnable broadcastTask = () -> {
                    // Inside a do-while, continue jumps to the while test. An empty queue
                    // therefore sleeps 50 ms and then rechecks isRunning. The loop ends when stop
                    // clears the flag or the thread is interrupted.
                    do {
                        String logMsg = QueueService.getQueue().poll();
                        try {
                            if (logMsg == null) {
                                TimeUnit.MILLISECONDS.sleep(50);
                                continue;
                            }
                            Log.d("debug","发送日志：" + logMsg);
                            // One message object is built per log line and serialized separately
                            // for each client.
                            SocketServer data = new SocketServer(0, "unique", 0, 1, logMsg);
                            clients.forEach(ss->{
                                sendToClient(data,ss);
                            });
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored before leaving, so the executor
                            // thread still sees the interruption.
                            Thread.currentThread().interrupt(); // 重置中断状态
                            break;
                        }
                    } while (SocketServerService.isRunning);
                };

                // Polling runs on the executor rather than on the server's own thread, so incoming
                // connections and messages keep being handled.
                BackgroundExecutor.execute(broadcastTask);
            }

            /**
             * 客户端连接建立
             * @param conn The <tt>WebSocket</tt> instance this event is occurring on.
             * @param handshake The handshake of the websocket instance
             */
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                clients.add(conn);
            }

            /**
             * 客户端连接断开
             * @param conn The <tt>WebSocket</tt> instance this event is occurring on.
             * @param code The codes can be looked up here: {@link CloseFrame}
             * @param reason Additional information string
             * @param remote Returns whether or not the closing of the connection was initiated by the remote host.
             */
            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                clients.remove(conn);
                Log.d("debug","socket断开");
            }

            /**
             * 服务端发生错误error
             * @param conn The <tt>WebSocket</tt> instance this event is occurring on. <code>null</code> if the error does not lay in the websocket connection itself
             * @param ex The exception causing this error
             */
            @Override
            public void onError(WebSocket conn, Exception ex) {
                // conn is null when the error is not tied to a connection, for example a failed
                // bind. That case is reported as a failed start, which also stops the server.
                clients.remove(conn);
                Log.d("debug","socket错误了："+ex.getMessage());
                if (conn == null) {
                    error("服务开启失败："+ex.getMessage());
                }
            }

            /**
             * 服务端接收消息处理
             * @param conn The <tt>WebSocket</tt> instance this event is occurring on.
             * @param message The UTF-8 decoded message that was received.
             */
            @Override
            public void onMessage(WebSocket conn, final String message) {
                Log.d("debug","数据来了哦："+message);
                // The status field of the parsed request selects the action: 0 stop, 1 run, 1001
                // write a file, 1002 clear storage, 1003 delete a path.
                SocketServer reqData = new Gson().fromJson(message, SocketServer.class);
                String responeInfo;
                SocketServer reseData;

                SimpleDateFormat humanSdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

                MyApplication app = (MyApplication) SocketServerService.this.getApplication();

                //停止或执行脚本时，不在主界面则直接返回
                if((reqData.getStatus() == 0 || reqData.getStatus() == 1) && !MainActivity.class.equals(app.getCurrentActivityClass())){
                    reseData = new SocketServer(0, reqData.getKey(), 0, 0, "请在DeekeScript App主界面调试");
                    conn.send(new Gson().toJson(reseData));
                    return;
                }

                // type stays 0 except for a run request. It becomes the fourth argument of the
                // shared reply.
                int type = 0;
                if(reqData.getStatus() == 0){
                    ScriptThreads.runMatchingScripts(true);
                    //关停脚本
                    responeInfo = humanSdf.format(new Date()) + "     停止成功";
                }else if(reqData.getStatus() == 1) {
                    // A run is refused while FloatService reports a script as running. The refusal
                    // is sent here and the shared reply below is skipped.
                    if(FloatService.isRunning == 1){
                        reseData = new SocketServer(1, reqData.getKey(), 0, 1, "执行中，请先停止程序");
                        conn.send(new Gson().toJson(reseData));
                        return;
                    }

                    Log.d("debug","执行中··");
                    responeInfo = humanSdf.format(new Date()) + "     ------开始运行-------";
                    type = 1;
                    //开发模式直接执行脚本
                    if(FloatService.floatService == null){
                        reseData = new SocketServer(1, reqData.getKey(), 0, 1, "请开启悬浮窗权限");
                        conn.send(new Gson().toJson(reseData));
                        return;
                    }

                    // The start is posted to the main looper, so the reply at the end of this
                    // method is sent before the script actually begins.
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(() -> {
                        FloatService.floatService.startScript();

                        //开始执行脚本
                        Engines engines = new Engines(context);
                        engines.executeScriptStr(reqData.getFile(), reqData.getBody());
                    });
                }else if(reqData.getStatus() == 1001){
                    // On IOException the request does not fail. The reply still goes out, carrying
                    // the exception message in place of the success text.
                    String msg = reqData.getIsDir() ? "文件夹" : "文件";
                    try{
                        ScriptUtils.writeBase64File(reqData.getIsDir(), reqData.getFile(), reqData.getBody());
                        responeInfo = humanSdf.format(new Date()) + "     " + msg + " "+ reqData.getFile() +" 接收成功并更新成功";
                    }catch (IOException e){
                        responeInfo = humanSdf.format(new Date()) + "     " + msg + " "+ reqData.getFile() +" 接收成功，更新失败，原因："+ e.getMessage();
                    }

                }else{
                    if(reqData.getStatus() == 1002) {
                        //清空存储文件
                        Log.d("debug","清空所有文件");
                        // The request body is passed as the part of storage to keep.
                        ScriptUtils.clearStorageExcept(reqData.getBody());
                    }else if(reqData.getStatus() == 1003){
                        String GLOBAL_DIR = ScriptUtils.getStorageDir();
                        Log.d("debug","即将清空所有文件"+reqData.getFile());
                        //删除文件
                        File isFile = new File(GLOBAL_DIR + reqData.getFile());
                        if (isInsideDir(GLOBAL_DIR, isFile)) {
                            ScriptUtils.deleteFiles(isFile, null);
                        } else {
                            Log.d("debug","路径不在存储目录内："+reqData.getFile());
                        }
                    }
                    // Clear, delete and unknown statuses all reply with empty text.
                    responeInfo = "";
                }

                //默认 status 暂停成功的消息过去
                reseData = new SocketServer(0, reqData.getKey(), 0, type, responeInfo);
                conn.send(new Gson().toJson(reseData));
                Log.d("debug","发送数据");
            }
        };

        // 允许端口复用
        webSocketServer.setReuseAddr(true);

        // start launches the server on its own thread and returns at once; onStart runs later,
        // once the server is up.
        webSocketServer.start();
        return startMode;
    }

    /**
     * 向客户端发送Data数据
     * @param data SocketServer
     * @param conn WebSocket
     */
    private static void sendToClient(SocketServer data, WebSocket conn) {
        // A new Gson is created for every send.
        conn.send(new Gson().toJson(data));
    }

    /**
     * 判断文件是否位于指定目录内
     * @param baseDir String
     * @param file File
     */
    private static boolean isInsideDir(String baseDir, File file) {
        // Canonical paths are compared, so "../" segments and symlinks are resolved first. The
        // separator is appended so a sibling sharing the prefix is rejected: base /data/s gives
        // prefix /data/s/, so /data/s2/x fails while /data/s/a passes. Any IOException counts as
        // outside.
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // 返回 Binder 对象
        Log.d("debug","onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 可选的：当所有客户端都断开连接时调用
        // 返回 true 表示希望在稍后绑定时调用 onRebind()
        Log.d("debug","onUnbind");
        return allowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
        // 当新的客户端再次绑定时调用
        Log.d("debug","onRebind");
    }

    /**
     * 关闭端口连接
     */
    public void stop() {
        Log.d("debug", "socketServerService stop");
        // A null server is skipped, so stop can run after the server is already gone. Exceptions
        // from stopping are routed to error so a registered UI is told.
        if(webSocketServer != null){
            try {
                webSocketServer.stop();
            } catch (Exception e) {
                error(e.getMessage());
            }
        }
        // Clearing the flag makes the broadcast loop end after its current pass.
        SocketServerService.isRunning = false;
        webSocketServer = null;
    }

    /**
     * Service 被销毁
     */
    @Override
    public void onDestroy() {
        // The server is stopped before the queue and client set are emptied, so no new connection
        // or log line arrives after the clear.
        stop();
        QueueService.clear();

        if (!clients.isEmpty()) {
            clients.clear();
        }

        Log.d("debug","SocketServerService onDestroy");
    }

    /**
     * 任务被杀死
     * @param rootIntent The original root Intent that was used to launch the task that is being removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The server is stopped here, and stopSelf then leads to onDestroy, which runs stop and
        // the cleanup.
        if(webSocketServer!= null || isRunning()){
            try {
                webSocketServer.stop();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 启动失败回调
     * @param msg String
     */
    public void error(String msg) {
        Log.d("debug","启动失败了，原因："+msg);
        // Without a registered callback, failures are only logged. error always ends by stopping
        // the server.
        if (uiCallback != null) {
            Log.d("debug","弹窗开始");
            uiCallback.showError(msg);
        }

        stop();
    }

    /**
     * 启动成功回调
     * @param ip String
     */
    public void success(String ip) {
        Log.d("debug","启动成功了");
        if (uiCallback != null) {
            uiCallback.success(ip);
        }
    }

    /**
     * Backed by a static volatile field, so writes from stop on one thread are seen by the
     * broadcast loop and by status checks on others.
     */
    public static boolean isRunning() {
        Log.d("debug","isRunning:"+isRunning);
        return isRunning;
    }

    /**
     * 服务是否运行
     */
    private static volatile boolean isRunning = false;
}
