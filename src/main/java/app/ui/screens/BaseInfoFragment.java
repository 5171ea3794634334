/*
 * Abstract BaseFragment subclass that adds no members; concrete subclasses supply everything.
 */
package app.ui.screens;

public abstract class BaseInfoFragment extends BaseFragment {
}
