/*
 * Checks that a wrapper takes its child's size and follows later resizes, and that it is 20 by 20
 * when it wraps nothing.
 */
package app.landscape.panel;

import static org.junit.Assert.assertEquals;

import layout.HorizontalLayout;
import org.junit.Test;
import rs.lib.mp.ui.LayoutContainer;

public class ChildWrapperTest {
    @Test
    public void sizesItselfToItsChildAndFollowsItsResize() {
        ChildWrapper empty = new ChildWrapper(null);
        empty.validate();
        assertEquals(20f, empty.getWidth(), 0f);
        assertEquals(20f, empty.getHeight(), 0f);

        LayoutContainer child = new LayoutContainer(new HorizontalLayout());
        child.setSizeToContent(true);
        controls.Container box = new controls.Container();
        box.setSize(30f, 12f);
        child.addChild(box);
        // After validation, the child's x equals this pivot.
        child.setPivotX(5f);
        ChildWrapper wrapper = new ChildWrapper(child);
        wrapper.validate();
        assertEquals(30f, wrapper.getWidth(), 0f);
        assertEquals(12f, wrapper.getHeight(), 0f);
        assertEquals(5f, child.getX(), 0f);

        // The child's resize invalidates the wrapper, which takes the new size on validate.
        box.setSize(50f, 12f);
        // The child must revalidate first, so its own width is 50 before the wrapper reads it.
        child.invalidate();
        child.validate();
        wrapper.validate();
        assertEquals(50f, wrapper.getWidth(), 0f);
    }
}
