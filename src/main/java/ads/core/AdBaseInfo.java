/*
 * The stat holder is created with the object and never replaced, so callers add stats to it in
 * place; id and meta start null.
 */
package ads.core;

/** Id, stats and meta shared by ad descriptions. */
public class AdBaseInfo {
    private final StatHolder statHolder = new StatHolder();
    private String id;
    public Object meta;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StatHolder getStatHolder() {
        return statHolder;
    }
}
