package l8;

import java.util.function.Supplier;

/** A lazy value: made by its initializer on the first getValue, then kept. */
public final class h_2 {
    private Supplier<?> initializer;
    private Object value;

    public h_2(Supplier<?> initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.get();
            initializer = null;
        }
        return value;
    }
}
