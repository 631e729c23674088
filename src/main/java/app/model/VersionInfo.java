package app.model;

// The "Version" node: the code of the newest published version
public class VersionInfo {
    private long code;

    public long getCode() {
        return code;
    }
}
