/*
 * Builds AdRequest objects from a config, with reset to clear previous state.
 */
package ads;

public interface AdRequestBuilder {
    void reset();

    void setConfig(config.Config config);

    AdRequest build();
}
