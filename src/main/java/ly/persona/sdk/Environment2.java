package ly.persona.sdk;

/**
 * Base URLs end without a slash; request paths add the leading one.
 */
enum Environment2 {
    MOCK("https://mock.com"),

    DEV("http://203.0.113.10:3000/api"),

    PROD("https://sdk.adplatform.example/api"),

    PERSONA("https://adplatform.example");

    private String url;

    Environment2(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
