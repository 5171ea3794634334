/*
 * Touch handler for the search screen that hides the soft keyboard whenever the view it is
 * attached to is touched.
 */
package app.ui.screens;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import uk.co.teldera.isubway.ui.SearchActivity;

public final class HideKeyboardOnTouchListener implements View.OnTouchListener {
    public final SearchActivity searchActivity;
    public HideKeyboardOnTouchListener(SearchActivity searchActivity) {this.searchActivity = searchActivity;}

    @Override public final boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) searchActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Returning false leaves the touch unconsumed, so the view's own touch and click handling
        // still runs after the keyboard is dismissed.
        return false;
    }
}
