/*
 * Wraps an ApiResult so models can report success or an error status alongside their data; it
 * starts out as success.
 */
package app.menu.model;

public class ResultHolder extends IdentifiedModel {
    protected ApiResult result;

    public boolean isSuccess() {
        return result != null && result.isSuccess();
    }

    public ApiResult.StatusCode getStatus() {
        return result.getStatus();
    }

    public String getMessage() {
        return result.getMessage();
    }

    public ResultHolder() {
        this.result = new ApiResult();
    }

    public ApiResult getResult() {
        return result;
    }

    public <T extends ResultHolder> T setError(ApiResult.StatusCode status, String message) {
        this.result = ApiResult.of(status, message);
        // Unchecked cast: the caller's target type must match the actual object, or a
        // ClassCastException follows at the call site.
        return (T) this;
    }
}
