package top.ralravex.script.service.struct;

/**
 * One JSON message between the IDE and SocketServerService (Gson, field names are the keys).
 * Requests carry status (0 stop, 1 run body as file, 1001 write file, 1002 clear storage, 1003
 * delete file), key, file, body and isDir; replies echo key with code, type (1 while the run's
 * console lines follow) and body (the text to show).
 */
public class SocketServer {
    private int status;
    private String key;
    private int code;
    private int type;
    private String body;
    private String file;
    private boolean isDir;

    public SocketServer(int status, String key, int code, int type, String body) {
        this.status = status;
        this.key = key;
        this.code = code;
        this.type = type;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getKey() {
        return key;
    }

    public String getBody() {
        return body;
    }

    public String getFile() {
        return file;
    }

    public boolean getIsDir() {
        return isDir;
    }
}
