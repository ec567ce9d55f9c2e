/*
 * Bottom sheet for editing the user's introduction text. initView pre-fills the field from the
 * current session and adds a watcher that shows an error while the text is longer than the
 * layout's counter limit. The confirm button refuses to submit while that error is shown.
 * Otherwise it starts the button's loading state and calls updateIntroduction. The save-result
 * observer, registered in onCreate, stops the loading state, shows the server message and, on
 * success, saves the new text into the locally stored user info.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.submit.AccountViewModel;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

import com.ixnoza.loadingbutton.LoadingButton;
import com.google.android.material.textfield.TextInputLayout;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import app.user.model.LoginSession;
import app.user.model.UserInfo;

/**
 * 修改用户个人描述
 */
public class UserInfoEditIntroduceFragment extends BaseBottomSheetDialogFragment {
    @ViewInject(R.id.tv_introduce)
    private EditText introduceInput;
    @ViewInject(R.id.introduceLayout)
    private TextInputLayout introduceLayout;
    @ViewInject(R.id.btn_ok)
    private LoadingButton confirmButton;
    /**
     * A view model scoped to this sheet, separate from the one the parent edit screen uses.
     */
    private AccountViewModel introduceViewModel;

    @Override
    protected int getLayoutResId() {
        return R.layout.user_info_edit_introduce;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        introduceViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        observeSaveResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (introduceViewModel != null) {
            introduceViewModel.userInfoResult.removeObservers(this);
        }
    }

    private void observeSaveResult() {
        // Registered once in onCreate with the sheet as owner, and removed again in onDestroy.
        introduceViewModel.userInfoResult.observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                if (confirmButton != null) {
                    confirmButton.cancel();
                }
                NavigationHelper.showToast(appContext, userInfo.getMessage());
                // Only the introduction field is copied into the stored user info, then the info
                // is saved and reloaded through appContext.
                if (userInfo.isSuccess()) {
                    // 成功后更新本地信息
                    UserInfo savedInfo = appContext.getCurrentUserInfo();
                    savedInfo.setIntroduction(userInfo.getIntroduction());
                    appContext.saveUserInfo(savedInfo);
                    appContext.initUserInfo();
                    // 执行回调
                    if (saveButton != null) {
                        saveButton.performClick();
                    }
                }
            }
        });
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // 标题
        titleView.setText("个人简介");

        // 加载个人简介
        LoginSession loginSession = appContext.getUserLiveData().getValue();
        if (loginSession != null && loginSession.getUserInfo() != null) {
            introduceInput.setText(loginSession.getUserInfo().getIntroduction());
        }

        introduceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the length with the layout's counter maximum. For example, with a
                // maximum of 200, 201 characters turn the error on and deleting one character
                // turns it off again.
                if (introduceInput.getText().length() > introduceLayout.getCounterMaxLength()) {
                    introduceLayout.setErrorEnabled(true);
                    introduceLayout.setError("您输入的内容过多,请按规定修改.");
                } else {
                    introduceLayout.setErrorEnabled(false);
                }
            }
        });
    }

    @Event(R.id.btn_ok)
    private void btn_ok(View view) {
        // 检查输入
        if (introduceLayout.getError() != null) {
            NavigationHelper.showToast(appContext, (String) introduceLayout.getError());
            return;
        }
        // 执行提交
        String newIntroduce = introduceInput.getText() == null ? "" : introduceInput.getText().toString();
        confirmButton.start();
        introduceViewModel.updateIntroduction(newIntroduce);
    }
}
