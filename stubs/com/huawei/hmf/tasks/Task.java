package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei HMS's com.huawei.hmf.tasks.Task (SDK not on Maven Central): an already
 * finished task that hands its result or its failure to the listeners added.
 */
public class Task<T> {
    private final T result;
    private final Exception failure;

    private Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failed(Exception e) {
        return new Task<>(null, e);
    }

    public boolean isSuccessful() {
        return failure == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return failure;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (failure == null && listener != null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null && listener != null) listener.onFailure(failure);
        return this;
    }
}
