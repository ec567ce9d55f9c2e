/*
 * Shows a reusable bottom sheet where the user enters a phone number, requests an SMS code and
 * confirms it. Title, prefilled number and confirm label come from the fragment arguments, and
 * blank values fall back to defaults. The get-code button normalises the number and submits it
 * through the presenter. A result equal to that number starts a 60-second countdown on the button.
 * A confirmed code of at least 6 characters is published through the public codeResult LiveData
 * for the caller to observe.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user.widget;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.submit.TextSubmitPresenter;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.FixInputVerifyCode;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

import com.ixnoza.loadingbutton.LoadingButton;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

//通用的输入手机短信验证码展示界面。
public class CommInputVerifyCodeDialogFragment extends BaseBottomSheetDialogFragment {
    //标题。
    private String title;
    //原始手机号，自动填充。
    private String phoneNumber;
    //按钮上的标现。
    private String confirmLabel;
    //原始验证码
    private String verifyCode;
    //手机号码输入框。
    private EditText phoneInput;
    //获取验证码按钮。
    private MaterialButton getCodeButton;
    //输入验证码组件。
    private FixInputVerifyCode codeInput;
    //确认按钮（切换到下一个界面。）
    private LoadingButton confirmButton;
    //验证码验证码计时器。
    private CountDownTimer countdownTimer;
    //通过OK键输入的验证码结果。
    public MutableLiveData<String> codeResult=new MutableLiveData<>();
    //验证码结果发送
    private TextSubmitPresenter viewModel;
    //验证码结果接收
    private Observer<String> codeObserver;
    //需要跳转的目标界面。
    private Class<?> jumpTarget;

    /**
     * Normalises the typed number the same way as the phone-change sheet. Blank input or a blank
     * formatting result leaves phoneNumber as it was, which may be the prefilled argument.
     */
    private void readPhoneInput() {
        String temp = "";
        if (phoneInput.getText() == null) {
            temp = "";
        } else {
            temp = phoneInput.getText().toString();
        }
        if (!CommonTextUtils.isBlank(temp)) {
            //格式化手机号码。
            temp = PhoneNumberUtils.formatNumber(temp, "CN");
            if (!CommonTextUtils.isBlank(temp)) {
                //去掉中间带有的空格。
                phoneNumber = temp.replaceAll(" ", "").replaceAll("-", "");
            }
        }
    }

    /**
     * Writes the current phoneNumber into the input and fills blank label and title with their
     * defaults, so a missing argument still gives readable text.
     */
    private void refreshUi() {
        //排版。
        phoneInput.setText(phoneNumber);
        //按钮上的文字。
        if (CommonTextUtils.isBlank(confirmLabel)){
            confirmLabel = "下一步";
        }
        confirmButton.setText(confirmLabel);
        //标题文字。
        if (CommonTextUtils.isBlank(title)){
            title ="手机短信验证码核验";
        }
        titleView.setText(title);
    }

    private void setupConfirmButton() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          // A null editor text becomes an empty string, so the length check
                          // rejects it.
                          verifyCode = codeInput.getText() == null ? "" : codeInput.getText().toString();
                          if (CommonTextUtils.isBlank(verifyCode) || verifyCode.length() < 6) {
                              NavigationHelper.showToast(getContext(), "请输入6位数的短信验证码.");
                              return;
                          }
                          //传递结果。
                          codeResult.setValue(verifyCode);
                      }
                  }
            );
        }
    }

    private void setupCodeObserver() {
        codeObserver = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!CommonTextUtils.isBlank(s)) {
                    // Only a result equal to the number read at the last click starts the
                    // countdown; any other non-blank text is shown as an error.
                    if (s.equals(phoneNumber)) {
                        startCountdown();
                    } else {
                        NavigationHelper.showToastDuration(getContext(), "获取验证码错误: " + s, 1);
                    }
                } else {
                    NavigationHelper.showToastDuration(getContext(), "获取验证码错误.", 1);
                }
            }
        };
        viewModel.getResult().observe(this, codeObserver);
    }

    protected void requestCode(String phone) {
        viewModel.submit(phone);
    }

    protected void setupGetCodeButton() {
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The input is re-read on every click, so an edited number replaces the
                    // prefilled one before validation.
                    readPhoneInput();
                    if (!CommonTextUtils.isPhoneNumber(phoneNumber)) {
                        NavigationHelper.showToast(getContext(), "请输入正确的手机号码.");
                        return;
                    }
                    requestCode(phoneNumber);
                }
            });
        }
    }

    protected void startCountdown() {
        // Runs 60 s in 1 s steps; e.g. l = 30999 shows "30秒" while the fragment is at least
        // STARTED.
        countdownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long l) {
                getCodeButton.setEnabled(false);
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    long sec = l / 1000;
                    getCodeButton.setText(sec + "秒");
                }
            }
            @Override
            public void onFinish() {
                // Clears the field after finishing so onDestroy finds no running timer.
                if (countdownTimer!= null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                getCodeButton.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every value stays null, and refreshUi supplies the default title and
        // label.
        Bundle arg = getArguments();
        if (arg !=null){
            title = arg.getString("title");
            phoneNumber = arg.getString("phoneNumber");
            confirmLabel = arg.getString("button_confirm_label");
            // The "jump_target" argument, when present, must hold a Class, or this cast throws.
            jumpTarget = (Class<?>) arg.get("jump_target");
        }
        // The presenter is scoped to this fragment, and its observer is attached here so results
        // that arrive before initView are still handled.
        viewModel = new ViewModelProvider(this).get(TextSubmitPresenter.class);
        setupCodeObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Detaches the same observer instance registered in setupCodeObserver.
        if (codeObserver != null && viewModel != null){
            viewModel.getResult().removeObserver(codeObserver);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.user_comm_input_verifycode;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setDraggable(false);
        //输账号的显示界面。
        phoneInput = (EditText) rootView.findViewById(R.id.tv_phonenumber);
        //排版。
        setupInputField(phoneInput, "请输入手机号码",20);
        getCodeButton = (MaterialButton) rootView.findViewById(R.id.btn_getVerifyCode);
        codeInput = (FixInputVerifyCode) rootView.findViewById(R.id.tv_verifyCode);
        confirmButton = (LoadingButton) rootView.findViewById(R.id.btn_ok);
        // The formatter is attached before refreshUi sets the prefilled number, so that number
        // also goes through the watcher.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.CHINA.getCountry()));
        refreshUi();
        //设置按钮逻辑。
        setupGetCodeButton();
        setupConfirmButton();
    }
}
