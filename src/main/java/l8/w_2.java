package l8;

import java.util.Random;

/** Random numbers for the scene setups. */
public final class w_2 {
    private static final Random RANDOM = new Random();

    private w_2() {
    }

    /** A random int in 0 until n. */
    public static int b(int n) {
        return RANDOM.nextInt(n);
    }
}
