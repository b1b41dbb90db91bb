package unnamed;

/**
 * Stand-in for the app's hidden-string decoder: it decodes nothing and hands each id back
 * as its own digits, so that equal ids still give equal strings.
 */
public final class StringDecoder {

    public static String decodeString(long id) {
        return Long.toString(id);
    }
}
