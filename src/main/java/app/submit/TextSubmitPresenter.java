/*
 * Sends non-blank text as a SubmitRequest and writes the outcome into the inherited result: the
 * response string on success, the error message on failure, so observers receive a String either
 * way.
 */
package app.submit;

import app.base.viewmodel.BaseViewModel;
import callback.ResponseCallback;
import app.request.SubmitRequest;
import cn.melrenia.qjm.common.CommonTextUtils;

public class TextSubmitPresenter extends BaseViewModel<String> {

    public void submit(String content) {
        // Blank input sends nothing and leaves result unchanged.
        if (CommonTextUtils.isBlank(content)) {
            return;
        }

        SubmitRequest request = new SubmitRequest(content);
        request.execute(new ResponseCallback<String>() {

            @Override
            public void onSuccess(boolean success, String s) {
                // The success flag is ignored; only the returned string is published.
                result.setValue(s);
            }

            @Override
            public void onError(String message) {
                result.setValue(message);
            }

        });
    }
}
