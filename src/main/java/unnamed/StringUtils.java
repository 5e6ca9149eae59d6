package unnamed;

public final class StringUtils {
    private StringUtils() {
    }

    /** True when the text is empty or holds only whitespace. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }

    /** The first n characters of the text, or all of it when it is shorter. */
    public static String take(int n, String text) {
        return text.substring(0, Math.min(n, text.length()));
    }

    /** Equality ignoring case; two nulls match. */
    public static boolean matches(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }
}
