/*
 * Turns the JSON reply to an upload into a Response, with CodeResult deciding the status and
 * supplying the message. Only a reply with a successful status is searched for data.url, and parse
 * is the only place the fields are filled.
 */
package upload;

import org.json.JSONObject;

import java.io.Serializable;

import app.menu.model.ApiResult;
import app.menu.model.CodeResult;

/**
 * The answer to an upload: whether it was stored, the stored file's URL, or why not:
 * {code, message, data:{url}}.
 */
public class Response implements Serializable {
    private boolean success;
    private String url;
    private String message;

    public static Response parse(String json) {
        Response response = new Response();
        ApiResult status = CodeResult.parse(json);
        response.message = status.getMessage();
        if (status.isSuccess()) {
            // If CodeResult accepts the reply but reading it here throws, the URL stays null and
            // the exception's message replaces the server's.
            try {
                JSONObject data = new JSONObject(json).optJSONObject("data");
                response.url = data == null ? null : data.optString("url", null);
            } catch (Exception e) {
                response.message = e.getMessage();
            }
        }
        // A successful status alone is not enough: a successful reply with no data object keeps
        // the server's message but still reports failure.
        response.success = status.isSuccess() && response.url != null && !response.url.isEmpty();
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
