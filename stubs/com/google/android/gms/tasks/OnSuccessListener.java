/* Stand-in for Google Play services tasks (not on this host): a task that has already finished, with its result or its failure. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
