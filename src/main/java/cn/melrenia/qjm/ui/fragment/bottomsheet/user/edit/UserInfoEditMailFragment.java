/*
 * Shows a bottom sheet that changes the email bound to the signed-in account, after a verification
 * code check. onCreate gets two ViewModels scoped to this fragment and registers the code-result
 * observer. initView then finds the views, fills the title and summary, and binds the submit
 * observer and both buttons. Pressing the get-code button submits the current account to the code
 * presenter; a result equal to that account starts a 60-second lockout on the button. Pressing OK
 * checks the code and the new address, shows the loading state and calls updateEmail; on success
 * the new email is saved and the sheet closes. onDestroy stops the timer and removes both
 * observers.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.FixInputVerifyCode;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

import com.ixnoza.loadingbutton.LoadingButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import app.submit.AccountViewModel;
import app.submit.TextSubmitPresenter;
import app.user.model.UserInfo;

// 只允许二次验证后方可操作.

public class UserInfoEditMailFragment extends BaseBottomSheetDialogFragment {

    /**
     * Account of the signed-in user, read in showCurrentEmail; it is the target sent to the code
     * presenter and the value a code result must equal.
     */
    private String currentEmail;
    private String inputCode;

    private LoadingButton okButton;
    private TextSubmitPresenter verifyCodeViewModel;
    private CountDownTimer countDownTimer;

    private TextView summaryView;
    private EditText emailInput;
    private TextInputLayout emailLayout;
    private FixInputVerifyCode verifyCodeView;
    private MaterialButton getCodeButton;

    /**
     * Kept in a field so onDestroy can remove exactly this observer from the presenter's result.
     */
    private Observer<String> codeObserver;

    private AccountViewModel accountViewModel;


    /**
     * Must run after the views are found, since it reads okButton; the observer is tied to this
     * fragment's lifecycle.
     */
    private void bindSubmitListener() {

        accountViewModel.userInfoResult.observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // Ends the loading state started by the OK press, whether the update succeeded or
                // failed.
                okButton.cancel();

                NavigationHelper.showToast(appContext, userInfo.getMessage());

                if (userInfo.isSuccess()) {
                    // The cached user gets the email from the result and is saved, and the login
                    // user is saved again from the current LiveData value so observers refresh;
                    // then the sheet closes as if the close button were tapped.
                    UserInfo u = appContext.getCurrentUserInfo();
                    u.setEmail(userInfo.getEmail());
                    appContext.saveUserInfo(u);
                    appContext.saveLoginUserAndRefresh(appContext.getUserLiveData().getValue());
                    closeButton.performClick();
                }
            }
        });

        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null text becomes an empty string, so the checks below need no null
                    // handling.
                    inputCode = verifyCodeView.getText() == null ? "" : verifyCodeView.getText().toString();
                    String newEmail = emailInput.getText() == null ? "" : emailInput.getText().toString();

                    // The code is checked first and needs at least 6 characters: '12345' gets the
                    // code toast, while '123456' moves on to the email check.
                    if (!CommonTextUtils.isBlank(inputCode) && inputCode.length() >= 6) {
                        if (CommonTextUtils.isBlank(newEmail) || !CommonTextUtils.isEmail(newEmail)) {
                            NavigationHelper.showToast(getContext(), "请正确输入您新的电子邮件地址.");
                            return;
                        }

                        okButton.start();
                        // The new address goes first and the code second.
                        accountViewModel.updateEmail(newEmail, inputCode);
                    } else {
                        NavigationHelper.showToast(getContext(), "请输入6位数的短信验证码.");
                    }
                }
            });
        }
    }


    private void showCurrentEmail() {
        // The summary shows the account, not the email field, and codes are requested for the
        // account.
        currentEmail = appContext.getCurrentUserInfo().getAccount();

        titleView.setText("修改绑定的Email");

        // The layout's summary text serves as a format pattern and the account fills its
        // placeholder, so this must run before the text is replaced.
        String summerInfo = (String) summaryView.getText();
        summaryView.setText(String.format(summerInfo, currentEmail));
    }

    private void observeVerifyCode() {
        // The result carries the account the code was sent to; only a match starts the countdown.
        this.codeObserver = new Observer<String>() {
            @Override
            public void onChanged(String t) {
                // A blank result means the request failed; a non-blank result that differs from
                // the account is shown to the user as the error text.
                if (!CommonTextUtils.isBlank(t)) {
                    if (t.equals(currentEmail)) {
                        startCountDown();
                    } else {
                        NavigationHelper.showToastDuration(getContext(), "获取验证码错误: " + t, 1);
                    }
                } else {
                    NavigationHelper.showToastDuration(getContext(), "获取验证码错误.", 1);
                }
            }
        };

        this.verifyCodeViewModel.getResult().observe(this, this.codeObserver);
    }

    protected void requestVerifyCode(String registerNum) {
        verifyCodeViewModel.submit(registerNum);
    }

    protected void bindGetCodeButton() {
        if (this.getCodeButton != null) {
            this.getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestVerifyCode(currentEmail);
                }
            });
        }
    }

    protected void startCountDown() {
        // Ticks once a second for 60 seconds, and each tick keeps the get-code button disabled.
        this.countDownTimer = new CountDownTimer(60000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);

                // The label changes only while the fragment is at least started. Example: 42,700
                // ms left gives 42,700 / 1000 = 42, shown as '42秒'.
                if (UserInfoEditMailFragment.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    long mUtilFinished = millisUntilFinished / 1000L;
                    getCodeButton.setText(mUtilFinished + "秒");
                }
            }

            @Override
            public void onFinish() {
                // Clears the field so onDestroy has nothing to cancel, then re-enables the button
                // for a new request.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                getCodeButton.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ViewModels are scoped to this fragment, and the code observer is registered here
        // once per instance, before any view exists.
        this.verifyCodeViewModel = new ViewModelProvider(this).get(TextSubmitPresenter.class);
        this.accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);

        observeVerifyCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops pending ticks, which would otherwise keep touching the button after the fragment
        // is gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }

        if (this.codeObserver != null && this.verifyCodeViewModel != null) {
            this.verifyCodeViewModel.getResult().removeObserver(this.codeObserver);
        }

        // Removes every user-info observer owned by this fragment.
        if (this.accountViewModel != null) {
            accountViewModel.userInfoResult.removeObservers(this);
        }
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        this.setDraggable(false);

        this.summaryView = rootView.findViewById(R.id.tv_summer);
        this.emailInput = rootView.findViewById(R.id.tv_email);
        this.emailLayout = rootView.findViewById(R.id.emailLayout);
        this.getCodeButton = rootView.findViewById(R.id.btn_getVerifyCode);
        this.verifyCodeView = rootView.findViewById(R.id.tv_verifyCode);
        this.okButton = rootView.findViewById(R.id.btn_ok);

        // The views must be found first: showCurrentEmail reads the summary text, and the binders
        // use the buttons.
        showCurrentEmail();

        bindSubmitListener();
        bindGetCodeButton();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.user_info_edit_email;
    }
}
