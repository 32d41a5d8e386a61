// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks, an AAR): only the members called.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener);
}
