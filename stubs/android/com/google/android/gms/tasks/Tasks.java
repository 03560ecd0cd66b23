// Stand-in for Play services' Tasks: the stand-in's tasks are finished when they are made, so await returns at once.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (task.getException() != null)
            throw new ExecutionException(task.getException());
        return task.getResult();
    }
}
