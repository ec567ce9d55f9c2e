/*
 * Shows a bottom sheet that sets a new password for the signed-in account once a verification code
 * is entered. onCreate gets fragment-scoped ViewModels and registers the code-result observer.
 * initView finds the views, fills the title and summary, and binds the submit observer and both
 * buttons. The get-code button submits the current account, and a result equal to it locks that
 * button for 60 seconds. The OK button checks the code, the password length and the confirmation,
 * shows loading and calls resetPassword; the result's message is shown and a success closes the
 * sheet. onDestroy cancels the timer and removes both observers.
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

import app.submit.AccountViewModel;
import app.submit.TextSubmitPresenter;
import app.user.model.UserInfo;

// 只允许二次验证后方可操作.

public class UserInfoEditPasswordlFragment extends BaseBottomSheetDialogFragment {

    /**
     * Signed-in account, read in initTitle; codes are requested for it, and a code result must
     * equal it.
     */
    private String currentPhone;
    private String inputCode;

    private LoadingButton okButton;
    private TextSubmitPresenter verifyCodeViewModel;
    private CountDownTimer countDownTimer;

    private TextView summaryView;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private FixInputVerifyCode verifyCodeView;
    private MaterialButton getCodeButton;

    /**
     * Held so onDestroy can remove this exact observer.
     */
    private Observer<String> codeObserver;

    private AccountViewModel accountViewModel;


    /**
     * Reads okButton, so it must run after the views are found in initView.
     */
    private void bindSubmitListener() {

        accountViewModel.userInfoResult.observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // Stops the loading state on every result, success or failure.
                okButton.cancel();

                NavigationHelper.showToast(appContext, userInfo.getMessage());

                // On success only the sheet closes; no cached user data is changed here.
                if (userInfo.isSuccess()) {
                    closeButton.performClick();
                }
            }
        });

        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null text from any of the three inputs is treated as an empty string.
                    inputCode = verifyCodeView.getText() == null ? "" : verifyCodeView.getText().toString();
                    String newPassword = passwordInput.getText()==null ? "" : passwordInput.getText().toString();
                    String confirmPassword = confirmPasswordInput.getText()==null ? "" : confirmPasswordInput.getText().toString();

                    // The checks run in order: a code of at least 6 characters, then a password of
                    // at least 6 characters, then an exact match. For example, 'abc12' fails the
                    // length check, and 'abc123' against 'abc124' fails the match.
                    if (!CommonTextUtils.isBlank(inputCode) && inputCode.length() >= 6) {
                        if (CommonTextUtils.isBlank(newPassword) || newPassword.length()<6) {
                            NavigationHelper.showToast(getContext(), "请设置最少6位数密码.");
                            return;
                        }

                        if (!newPassword.equals(confirmPassword)) {
                            NavigationHelper.showToast(getContext(), "两次输入的密码不一致，请检查.");
                            return;
                        }

                        okButton.start();
                        // The code goes first and the new password second, the reverse of
                        // updateEmail's argument order.
                        accountViewModel.resetPassword(inputCode, newPassword);
                    } else {
                        NavigationHelper.showToast(getContext(), "请输入6位短信验证码.");
                    }
                }
            });
        }
    }


    private void initTitle() {
        currentPhone = appContext.getCurrentUserInfo().getAccount();

        titleView.setText("修改密码");

        // The summary's layout text is used as a format pattern, with the account filling its
        // placeholder.
        String summerInfo = (String) summaryView.getText();
        summaryView.setText(String.format(summerInfo, currentPhone));
    }

    private void observeVerifyCode() {
        // The result carries the account the code was sent to; only a match starts the countdown.
        this.codeObserver = new Observer<String>() {
            @Override
            public void onChanged(String t) {
                // A blank result is a failed request; any other value that differs from the
                // account is shown as the error.
                if (!CommonTextUtils.isBlank(t)) {
                    if (t.equals(currentPhone)) {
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
                    requestVerifyCode(currentPhone);
                }
            });
        }
    }

    protected void startCountDown() {
        // Runs 60 seconds with a 1-second tick, disabling the get-code button on each tick.
        this.countDownTimer = new CountDownTimer(60000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);

                // The label is updated only while the fragment is at least started; for example,
                // 9,999 ms left truncates to 9 and shows '9秒'.
                if (UserInfoEditPasswordlFragment.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    long mUtilFinished = millisUntilFinished / 1000L;
                    getCodeButton.setText(mUtilFinished + "秒");
                }
            }

            @Override
            public void onFinish() {
                // Clears the timer reference and re-enables the button so a new code can be
                // requested.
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

        // The ViewModels live with this fragment. The observer is set up here, before initView,
        // and it is registered once per instance.
        this.verifyCodeViewModel = new ViewModelProvider(this).get(TextSubmitPresenter.class);
        this.accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);

        observeVerifyCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the pending ticks so they stop touching the button after destruction.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }

        if (this.codeObserver != null && this.verifyCodeViewModel != null) {
            this.verifyCodeViewModel.getResult().removeObserver(this.codeObserver);
        }

        // Drops every user-info observer whose owner is this fragment.
        if (this.accountViewModel != null) {
            accountViewModel.userInfoResult.removeObservers(this);
        }
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        this.setDraggable(false);

        this.summaryView = rootView.findViewById(R.id.tv_summer);
        this.passwordInput = rootView.findViewById(R.id.tv_password);
        this.confirmPasswordInput = rootView.findViewById(R.id.tv_confirmPassword);
        this.getCodeButton = rootView.findViewById(R.id.btn_getVerifyCode);
        this.verifyCodeView = rootView.findViewById(R.id.tv_verifyCode);
        this.okButton = rootView.findViewById(R.id.btn_ok);

        // Must follow the view lookups, since it reads the summary text and the title view.
        initTitle();

        bindSubmitListener();
        bindGetCodeButton();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.user_info_edit_password;
    }
}
