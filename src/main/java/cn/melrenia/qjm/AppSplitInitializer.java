/*
 * Startup initializer that loads the split-screen rules from the split_screen_configuration XML
 * resource into the shared RuleController and returns it. It declares no dependencies, so it does
 * not wait for any other initializer.
 */
package cn.melrenia.qjm;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import l0.Initializer;

import r0.RuleController;

/**
 * 双页面适配
 */
public class AppSplitInitializer implements Initializer<RuleController> {

    @NonNull
    @Override
    public RuleController create(@NonNull Context context) {
        RuleController splitScreenManager = RuleController.getInstance(context);
        splitScreenManager.setRules(RuleController.parseRules(context, R.xml.split_screen_configuration));
        return splitScreenManager;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
