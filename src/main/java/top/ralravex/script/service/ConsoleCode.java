/*
 * Integer tags marking console output as normal (0) or error (1).
 */
package top.ralravex.script.service;

public class ConsoleCode {
    // 普通控制台输出
    public static int CONSOLE = 0;

    // 控制台错误输出
    public static int ERROR = 1;
}
