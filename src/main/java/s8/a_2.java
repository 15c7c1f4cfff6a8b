package s8;

import java.util.AbstractList;

/** The entries of an enum, in declaration order. */
public final class a_2<E extends Enum<E>> extends AbstractList<E> {
    private final E[] entries;

    a_2(E[] entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
