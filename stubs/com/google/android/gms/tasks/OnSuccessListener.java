// Stand-in for com.google.android.gms.tasks.OnSuccessListener (play-services-tasks, an AAR).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
