/*
 * Success listener that PackStateCallback attaches to the cellular-data confirmation dialog shown
 * when a pack waits for Wi-Fi; it receives the dialog's result code and keeps its owner callback.
 */
package ua.com.dortavan.vladimir.geography;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;

public class IntegerCallback implements OnSuccessListener<Integer> {
    public final PackStateCallback owner;

    public IntegerCallback(PackStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Integer resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            resultCode.intValue();
        }
    }
}
