/*
 * Presenter contract: bind to a view, show, report errors, and close.
 */
package ads;

public abstract class AdPresenter {
    public abstract void show();

    public abstract void reportError(int error);

    public abstract void close();

    public abstract void bind(AdView view);
}
