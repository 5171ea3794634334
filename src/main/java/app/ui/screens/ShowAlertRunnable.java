/*
 * Runnable that shows a dialog with a fixed title and message on the activity of a
 * StationInfoHoldFragment, using Utils.createDialogBuilder.
 */
package app.ui.screens;

import uk.co.teldera.isubway.utils.Utils;

public final class ShowAlertRunnable implements Runnable {

     public final StationInfoHoldFragment fragment;

     public final String title;
     public final String message;

     public ShowAlertRunnable(StationInfoHoldFragment fragment, String title, String message) {
          this.fragment = fragment;
          this.title = title;
          this.message = message;
     }

     @Override
     public final void run() {
          // Skipped when the fragment has no activity, such as when it was detached before the
          // runnable ran.
          if(fragment.getActivity() != null){
               Utils.createDialogBuilder(fragment.getActivity(), title, message).create().show();
          }
     }
}
