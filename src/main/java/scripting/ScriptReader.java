/*
 * Reads script values by key.
 */
package scripting;

public interface ScriptReader {
    Object get(String key);
}
