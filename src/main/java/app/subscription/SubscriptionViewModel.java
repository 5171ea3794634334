package app.subscription;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SubscriptionViewModel extends ViewModel {
    public MutableLiveData<Integer> topMargin;
    public MutableLiveData<Integer> bottomMargin;

    public MutableLiveData<Integer> getTopMargin() {
        if (this.topMargin == null) {
            MutableLiveData<Integer> liveData = new MutableLiveData<>();
            this.topMargin = liveData;
            liveData.setValue(0);
        }
        return this.topMargin;
    }

    public MutableLiveData<Integer> getBottomMargin() {
        if (this.bottomMargin == null) {
            MutableLiveData<Integer> liveData = new MutableLiveData<>();
            this.bottomMargin = liveData;
            liveData.setValue(0);
        }
        return this.bottomMargin;
    }
}
