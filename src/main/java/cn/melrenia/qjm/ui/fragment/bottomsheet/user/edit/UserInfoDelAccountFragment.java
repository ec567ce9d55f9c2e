/*
 * Shows a non-cancelable bottom-sheet dialog that deletes the signed-in account after SMS
 * verification. initView reads the account's phone number, inserts it into the summary text,
 * registers the delete-result observer and binds both buttons. The get-code click sends a code to
 * that number, and a result echoing the number starts a 60-second countdown. The confirm click
 * requires a code of at least six characters and a second confirmation before calling
 * deleteAccount. Success logs out and closes the dialog; failure shows the returned message.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.FixInputVerifyCode;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

import com.ixnoza.loadingbutton.LoadingButton;
import com.google.android.material.button.MaterialButton;

import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;

import app.submit.AccountViewModel;
import app.submit.TextSubmitPresenter;
import app.menu.model.ApiResult;

/**
 * 注销账号对话框
 */
public class UserInfoDelAccountFragment extends BaseBottomSheetDialogFragment {
    private TextView summaryText;
    private MaterialButton getCodeButton;
    private FixInputVerifyCode verifyCodeInput;
    private LoadingButton confirmButton;
    private CountDownTimer countDownTimer;
    //利用ViewModel实现获取验证码
    private TextSubmitPresenter verifyCodeViewModel;
    private AccountViewModel delAccountViewModel;
    private Observer<String> verifyCodeObserver;
    /**
     * Taken from the current user's account in showPhoneSummary. It is used for both the code
     * request and deleteAccount and is never typed by the user.
     */
    private String phoneNumber;
    private String verifyCode;

    @Override
    protected int getLayoutResId() {
        return R.layout.user_info_del_account;
    }


    /**
     * The result observer has the fragment as owner and is removed in onDestroy.
     */
    private void bindDeleteAction() {
        delAccountViewModel.deleteAccountResult.observe(this, new Observer<ApiResult>() {
            @Override
            public void onChanged(ApiResult apiResult) {
                // Every result, success or failure, first takes the button out of its busy state.
                confirmButton.cancel();
                if (apiResult.isSuccess()) {
                    NavigationHelper.showToast(appContext, "已成功注销本账号!");
                    appContext.logout();
                    //关闭对话框
                    closeButton.performClick();
                } else {
                    NavigationHelper.showToast(appContext, apiResult.getMessage());
                }
            }
        });

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyCode = verifyCodeInput.getText() == null ? "" : verifyCodeInput.getText().toString();
                    if (CommonTextUtils.isBlank(verifyCode) || verifyCode.length() < 6) {
                        NavigationHelper.showToast(getContext(), "请输入6位数的短信验证码.");
                    } else {
                        // The delete request is sent only from the confirm callback. The cancel
                        // callback closes the whole dialog, not just the confirmation.
                        DialogUtils.showConfirmCancelDialog(requireActivity(),
                                "正在删除当前账户",
                                "注意：本操作将删除您当前的账号并不可恢复!!! 您确定要继续吗?",
                                new AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(AwesomeAlertDialog dialog) {
                                        dialog.dismiss();
                                        // The busy state starts only after confirmation and ends
                                        // in the result observer above.
                                        confirmButton.start();
                                        delAccountViewModel.deleteAccount(phoneNumber, verifyCode);
                                    }
                                }, new AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(AwesomeAlertDialog dialog) {
                                        dialog.dismiss();
                                        closeButton.performClick();
                                    }
                                }).show();
                    }
                }
            });
        }
    }

    /**
     * The layout's summary text serves as a format pattern with the phone number as its argument,
     * so a pattern containing "%s" shows the number in its place. It runs once per view, because a
     * second call would reformat already-formatted text.
     */
    private void showPhoneSummary() {
        phoneNumber = appContext.getCurrentUserInfo().getAccount();
        titleView.setText("注意：您正在删除当前账号");
        String text = (String) summaryText.getText();
        summaryText.setText(String.format(text, phoneNumber));
    }

    /**
     * Same echo check as in the request flow: only a result equal to the account number starts the
     * countdown.
     */
    private void observeVerifyCode() {
        verifyCodeObserver = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!CommonTextUtils.isBlank(s)) {
                    if (s.equals(phoneNumber)) {
                        startCountDown();
                    } else {
                        NavigationHelper.showToastDuration(getContext(), "获取验证码错误: " + s, 1);
                    }
                } else {
                    NavigationHelper.showToastDuration(getContext(), "获取验证码错误.", 1);
                }
            }
        };
        verifyCodeViewModel.getResult().observe(this, verifyCodeObserver);
    }

    protected void sendVerifyCode(String phoneNumber) {
        verifyCodeViewModel.submit(phoneNumber);
    }


    /**
     * No validation is done here, since the number comes from the account rather than from input.
     */
    protected void bindGetCodeClick() {
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendVerifyCode(phoneNumber);
                }
            });
        }
    }

    /**
     * Counts 60000 ms in 1000 ms ticks. The get-code button is disabled on each tick, shows the
     * truncated remaining seconds while STARTED, and is enabled again in onFinish.
     */
    protected void startCountDown() {
        //60秒倒计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //点击"获取验证码"后按钮不可用
                getCodeButton.setEnabled(false);
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    getCodeButton.setText(millisUntilFinished / 1000 + "秒");
                }
            }

            @Override
            public void onFinish() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                //按钮可用
                getCodeButton.setEnabled(true);
            }
        }.start();
    }


    /**
     * Only the code-request observer is registered here; the delete-result observer is added later
     * by bindDeleteAction from initView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyCodeViewModel = new ViewModelProvider(this).get(TextSubmitPresenter.class);
        delAccountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        observeVerifyCode();
    }


    /**
     * Stops the countdown, then unregisters both observers tied to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (verifyCodeObserver != null && verifyCodeViewModel != null) {
            // Eliminate leaks by unregistering observer when the fragment is destroyed
            verifyCodeViewModel.getResult().removeObserver(verifyCodeObserver);
        }

        if (delAccountViewModel != null) {
            delAccountViewModel.deleteAccountResult.removeObservers(this);
        }
    }


    /**
     * showPhoneSummary sets phoneNumber, which the get-code and confirm handlers read when they
     * are clicked.
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setCancelable(false);
        summaryText = rootView.findViewById(R.id.tv_summer);
        getCodeButton = rootView.findViewById(R.id.btn_getVerifyCode);
        verifyCodeInput = rootView.findViewById(R.id.tv_verifyCode);
        confirmButton = rootView.findViewById(R.id.btn_ok);

        showPhoneSummary();
        bindDeleteAction();
        bindGetCodeClick();
    }
}
