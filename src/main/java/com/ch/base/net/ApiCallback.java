package com.ch.base.net;

/**
 * Receives the result of one API call on the main thread: onSuccess with the decoded result, or
 * onFailed with the status; then onFinish in both cases. The older forms onSuccess2 and
 * onError(ApiResponse) are reached through the defaults of onSuccess and onFailed.
 */
public class ApiCallback<T> {

    /** Rewrites a failed status before any callback sees it (e.g. the text of an expired login). */
    public interface StatusHandler {
        void handleStatus(APIStatus apiStatus);
    }

    public interface GlobalErrorListener {
        void handle(ApiResponse response);
    }

    private static StatusHandler sCustomMessageTransformer;

    public static void setsCustomMessageTransformer(StatusHandler transformer) {
        sCustomMessageTransformer = transformer;
    }

    public void customErrorMessage(APIStatus status) {
        if (sCustomMessageTransformer != null) {
            sCustomMessageTransformer.handleStatus(status);
        }
    }

    public void onSuccess(T t) {
        onSuccess2(t);
    }

    public void onSuccess2(T t) {
    }

    public void onFailed(APIStatus status) {
        onError(new ApiResponse(status.getCode(), status.getMessage()));
    }

    public void onError(ApiResponse response) {
    }

    public void onFinish() {
    }

    /**
     * The class a result is decoded into where this callback's type argument doesn't name one (a
     * bridge typed by a type variable); null leaves it to the type argument.
     */
    public Class<?> resultClass() {
        return null;
    }

    /** True lets an identical request in flight be sent again instead of joining the first. */
    public boolean isDuplicateAble() {
        return false;
    }
}
