/*
 * Reduces xUtils' callback to two methods, onSucc and onErr, for subclasses to implement; the
 * other callback and intercept hooks do nothing.
 */
package http;

import org.xutils.common.Callback;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;

/**
 * An xUtils callback that hands the answer on with the request it came from, and any failure as
 * a message.
 */
public abstract class HttpCallback<T> implements Callback.ProgressCallback<T>, RequestInterceptListener {
    /**
     * Set only by afterRequest and read by onSuccess.
     */
    private UriRequest request;

    public abstract void onSucc(T result, UriRequest request);

    public abstract void onErr(String message);

    @Override
    public void onSuccess(T result) {
        // Hands on the request that afterRequest stored; if that hook has not run, the request is
        // null.
        onSucc(result, request);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Only the exception's message is passed on, and it may be null.
        onErr(ex.getMessage());
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    @Override
    public void beforeRequest(UriRequest request) {
    }

    @Override
    public void afterRequest(UriRequest request) {
        this.request = request;
    }
}
