/*
 * Puts a DisposableViewModel subclass into a ViewModelStore and clears the store, which drives the
 * model's clearing. The test expects exactly one onDispose call and a viewModelScope that is no
 * longer active afterwards.
 */
package rs.lib.mp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelStore;
import kotlinx.coroutines.CoroutineScopeKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisposableViewModelTest {
    static class Model extends DisposableViewModel {
        /**
         * Counts the onDispose calls, so disposing twice would also fail the check for 1.
         */
        int disposed;

        @Override
        protected void onDispose() {
            disposed++;
        }
    }

    @Test
    public void clearingTheStoreDisposesTheModelAndCancelsItsScope() {
        Model model = new Model();
        ViewModelStore store = new ViewModelStore();
        store.put("model", model);
        // The scope is checked as active first, so the later false shows that clear cancelled it.
        assertTrue(CoroutineScopeKt.isActive(model.getViewModelScope()));
        store.clear();
        assertEquals(1, model.disposed);
        assertFalse(CoroutineScopeKt.isActive(model.getViewModelScope()));
    }
}
