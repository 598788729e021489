package app.config;

import java.util.Properties;

/**
 * The app's build properties: SplashActivity loads them from assets/android/config.properties and
 * sets applicationId; ScriptFiles reads applicationId from the same object.
 */
public final class AppConfig {
    public static final Properties properties = new Properties();

    private AppConfig() {
    }
}
