/*
 * Looks up script variables by key.
 */
package scripting;

public interface ScriptVariables {
    Object get(String key);
}
