package top.ralravex.script.service.interfaces;

/**
 * What SocketServerService tells the screen that registered it: the server started at an address,
 * or it failed to start.
 */
public interface UiCallback {
    void success(String ip);

    void showError(String msg);
}
