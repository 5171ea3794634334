/*
 * Holds status-bar and navigation-bar heights as LiveData inside a ViewModel, which keeps them
 * across configuration changes of its owner.
 */
package app.subscription;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SubscriptionViewModel extends ViewModel {
    public MutableLiveData<Integer> navigationBarHeight;
    public MutableLiveData<Integer> statusBarHeight;

    /**
     * Created lazily on first access and seeded with 0, so observers get a value before the real
     * inset is known. Because setValue needs the main thread, the first call must happen there.
     */
    public MutableLiveData<Integer> getNavigationBarHeight() {
        if (this.navigationBarHeight == null) {
            MutableLiveData<Integer> liveData = new MutableLiveData<>();
            this.navigationBarHeight = liveData;
            liveData.setValue(0);
        }
        return this.navigationBarHeight;
    }

    public MutableLiveData<Integer> getStatusBarHeight() {
        if (this.statusBarHeight == null) {
            MutableLiveData<Integer> liveData = new MutableLiveData<>();
            this.statusBarHeight = liveData;
            liveData.setValue(0);
        }
        return this.statusBarHeight;
    }
}
