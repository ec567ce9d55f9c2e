/*
 * Runs a bottom sheet that changes the signed-in user's bound phone number using two SMS codes,
 * one sent to the current number and one to the new number. A shared code-sending view model
 * reports each send result as a string. The sheet compares that string with the stored old and new
 * numbers to decide which 60-second countdown to start. The confirm button validates the new
 * number and both codes, then submits them through the account view model. A successful result
 * writes the new account into the cached user info and closes the sheet. Both view models are
 * created in onCreate, before initView registers the click listeners that use them.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.submit.AccountViewModel;
import app.submit.TextSubmitPresenter;
import app.user.model.UserInfo;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.FixInputVerifyCode;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

import com.ixnoza.loadingbutton.LoadingButton;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

public class UserInfoEditPhoneFragment extends BaseBottomSheetDialogFragment{

    private MaterialButton getOldCodeButton;
    private FixInputVerifyCode verifyCodeInput;
    private TextView summaryText;
    private EditText newPhoneInput;
    private MaterialButton getNewCodeButton;
    private FixInputVerifyCode newPhoneVerifyCodeInput;
    private LoadingButton confirmButton;
    private CountDownTimer oldPhoneTimer;
    private CountDownTimer newPhoneTimer;
    /**
     * One presenter sends codes for both numbers, so its result alone does not say which button
     * asked; the code observer works that out by comparing the value with oldPhone and newPhone.
     */
    private TextSubmitPresenter sendCodeViewModel;
    private AccountViewModel changePhoneViewModel;
    /**
     * oldPhone is filled from the cached user in initPhoneText. newPhone is set only when a click
     * reads non-blank input, so between clicks it keeps the last number that passed normalization.
     */
    private String oldPhone;
    private String newPhone;
    private String oldCode,newCode;
    private Observer<String> codeObserver;
    private void setupListeners(){
        // The fragment is the lifecycle owner, so results are only delivered while it is active,
        // and each changePhone response reaches this callback once per change.
        changePhoneViewModel.userInfoResult.observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // Stops the loading state on every response, success or failure, so the button is
                // usable again after an error toast.
                confirmButton.cancel();
                NavigationHelper.showToast(appContext,userInfo.getMessage());
                if (userInfo.isSuccess()){
                    //刷新UI显示。
                    UserInfo self =  appContext.getCurrentUserInfo();
                    // Only the account is copied onto the cached user, which is then saved and
                    // re-initialised so the app picks up the new number before the sheet's close
                    // button is triggered.
                    self.setAccount(userInfo.getAccount());
                    appContext.saveUserInfo(self);
                    appContext.initUserInfo();
                    closeButton.performClick();
                }
            }
        });
        if (confirmButton !=null){
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // A null editor text becomes an empty string, so the blank check below rejects
                   // it instead of throwing.
                   oldCode =  verifyCodeInput.getText() == null ? "" : verifyCodeInput.getText().toString();
                   newCode =  newPhoneVerifyCodeInput.getText() == null ? "" : newPhoneVerifyCodeInput.getText().toString();
                   String temp ="";
                   if (newPhoneInput.getText() == null){
                       temp ="";
                   }
                   else{
                       temp = newPhoneInput.getText().toString();
                   }
                   // If the input is blank, or formatting yields blank, newPhone is left unchanged
                   // from any earlier click.
                   if (!CommonTextUtils.isBlank(temp)){
                       temp = PhoneNumberUtils.formatNumber(temp,"CN");
                       if (!CommonTextUtils.isBlank(temp)){
                           // Removes the separators added by formatting, e.g. "138 0013 8000"
                           // becomes "13800138000" before validation.
                           newPhone = temp.replaceAll(" ","")
                                   .replaceAll("-","");
                       }
                   }
                   // Checks run in order (new number, old code, new code), and the first failure
                   // shows its toast and stops the submit.
                   if (!CommonTextUtils.isPhoneNumber(newPhone)){
                       NavigationHelper.showToast(getContext(),"请输入正确的新手机号码.");
                       return;
                   }
                   // Any code shorter than 6 characters is rejected, e.g. "12345"; longer input is
                   // not trimmed here.
                   if (CommonTextUtils.isBlank(oldCode) || oldCode.length() < 6){
                       NavigationHelper.showToast(getContext(),"请输入6位数的旧手机短信验证码.");
                       return;
                   }
                   if (CommonTextUtils.isBlank(newCode) || newCode.length() < 6){
                       NavigationHelper.showToast(getContext(),"请输入6位数的新手机短信验证码.");
                       return;
                   }
                   // Puts the button into its loading state before the request; the userInfoResult
                   // observer cancels it.
                   confirmButton.start();
                   //提交服务器。
                   changePhoneViewModel.changePhone(oldCode,newPhone,newCode);
                }
            });
        }
        bindSendCodeButtons();
    }
    private void initPhoneText(){
        oldPhone = appContext.getCurrentUserInfo().getAccount();
        //设置排版。
        titleView.setText("修改绑定的手机号码");
        // The layout's summary text acts as a format pattern and the current number is substituted
        // into it. The cast requires getText to return a plain String.
        String summary = (String) summaryText.getText();
        summaryText.setText(String.format(summary,oldPhone));
        // Because the watcher inserts separators while the user types, both click handlers strip
        // spaces and hyphens before using the number.
        newPhoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.CHINA.getCountry()));
    }
    private void setupCodeObserver(){
        codeObserver = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!CommonTextUtils.isBlank(s)){
                    // A non-blank result equal to the old number starts the old countdown, one
                    // equal to the new number starts the new countdown, and any other text is
                    // shown as an error message.
                    if (s.equals(oldPhone)){
                        startOldPhoneCountdown();
                    }
                    else if (s.equals(newPhone)){
                        startNewPhoneCountdown();
                    }
                    else{
                        NavigationHelper.showToastDuration(getContext(),"获取验证码错误: "+ s,1);
                    }
                }else{
                    NavigationHelper.showToastDuration(getContext(),"获取验证码错误.",1);
                }
            }
        };
        // The observer is kept in a field so onDestroy can detach exactly this instance.
        sendCodeViewModel.getResult().observe(this, codeObserver);
    }

    protected void sendCode(String phone){
        sendCodeViewModel.submit(phone);
    }
    protected void bindSendCodeButtons(){
        if (getOldCodeButton != null){
            getOldCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old number is sent as stored, with no format check, since it comes from
                    // the cached account.
                    sendCode(oldPhone);
                }
            });
        }
        if (getNewCodeButton != null){
            getNewCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String temp ="";
                    if (newPhoneInput.getText() == null){
                        temp ="";
                    }
                    else{
                        temp = newPhoneInput.getText().toString();
                    }
                    if (!CommonTextUtils.isBlank(temp)){
                        temp = PhoneNumberUtils.formatNumber(temp,"CN");
                        if (!CommonTextUtils.isBlank(temp)){
                            newPhone = temp.replaceAll(" ","")
                                    .replaceAll("-","");
                        }
                    }
                    if (!CommonTextUtils.isPhoneNumber(newPhone)){
                        NavigationHelper.showToast(getContext(),"请输入正确的新手机号码.");
                        return;
                    }
                   // Rejects the current number before any code is requested, so a send for an
                   // unchanged number never starts.
                   if (newPhone.equals(oldPhone)){
                       NavigationHelper.showToast(getContext(),"该号码是您当前绑定的手机号，无需修改.");
                       return;
                   }
                    sendCode(newPhone);
                }
            });
        }
    }
    protected void startNewPhoneCountdown() {
        // Runs 60 s in 1 s steps. Each call builds a new timer and stores it in newPhoneTimer.
        newPhoneTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long l) {
                getNewCodeButton.setEnabled(false);
                // The number field is locked during the countdown, so the code being waited for
                // stays tied to the number shown.
                newPhoneInput.setEnabled(false);
                // The label changes only while the fragment is at least STARTED; e.g. l = 59999
                // gives sec = 59 and the text "59秒".
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    long sec = l / 1000;
                    getNewCodeButton.setText(sec + "秒");
                }
            }
            @Override
            public void onFinish() {
                // Clears the field once finished so onDestroy has nothing to cancel.
                if (newPhoneTimer != null) {
                    newPhoneTimer.cancel();
                    newPhoneTimer = null;
                }
                //恢复按钮文字。
                getNewCodeButton.setEnabled(true);
                newPhoneInput.setEnabled(true);
                getNewCodeButton.setText("获取验证码");
            }
        }.start();
    }
    protected void startOldPhoneCountdown() {
        // Starts only when no old-number timer exists, so a second success during the countdown
        // does not restart it.
        if (oldPhoneTimer == null) {
            oldPhoneTimer = new CountDownTimer(1000 * 60, 1000) {
                @Override
                public void onTick(long l) {
                    getOldCodeButton.setEnabled(false);
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        long sec = l / 1000;
                        getOldCodeButton.setText(sec + "秒");
                    }
                }
                @Override
                public void onFinish() {
                    if (oldPhoneTimer != null) {
                        oldPhoneTimer.cancel();
                        oldPhoneTimer = null;
                    }
                    getOldCodeButton.setEnabled(true);
                    getOldCodeButton.setText("获取验证码");
                }
            }.start();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendCodeViewModel = new ViewModelProvider(this).get(TextSubmitPresenter.class);
        changePhoneViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        setupCodeObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops their callbacks from touching buttons after the fragment is
        // gone.
        if (oldPhoneTimer!= null){
            oldPhoneTimer.cancel();
            oldPhoneTimer = null;
        }
        if (newPhoneTimer!= null){
            newPhoneTimer.cancel();
            newPhoneTimer = null;
        }
        if (codeObserver !=null && sendCodeViewModel !=null){
            sendCodeViewModel.getResult().removeObserver(codeObserver);
        }
        if ( changePhoneViewModel != null){
            // Removes every observer this fragment registered on the change-phone result,
            // including the one from setupListeners.
            changePhoneViewModel.userInfoResult.removeObservers(this);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.user_info_edit_phonel;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setDraggable(false);
        // All views must be looked up before initPhoneText and setupListeners run, because both
        // dereference them.
        summaryText = (TextView) rootView.findViewById(R.id.tv_summer);
        newPhoneInput = (EditText) rootView.findViewById(R.id.tv_newPhone);
        newPhoneVerifyCodeInput = (FixInputVerifyCode) rootView.findViewById(R.id.tv_newPhoneVerifyCode);
        verifyCodeInput = (FixInputVerifyCode) rootView.findViewById(R.id.tv_verifyCode);
        getOldCodeButton = (MaterialButton) rootView.findViewById(R.id.btn_getVerifyCode);
        getNewCodeButton = (MaterialButton) rootView.findViewById(R.id.btn_getNewVerifyCode);
        confirmButton = (LoadingButton) rootView.findViewById(R.id.btn_ok);
        //排版
        initPhoneText();
        //设置按钮逻辑。
        setupListeners();

    }
}
