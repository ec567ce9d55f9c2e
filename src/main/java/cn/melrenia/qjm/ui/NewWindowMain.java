/*
 * Opens a tab window from whatever the launching intent carries, trying three sources in turn: a
 * positive "_nodeId", which is looked up asynchronously through ContentFetcher; a MenuNode passed
 * as "_object"; or, when no object is passed at all, a JSON string in "_object_json" parsed into a
 * MenuNodeList. Each path fills dataHolder and then calls refreshView, which hands the holder's
 * items to the inherited setupTabs. Only the fetch path sets windowTitle. When no source yields
 * data, it logs, shows a toast and posts a caught exception to Bugly's CrashReport, but the
 * activity is left open.
 */
package cn.melrenia.qjm.ui;

import android.os.Bundle;

import androidx.annotation.MainThread;

import locate.ContentFetchListener;
import locate.ContentFetcher;
import locate.ContentType;
import app.model.ListItem;
import app.config.FragmentConfig;
import app.config.FragmentType;
import app.menu.model.BaseModel;
import app.menu.model.MenuNode;
import app.menu.model.MenuNodeList;
import app.storage.AppException;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.DefaultTabActivity;
import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;

import org.xutils.common.util.LogUtil;

/**
 * 此类用于设置一个独立的主窗口
 */
public class NewWindowMain extends DefaultTabActivity {

    /**
     * Starts as an empty list so the direct MenuNode path can append to it; the fetch and JSON
     * paths replace it with a new list instead.
     */
    private MenuNodeList dataHolder = new MenuNodeList();


    /**
     * 更新显示界面
     */
    @MainThread
    private void refreshView () {
        // The title is only changed when both the view and windowTitle are non-null, so the
        // MenuNode and JSON paths, which never set windowTitle, leave the title view as it was.
        if (this.titleView != null) {
            if (this.windowTitle != null)
                this.titleView.setText(this.windowTitle);
        }

        //设置标题及选项卡
        setupTabs(this.dataHolder.getItems());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_window_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable node = null;
        // The id extra defaults to -1 when absent, so the fetch branch below runs only for a
        // positive id; 0 or a negative value falls through to the "_object" checks.
        int id = 0;
        try {
            node = this.getIntent().getSerializableExtra("_object");
            id = this.getIntent().getIntExtra("_nodeId", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (id > 0) {
            String type = "";
            try {
                type = this.getIntent().getStringExtra("nodeType");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A blank nodeType falls back to ALL, and the name is upper-cased before valueOf, so
            // "all" resolves to ALL; a name matching no constant makes valueOf throw
            // IllegalArgumentException, which is not caught here.
            if (CommonTextUtils.isBlank(type))
                type = ContentType.ALL.name();
            ContentFetcher fr = new ContentFetcher(appContext, ContentType.valueOf(type.toUpperCase()), id);
            fr.locate(new ContentFetchListener() {
                @Override
                public void onFound(BaseModel data, ContentType type) {
                    // A single MenuNode is wrapped in a fresh one-item list titled with its
                    // display title; a MenuNodeList is used whole with its own title; null or any
                    // other type is only logged and the view stays empty.
                    if (data != null && data instanceof MenuNode) {
                        dataHolder = new MenuNodeList();
                        MenuNode node = (MenuNode) data;
                        dataHolder.getItems().add(node);
                        windowTitle = node.getDisplayTitle();
                        refreshView();
                    } else if (data != null && data instanceof MenuNodeList) {
                        dataHolder = (MenuNodeList) data;
                        windowTitle = dataHolder.getTitle();
                        refreshView();
                    } else
                        LogUtil.e("返回的数据类型不匹配:" + (data == null ? null : data.getClass()));
                }
            });
            // Once an id is given, any "_object" or JSON extra is ignored, even if the lookup
            // later finds nothing.
            return;
        }

        //如果存在节点
        if (node instanceof MenuNode) {
            ListItem item = (MenuNode) node;
            FragmentConfig config = item.getSource();
            //未配置时默认使用分页选项卡
            if (!config.isValid()) {
                config.setClassName(DefaultViewPagerTabFragment.class.getName());
                config.setType(FragmentType.FRAGMENT);
            }
            dataHolder.getItems().add(item);
            refreshView();
            return;
        }

        // A non-null object that is not a MenuNode skips the JSON attempt and goes straight to the
        // error report below.
        if (node == null) {
            String json = "";
            try {
                json = this.getIntent().getStringExtra("_object_json");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!CommonTextUtils.isBlank(json)) {
                try {
                    // On an AppException the method does not return, so control falls through to
                    // the error report.
                    this.dataHolder = MenuNodeList.parseList(MenuNodeList.class, MenuNode.class, json);
                    refreshView();
                    return;
                } catch (AppException e) {
                    LogUtil.e("通过json字符串方式传递数据出错了，无法解析");
                    e.printStackTrace();
                }
            }
        }

        LogUtil.e("参数错误，无法打开");
        NavigationHelper.showToastDuration(appContext, "参数错误，无法打开", 3000);
        //通过错误报告将出错信息传递到CrashReport
        CrashReport.postCatchedException(new RuntimeException("无法打开新窗口,获取到的类型不正确."));
    }

}
