/*
 * Starts the menu fetch only once the loading dialog is on screen. It passes itself and the dialog
 * to MainConfigCallback, which then closes the dialog and finishes the activity's setup.
 */
package cn.melrenia.qjm.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import app.menu.MenuLoader;

class MainShowListener implements DialogInterface.OnShowListener {
    final Main activity;
    final Bundle bundle;
    MainShowListener(Main activity,Bundle savedInstanceState){
        this.activity = activity;
        this.bundle = savedInstanceState;
    }
    public void onShow(DialogInterface dialog) {
        new MenuLoader(activity.appContext,"fy",false).loadMenu(new MainConfigCallback(this,dialog),0);
    }
}
