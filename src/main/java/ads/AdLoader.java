/*
 * Contract for starting an ad load from a request and reporting loading.
 */
package ads;

public interface AdLoader {
    void load(AdRequest request);

    boolean isLoading();
}
