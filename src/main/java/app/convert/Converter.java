/*
 * Single-method contract that turns one untyped value into another.
 */
package app.convert;

public interface Converter {
    Object convert(Object value);
}
