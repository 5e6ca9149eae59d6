package unnamed;

public final class JoinUtils {
    private JoinUtils() {
    }

    /**
     * Joins the elements with the separator between prefix and postfix. A null takes the
     * default: ", " for the separator, "" for prefix and postfix, and each element's own text
     * without a transform.
     */
    public static String joinToString(Iterable elements, CharSequence separator, CharSequence prefix,
            CharSequence postfix, GroupLabeler transform) {
        StringBuilder builder = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (Object element : elements) {
            if (count++ > 0) builder.append(separator == null ? ", " : separator);
            builder.append(transform != null ? (CharSequence) transform.invoke(element) : String.valueOf(element));
        }
        return builder.append(postfix == null ? "" : postfix).toString();
    }
}
