package app.subscription;

public class SubscriptionViewModel extends e.q.x {
    public e.q.q<Integer> topMargin;
    public e.q.q<Integer> bottomMargin;

    public e.q.q<Integer> getTopMargin() {
        if (this.topMargin == null) {
            e.q.q<Integer> liveData = new e.q.q<>();
            this.topMargin = liveData;
            liveData.i(0);
        }
        return this.topMargin;
    }

    public e.q.q<Integer> getBottomMargin() {
        if (this.bottomMargin == null) {
            e.q.q<Integer> liveData = new e.q.q<>();
            this.bottomMargin = liveData;
            liveData.i(0);
        }
        return this.bottomMargin;
    }
}
