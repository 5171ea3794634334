/*
 * Click handler that logs a dismissal on the activity and then finishes it.
 */
package app.ixtevo;

import android.view.View;

import uk.co.teldera.isubway.ixtevo.IxteVoActivity;

public final class IxteVoDismissListener implements View.OnClickListener {

    public final IxteVoActivity activity;

    public IxteVoDismissListener(IxteVoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.logDismissal();
        activity.finish();
    }


}
