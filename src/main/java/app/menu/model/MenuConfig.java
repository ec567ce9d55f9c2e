/*
 * Turns the menu document into a left menu, a main menu tree and a version number. It checks
 * errcode first, then reads the appConfig text. It builds both menus through
 * MenuNodeList.parseList from the data arrays under list.left and list.main, and attaches the app
 * config only to the main menu. Failures are rethrown as load failures.
 */
package app.menu.model;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import app.model.post.PostItem;
import app.model.post.PostItemBase;
import app.storage.AppException;
import config.AppConfig;
import theme.MenuThemeBean;
import theme.MenuThemeItem;

public class MenuConfig extends ApiResult {
    private PostItemBase leftMenu;
    private MenuThemeBean mainMenu;
    private int version;

    public static MenuConfig parse(String content) throws AppException {

        MenuConfig config = new MenuConfig();

        try {
            JSONObject json = new JSONObject(content);
            // A missing or unlisted errcode maps to SUCCESS, so only a listed nonzero code fails
            // the check below.
            config.status = StatusCode.fromCode(json.optInt("errcode"), StatusCode.SUCCESS);
            // version is required: getInt throws when the key is absent, and the catch turns that
            // into a load failure.
            config.version = json.getInt("version");

            if (!config.isSuccess()) {
                throw AppException.wrapLoadFailure(new Exception("error:parse json fail"));
            }
            LogUtil.e("----------------侧栏及栏目菜单基本文档正确");
            AppConfig listConfig = AppConfig.parse(json.optString("appConfig"));
            JSONObject data = json.getJSONObject("list");

            // Raw Class casts get past parseList's generic bounds for these types; the returned
            // list is then cast to PostItemBase.
            PostItemBase menuData = (PostItemBase) MenuNodeList.parseList((Class) PostItemBase.class, (Class) PostItem.class, data.getJSONObject("left").getString("data"));
            config.leftMenu = menuData;

            MenuThemeBean menusData = MenuNodeList.parseList(MenuThemeBean.class, MenuThemeItem.class, data.getJSONObject("main").getString("data"));
            menusData.setListConfig(listConfig);
            config.mainMenu = menusData;
        } catch (Exception e) {
            e.printStackTrace();
            throw AppException.wrapLoadFailure(e);
        }

        return config;
    }

    public MenuThemeBean getMainMenu() {
        return mainMenu;
    }

    public PostItemBase getLeftMenu() {
        return leftMenu;
    }

    public int getVersion() {
        return version;
    }

    /**
     * A usable config: a success that holds both the left and the main menu.
     */
    public boolean isValid() {
        return isSuccess() && leftMenu != null && mainMenu != null;
    }
}
