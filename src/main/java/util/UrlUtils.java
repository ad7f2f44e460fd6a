package util;

public final class UrlUtils {
    /** Joins base and path with exactly one slash between them. */
    public static String join(String base, String path) {
        // Example: "a//" joined with "//b" gives "a/b".
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }
}
