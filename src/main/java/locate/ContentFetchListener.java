/*
 * Callback that receives the model a lookup matched, together with a content type.
 */
package locate;

import app.menu.model.BaseModel;

public interface ContentFetchListener {
    void onFound(BaseModel found, ContentType type);
}
