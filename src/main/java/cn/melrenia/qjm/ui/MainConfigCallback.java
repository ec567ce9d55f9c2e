/*
 * Handles the result of the menu fetch started by MainShowListener. On success it stores the main
 * and left menus in the activity, dismisses the loading dialog, runs initAll with the saved bundle
 * and selects the default tab. On error it dismisses the dialog, shows a network-failure dialog
 * and logs the message.
 */
package cn.melrenia.qjm.ui;

import android.content.DialogInterface;

import callback.ResponseCallback;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.DialogUtils;

import app.menu.model.MenuConfig;

import org.xutils.common.util.LogUtil;

class MainConfigCallback implements ResponseCallback<MenuConfig>{
    final MainShowListener showListener;
    final DialogInterface dialog;
    MainConfigCallback(MainShowListener showListener,DialogInterface dialog){
        this.showListener = showListener;
        this.dialog = dialog;
    }
    public void onSuccess(boolean isCache,MenuConfig bean){
        // A null response or tab list is handled as an error, which closes the dialog and tells
        // the user.
        if(bean==null || bean.getMainMenu()==null){
            onError("empty menu config");
            return;
        }
        // The left menu may be null; setupDrawer then builds no drawer.
        showListener.activity.menuData = bean.getMainMenu();
        showListener.activity.menuConfig = bean.getLeftMenu();
        // Dismissed before initAll so the dialog is gone before the tabs and drawer are built.
        dialog.dismiss();
        showListener.activity.initAll(showListener.bundle);
        showListener.activity.selectDefaultTab();
    }
    public void onError(String errShow){
        dialog.dismiss();
        DialogUtils.createDialog(showListener.activity,3).setTitleText("网络不稳定")
                .setContentText("连接服务器失败.\n请检查网络是否通畅,并重启App.\n" +
                                "如果还是出现该提示，请到各手机市场搜索"
                                + showListener.activity.getString(R.string.app_name)
                                + "重新安装")
                .show();
        LogUtil.e("获取栏目菜单配置出错："+errShow);
    }
}
