/*
 * An empty marker interface for script functions; it declares no methods.
 */
package scripting;

public interface ScriptFunction {
}
