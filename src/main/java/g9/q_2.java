package g9;

/** String tests. */
public final class q_2 {
    private q_2() {
    }

    /** True when s starts with prefix, ignoring case when asked. */
    public static boolean L(String s, String prefix, boolean ignoreCase) {
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
