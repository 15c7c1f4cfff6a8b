/*
 * Groups view bindings under holders that cannot be instantiated; ExpandableViews is a fixed
 * bundle of the seven views an expand or collapse animation moves, set once at construction.
 */
package screen;

import android.view.View;

/** Registry of a screen's view bindings. */
public final class ViewRegistry {
    /**
     * Private constructors keep these classes as namespaces only.
     */
    private ViewRegistry() {}

    public static final class Bindings {
        private Bindings() {}

        /** The views of an expandable block that expand/collapse animations move. */
        public static final class ExpandableViews {
            public final View root;
            public final View bottomView;
            public final View slideView;
            public final View arrowView;
            public final View expandedView;
            public final View secondaryView;
            public final View collapsedView;

            /**
             * Takes the views in field order; none are checked, so a null is stored as given.
             */
            public ExpandableViews(View root, View bottomView, View slideView, View arrowView, View expandedView,
                                   View secondaryView, View collapsedView) {
                this.root = root;
                this.bottomView = bottomView;
                this.slideView = slideView;
                this.arrowView = arrowView;
                this.expandedView = expandedView;
                this.secondaryView = secondaryView;
                this.collapsedView = collapsedView;
            }
        }
    }
}
