/*
 * Returns the piece after the first '=' (up to any next '=') with double quotes removed, so
 * name="abc" gives abc; with no '=', or nothing after it, returns null.
 */
package app.coroutine;

public abstract class ParamUtils {
    public static String parseValue(String content) {
        String[] splitTemp = content.split("=");
        String value = null;
        if (splitTemp.length > 1) {
            value = splitTemp[1];
            if (value.contains("\"")) {
                value = value.replaceAll("\"", "");
            }
        }
        return value;
    }
}
