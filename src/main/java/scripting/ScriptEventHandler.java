/*
 * Handler called with a script context and an event name.
 */
package scripting;

public interface ScriptEventHandler {
    void handle(ScriptContext context, String name);
}
