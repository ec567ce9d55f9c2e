/*
 * Runs the account login screen. Tapping the login button reads the form, hides the keyboard and
 * checks the network and both fields, then login() shows a progress dialog and calls
 * appContext.login on a worker thread. The worker saves or clears the stored login info and posts
 * one Message whose what is 1 (success), 0 (rejected, with the server message) or -1
 * (AppException). The Handler reads that code on the main thread and either leaves the screen,
 * opening ReporterReport first for reporter accounts, or hides the dialog and shows a toast.
 */
package cn.melrenia.qjm.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.melrenia.qjm.AppContext;
import app.storage.AppException;
import cn.melrenia.qjm.R;
import app.user.model.UserInfo;
import app.menu.model.ApiResult;
import http.HttpHelper;
import cn.melrenia.qjm.common.IdentityUtils;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserLogin extends BaseActivity {

    @ViewInject(R.id.user_login_name)
    private EditText userNameEdit;
    @ViewInject(R.id.user_login_password)
    private EditText passwordEdit;
    @ViewInject(R.id.chk_remmber_info)
    private CheckBox rememberCheckBox;
    @ViewInject(R.id.btn_login)
    private Button loginButton;

    private String userName;
    private String password;
    private boolean rememberPassword;
    private AppContext appContext;
    private Dialog progressDialog;


    private void login(final String userName, final String password, final boolean rememberPassword) {
        showProgressDialog();
        // Created inside login(), which runs from the click handler, so the Handler is bound to
        // the main looper and handleMessage can touch the dialog and start activities.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UserInfo user = (UserInfo) msg.obj;
                    // A success message with a null user does nothing, so the dialog stays up.
                    if (user != null) {
                        HttpHelper.reset();
                        progressDialog.dismiss();
                        // Reporter accounts are sent to ReporterReport before this screen closes;
                        // any other account just closes it and returns to whatever was underneath.
                        if (appContext.isReporter(user)) {
                            Intent reporterReport = new Intent(UserLogin.this, ReporterReport.class);
                            startActivity(reporterReport);
                            finish();
                        } else {
                            finish();
                        }
                    }

                } else if (msg.what == 0) {
                    // The dialog is hidden, not toggled: after a back press it is dismissed and the
                    // screen finished, and a toggle would show it again. The form stays usable for a retry.
                    progressDialog.hide();
                    // For code 0, msg.obj holds the server message from ApiResult, appended after
                    // the localized failure text.
                    NavigationHelper.showToast(UserLogin.this, getString(R.string.msg_login_fail) + "：" + msg.obj);
                } else if (msg.what == -1) {
                    progressDialog.hide();
                    // For code -1, msg.obj holds the AppException, but only a fixed resource
                    // message is shown.
                    NavigationHelper.showToastResource(UserLogin.this, R.string.msg_load_is_null, Toast.LENGTH_SHORT);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Only the encoded password goes to appContext.login, while the plain password
                    // and the remember flag are set on the returned user, which saveLoginInfo then
                    // stores.
                    UserInfo user = appContext.login(userName, IdentityUtils.encode(password));
                    user.setAccount(userName);
                    user.setPassword(password);
                    user.setRememberMe(rememberPassword);
                    ApiResult res = user.getResult();
                    // The ApiResult attached to the user decides whether login info is saved
                    // (success) or cleared (failure), so a failed attempt also removes earlier
                    // saved credentials.
                    if (res.isSuccess()) {
                        appContext.saveLoginInfo(user);
                        msg.what = 1;
                        msg.obj = user;
                    } else {
                        appContext.cleanLoginInfo();
                        msg.what = 0;
                        msg.obj = res.getMessage();
                    }
                } catch (AppException e) {
                    LogUtil.e("登录出错了" + e.getMessage());
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // Every path that is not thrown past the catch ends here, so the Handler gets
                // exactly one message per attempt.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 切换进度对话框的显示状态，首次调用时创建
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            } else {
                progressDialog.show();
            }
        } else {
            // The first call creates and shows the dialog; later calls toggle it. A back press
            // while it is showing dismisses it and finishes the whole screen, abandoning the
            // running login.
            progressDialog = ProgressDialog.show(this, "", "请稍等...");
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        progressDialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    @Event(value = {R.id.btn_login})
    private void loginButtonClick(View source) {
        // The form values are copied into the fields as well as passed to login(), so they reflect
        // the latest tap.
        userName = userNameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        rememberPassword = rememberCheckBox.isChecked();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);

        // The network check comes before field validation, so an offline user sees only the
        // network toast even with empty fields.
        if (!((AppContext) getApplication()).isNetworkConnected()) {
            NavigationHelper.showToastResource(this, R.string.network_not_connected, Toast.LENGTH_SHORT);
            return;
        }

        // Blank checks use appContext, which onCreate sets, so a click before onCreate completes
        // would fail here.
        if (CommonTextUtils.isBlank(userName)) {
            NavigationHelper.showToastDuration(appContext, "请输入账号", 2000);
            return;
        }

        if (CommonTextUtils.isBlank(password)) {
            NavigationHelper.showToastDuration(appContext, "请输入密码", 2000);
            return;
        }
        login(userName, password, rememberPassword);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the @ViewInject fields are filled before super.onCreate runs, so
        // the base class already sees the bound views.
        setContentView(R.layout.user_login_main);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();

    }
}
