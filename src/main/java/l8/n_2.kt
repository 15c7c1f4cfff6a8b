package l8

/** A pair of values. */
typealias n_2<A, B> = Pair<A, B>
