/*
 * A verification-code input that overrides the library's showKeyBoard so the soft keyboard is
 * requested only while this view has focus.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import com.jkb.vcedittext.VerificationCodeEditText;

/**
 * 验证码输入框（获得焦点时弹出软键盘）
 */
public class FixInputVerifyCode extends VerificationCodeEditText {
    public FixInputVerifyCode(Context context) {
        this(context,null);
    }

    public FixInputVerifyCode(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FixInputVerifyCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showKeyBoard(Context context) {
        // When the view is not focused the call does nothing; SHOW_IMPLICIT asks the input method
        // to show without forcing it, so the system may still decline.
        if (isFocused()) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
