/*
 * Drives a bottom-sheet login dialog in which the user enters a phone number, requests an SMS code
 * and logs in with that code. onCreate gets two fragment-scoped ViewModels and registers their
 * observers before any widget exists. initView later finds the widgets and binds the two click
 * handlers, so observers only touch widgets once results arrive. A get-code result that echoes the
 * phone number starts a 60-second countdown. A login result is chained by switchMap into a
 * user-info load, and a successful pair saves the session and closes the dialog.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.arch.core.util.Function;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.FixInputVerifyCode;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

import com.ixnoza.loadingbutton.LoadingButton;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;

import org.xutils.common.util.LogUtil;

import app.submit.AccountViewModel;
import app.submit.TextSubmitPresenter;
import app.menu.model.ApiResult;
import app.user.model.LoginSession;
import app.user.model.UserInfo;

/**
 * 登录dialog，底部的弹出布局
 */
public class UserLoginDialogFragment extends BaseBottomSheetDialogFragment {
    private EditText phoneInput;
    private MaterialButton getCodeButton;
    private AppCompatCheckBox agreeCheckBox;
    private FixInputVerifyCode verifyCodeInput;
    private LoadingButton loginButton;
    /**
     * Holds the running timer from startCountDown until onFinish or onDestroy clears it; null when
     * no countdown is active.
     */
    private CountDownTimer countDownTimer;
    //利用ViewModel实现获取验证码
    private TextSubmitPresenter verifyCodeViewModel;
    private AccountViewModel loginViewModel;
    /**
     * Kept as a field so onDestroy can remove exactly this observer by reference.
     */
    private Observer<String> verifyCodeObserver;
    /**
     * Normalised digits from the last readInputs call; it is only overwritten when the formatted
     * text is non-blank, so clearing the field keeps the previous value.
     */
    private String phoneNumber;
    /**
     * Raw code text, set to an empty string when the field has no text.
     */
    private String verifyCode;

    @Override
    protected int getLayoutResId() {
        return R.layout.user_phone_verifycode_login;
    }

    /**
     * Copies both inputs into fields. The phone text is formatted with CN rules and stripped of
     * spaces and hyphens: if the formatter yields "138 0013 8000", the stored value is
     * "13800138000". The click handlers then validate it with isPhoneNumber.
     */
    private void readInputs() {
        String phoneNumberPasted = phoneInput.getText() == null ? "" : phoneInput.getText().toString();
        if (!CommonTextUtils.isBlank(phoneNumberPasted)) {
            String s = PhoneNumberUtils.formatNumber(phoneNumberPasted, Locale.CHINA.getCountry());
            if (!CommonTextUtils.isBlank(s)) {
                phoneNumber = s.replaceAll(" ", "").replaceAll("-", "");
            }
        }
        verifyCode = verifyCodeInput.getText() == null ? "" : verifyCodeInput.getText().toString();
    }

    /**
     * Checks run in a fixed order: agreement first, then readInputs refreshes the fields, then
     * phone and code checks run on the fresh values. A 5-character code is rejected and 6 or more
     * passes.
     */
    private void bindLoginClick() {
        // Binding is skipped when the layout has no login button.
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!agreeCheckBox.isChecked()) {
                        NavigationHelper.showToast(getContext(), "请同意隐私条款后，才能继续.");
                    } else {
                        readInputs();
                        if (!CommonTextUtils.isPhoneNumber(phoneNumber)) {
                            NavigationHelper.showToast(getContext(), "请输入正确的手机号码.");
                        } else if (CommonTextUtils.isBlank(verifyCode) || verifyCode.length() < 6) {
                            NavigationHelper.showToast(getContext(), "请输入6位数的短信验证码.");
                        } else {
                            // The button is switched into its busy state before the request; every
                            // result branch in observeLogin switches it back with cancel().
                            loginButton.start();
                            login(phoneNumber, verifyCode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Chains two requests. Each LoginSession emitted by the login result is mapped by switchMap to
     * the shared userInfoLiveData, and the observer below handles the UserInfo values that source
     * emits. It is called once from onCreate, with the fragment as lifecycle owner.
     */
    private void observeLogin() {
        //Transformations.switchMap(), 将一个LiveData转换成另外一个LIveData
        final LiveData<LoginSession> liveData = loginViewModel.getResult();
        Transformations.switchMap(liveData, new Function<LoginSession, LiveData<UserInfo>>() {
            @Override
            public LiveData<UserInfo> apply(LoginSession input) {
                // Returning null from switchMap emits nothing downstream, so the denied and failed
                // cases must reset the button themselves here.
                if (input.getStatus() == ApiResult.StatusCode.ERR_Login_Denied) {
                    DialogUtils.showDialogWithListener(requireActivity(), "登录异常", "由于某些原因,您的登录被拒绝," + "请致电:" + UserLoginDialogFragment.this.getResources().getString(R.string.sysTel) + ",联系我们解决.", new AwesomeAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(AwesomeAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                    loginButton.cancel();
                    return null;
                } else if (!input.isSuccess()) {
                    loginButton.cancel();
                    NavigationHelper.showToast(getContext(), input.getMessage());
                    return null;
                } else {
                    // The token is saved before the user-info load starts. The returned
                    // userInfoLiveData then becomes the source whose values reach the observer.
                    String token = input.getToken();
                    MutableLiveData<UserInfo> liveData1 = loginViewModel.userInfoLiveData;
                    appContext.saveUserToken(token);
                    loginViewModel.loadUserInfo(false);
                    return liveData1;
                }
            }
        }).observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // Reads the session that led to this emission straight from the source LiveData,
                // because switchMap passes only the UserInfo downstream.
                LoginSession loginSession = liveData.getValue();
                loginButton.cancel();
                if (loginSession != null) {
                    loginSession.setUserInfo(userInfo);
                    if (loginSession.isSuccess()) {
                        // A null userInfo ends here with no message; the button was already reset
                        // above.
                        if (userInfo != null) {
                            if (userInfo.isSuccess()) {
                                LogUtil.e("登录并获取用户信息成功，用户id：" + loginSession.getId());
                                //成功登录后保存登录信息到全局
                                appContext.saveLoginUserAndRefresh(loginSession);
                                loginButton.complete(true);
                                //关闭当前对话框
                                closeButton.performClick();
                                // Removes observers registered on userInfoLiveData with this
                                // fragment as owner. It then adds one owned by the activity, whose
                                // lifecycle continues after this dialog closes.
                                loginViewModel.userInfoLiveData.removeObservers(UserLoginDialogFragment.this);
                                //检查并保存用户信息到全局
                                Transformations.distinctUntilChanged(loginViewModel.userInfoLiveData).observe(requireActivity(), new Observer<UserInfo>() {
                                    @Override
                                    public void onChanged(UserInfo userInfo) {
                                        if (!userInfo.hasEmptyLevel()) {
                                            appContext.saveUserInfo(userInfo);
                                            //登录成功
                                            appContext.initUserInfo();
                                        }
                                    }
                                });

                                // Loads user info again with true; the result reaches the
                                // activity-owned observer registered just above.
                                loginViewModel.loadUserInfo(true);
                            } else {
                                loginButton.cancel();
                                NavigationHelper.showToast(getContext(), userInfo.getMessage());
                            }
                        }
                    } else {
                        loginButton.cancel();
                        NavigationHelper.showToast(getContext(), loginSession.getMessage());
                    }
                } else {
                    loginButton.cancel();
                    NavigationHelper.showToast(getContext(), "错误：没有获取到登录信息.");
                }
            }
        });
    }

    /**
     * The code-request result is expected to echo the number it was sent for. It is compared with
     * phoneNumber as it stands when the result arrives: a match starts the countdown, other
     * non-blank text is shown as the error, and a blank result gets a generic error.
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
        // Registered with the fragment as owner and also removed by reference in onDestroy.
        verifyCodeViewModel.getResult().observe(this, verifyCodeObserver);
    }

    protected void sendVerifyCode(String phoneNumber) {
        verifyCodeViewModel.submit(phoneNumber);
    }

    protected void login(String phoneNumber, String verifyCode) {
        loginViewModel.login(phoneNumber, verifyCode);
    }

    /**
     * Only the phone number is checked here; requesting a code does not require the agreement box.
     */
    protected void bindGetCodeClick() {
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    readInputs();
                    if (!CommonTextUtils.isPhoneNumber(phoneNumber)) {
                        NavigationHelper.showToast(getContext(), "请输入正确的手机号码.");
                    } else {
                        sendVerifyCode(phoneNumber);
                    }
                }
            });
        }
    }

    /**
     * Counts 60000 ms in 1000 ms ticks. millisUntilFinished / 1000 truncates, so 59400 ms shows
     * "59秒". The button and phone field are disabled on each tick and re-enabled in onFinish.
     */
    protected void startCountDown() {
        //60秒倒计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //点击"获取验证码"后按钮不可用
                getCodeButton.setEnabled(false);
                phoneInput.setEnabled(false);
                // The label only changes while the fragment is at least STARTED; the enabled flags
                // are set regardless.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    getCodeButton.setText(millisUntilFinished / 1000 + "秒");
                }
            }

            @Override
            public void onFinish() {
                // Clearing the field leaves nothing for onDestroy to cancel.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                //按钮可用
                phoneInput.setEnabled(true);
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            }
        }.start();
    }


    /**
     * Observers are registered here, before initView assigns the widget fields; they read those
     * fields only when a result arrives.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyCodeViewModel = new ViewModelProvider(this).get(TextSubmitPresenter.class);
        loginViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        observeLogin();
        observeVerifyCode();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Cancelling the timer stops further ticks from touching the widgets; the observers are then
     * unregistered.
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

        if (loginViewModel != null) {
            // Removes observers this fragment registered directly on the login result.
            loginViewModel.getResult().removeObservers(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (titleView != null) {
            titleView.setText("手机验证码登录");
        }
        // Back presses and outside touches do not dismiss the dialog.
        setCancelable(false);
        phoneInput = rootView.findViewById(R.id.tv_phonenumber);
        setupInputField(phoneInput, "请输入手机号码",16);
        getCodeButton = rootView.findViewById(R.id.btn_getVerifyCode);
        agreeCheckBox = rootView.findViewById(R.id.chk_agreement);
        agreeCheckBox.setLinksClickable(true);
        //显示链接需要添加LinkMovementMethod
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        // The agreement string resource is a format pattern that receives the privacy-policy
        // address. The result is parsed as HTML so that, with LinkMovementMethod, the link is
        // clickable.
        String linkText = String.format(getResources().getString(R.string.login_agreement_privacy), "https://www.appvendor.example/app_config/privacy/fy/privacy.html");
        agreeCheckBox.setText(Html.fromHtml(linkText));
        verifyCodeInput = rootView.findViewById(R.id.tv_verifyCode);
        loginButton = rootView.findViewById(R.id.btn_login);
        //设置手机号码输入
        PhoneNumberFormattingTextWatcher phoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher(Locale.CHINA.getCountry());
        phoneInput.addTextChangedListener(phoneNumberFormattingTextWatcher);
        // Handlers are bound only after every widget field they use is assigned.
        bindGetCodeClick();
        bindLoginClick();
    }
}
