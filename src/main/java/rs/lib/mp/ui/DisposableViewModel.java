/*
 * ViewModel base whose onCleared hook calls the subclass's onDispose, with a coroutine scope tied
 * to the ViewModel.
 */
package rs.lib.mp.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.CoroutineScope;

public abstract class DisposableViewModel extends ViewModel {
    /**
     * The scope comes from ViewModelKt, so it is cancelled when the ViewModel is cleared.
     */
    public final CoroutineScope getViewModelScope() {
        return ViewModelKt.getViewModelScope(this);
    }

    @Override
    protected void onCleared() {
        // The superclass runs first, then subclass cleanup via onDispose.
        super.onCleared();
        this.onDispose();
    }

    protected abstract void onDispose();
}
