package ly.persona.sdk;

/**
 * Base URLs end without a slash; request paths add the leading one.
 */
enum Environment {
    MOCK("https://mock.com"),

    DEV("http://203.0.113.10:3000/api"),

    PROD("https://sdk.adplatform.example/api"),

    PERSONA("https://adplatform.example");

    private String url;

    Environment(String url) {
        this.url = url;
    }

    /**
     * The system property "persona.server.url" (e.g. "http://127.0.0.1:8080"), when set, stands
     * in for every environment's base URL.
     */
    public String getUrl() {
        return System.getProperty("persona.server.url", url);
    }

}
