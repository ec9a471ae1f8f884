package common;

/**
 * Addresses of the app's own pages.
 */
public class AppConfig {
    public static final String PRIVACY_POLICY_URL = "https://www.appsite.example/privacy/106.html?showmode=simple";
}
