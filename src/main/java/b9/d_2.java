package b9;

import java.util.Random;

/** A source of random values; {@link #b} is the shared one. */
public class d_2 {
    public static final d_2 b = new d_2(new Random());

    private final Random random;

    public d_2(Random random) {
        this.random = random;
    }

    /** A random int in from until until. */
    public int h(int from, int until) {
        return from + random.nextInt(until - from);
    }

    /** A random double in 0 until 1. */
    public double e() {
        return random.nextDouble();
    }

    /** A random boolean. */
    public boolean c() {
        return random.nextBoolean();
    }
}
