/*
 * String key-value store with per-key get and put, removal, clearing, and section-scoped access.
 */
package storage;

public interface  KeyValueStorage {
    String getValue (String key, String defaultValue);
    void putValue (String key, String value);
    void remove (String key);
    void clear ();
    void putInSection(String accountName, String section, String key);
    String getFromSection(String section);
}
