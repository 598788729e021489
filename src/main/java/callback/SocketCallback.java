package callback;

/**
 * What service.SocketServer would report to; it takes one but keeps none (setCallback is empty).
 */
public interface SocketCallback {
}
