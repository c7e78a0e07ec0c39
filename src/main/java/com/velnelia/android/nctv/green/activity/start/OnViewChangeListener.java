/*
 * Declares one callback method that receives an int identifying a changed view.
 */
package com.velnelia.android.nctv.green.activity.start;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
