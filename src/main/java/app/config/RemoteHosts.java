package app.config;

/**
 * The one setting through which the app reaches its remote hosts (account and order server,
 * version file, docs, ...). The system property "ralravex.server" (for example
 * "http://127.0.0.1:8080") replaces the scheme and host of every URL passed through resolve, so a
 * run can point them at a stand-in on this machine; unset, URLs are used as written.
 */
public final class RemoteHosts {
    public static final String PROPERTY = "ralravex.server";

    private RemoteHosts() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return path < 0 ? base : base + url.substring(path);
    }
}
