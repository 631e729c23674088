package ly.persona.sdk;

class EnvironmentRequest extends LogInfo {

    private Environment environment;

    EnvironmentRequest(Environment environment, String path) {
        this.environment = environment;
        setUrl(path);
    }

    /**
     * Build url using host and host prefix.
     *
     * @return final request url.
     */
    final String buildUrl() {
        // Joined with no separator; the base URLs have no trailing slash, so the path must begin
        // with "/".
        return environment.getUrl() + getUrl() + "?" + getEncodedParams();
    }
}
