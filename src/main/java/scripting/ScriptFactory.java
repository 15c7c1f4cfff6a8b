/*
 * Creates named script functions and callbacks from argument lists.
 */
package scripting;

import java.util.List;

public interface ScriptFactory {
    ScriptFunction createFunction(String name, List args);

    ScriptFunction createCallback(String name, List args);
}
