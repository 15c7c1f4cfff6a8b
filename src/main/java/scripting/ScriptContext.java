/*
 * An empty marker interface for script contexts; it declares no methods.
 */
package scripting;

public interface ScriptContext {
}
