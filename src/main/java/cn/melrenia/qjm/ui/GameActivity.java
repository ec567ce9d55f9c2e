/*
 * Hosts a GameListFragment in the game_list_main layout and passes it the Intent extras as
 * arguments. shouldApplyTheme returns false, so this activity opts out of the base theming.
 */
package cn.melrenia.qjm.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.BaseFragment;
import cn.melrenia.qjm.ui.fragment.game.GameListFragment;

public class GameActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.game_list_main;
    }

    public void showFragment(String tag) {
        // A fragment found under the tag, for example after recreation, is reused instead of
        // creating a second one.
        Fragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = BaseFragment.newInstance(fragmentManager, this, GameListFragment.class, getIntent().getExtras());
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(R.id.fragmentContent, fragment, tag);
        }
        if (fragment.isDetached()) {
            ft.attach(fragment);
        }
        // Plain commit throws IllegalStateException if the state has already been saved. Here it
        // is reached only from onCreate.
        ft.commit();
    }

    protected void init() {
        showFragment("game_list_fragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public boolean shouldApplyTheme() {
        return false;
    }
}
