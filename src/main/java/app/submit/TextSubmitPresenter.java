package app.submit;

import app.base.viewmodel.BaseViewModel;
import app.callback.ResponseCallback;
import app.request.SubmitRequest;
import cn.melrenia.qjm.common.CommonTextUtils;

public class TextSubmitPresenter extends BaseViewModel<String> {

    public void submit(String content) {
        if (CommonTextUtils.isBlank(content)) {
            return;
        }

        result.o(content);
        SubmitRequest request = new SubmitRequest(content);
        request.execute(new ResponseCallback<String>() {

            @Override
            public void onResult(boolean success, String s) {
                result.o(s);
            }

            @Override
            public void onError(String message) {
                result.o(message);
            }

        });
    }
}
