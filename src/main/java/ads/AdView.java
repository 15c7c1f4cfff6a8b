package ads;

/** The view a presenter binds its ad to. */
public interface AdView {
}
