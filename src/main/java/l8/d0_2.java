package l8;

/** A value that carries nothing; {@link #a} is its one instance. */
public final class d0_2 {
    public static final d0_2 a = new d0_2();

    private d0_2() {
    }
}
