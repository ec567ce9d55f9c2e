/*
 * Parses a JSON array of menu nodes into a list sorted by descending order; it can also carry the
 * app config attached by MenuConfig.
 */
package app.menu.model;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.xutils.common.util.LogUtil;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;
import config.AppConfig;
import app.model.BaseList;
import app.model.ListItem;

public class MenuNodeList<T extends ListItem> extends BaseList<T> {

    /**
     * Creates the list through listClass's no-argument constructor and hands each array element,
     * read as text, to MenuNode.parse. listClass is passed down too, so child arrays build the
     * same list type.
     */
    public static <M extends MenuNode<M>, E extends MenuNodeList<M>> E parseList(Class<E> listClass, Class<M> mClass, String content) throws AppException {
        try {
            E result = listClass.newInstance();

            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                M item = MenuNode.parse(jsonArray.getString(i), mClass, listClass);
                if (item != null) {
                    result.getItems().add(item);
                }
            }

            if (!CommonTextUtils.isCollectionEmpty(result.getItems())) {
                // Sorts highest order first: orders 1, 3, 2 come out as 3, 2, 1.
                Collections.sort(result.getItems(), new Comparator<M>() {
                    @Override
                    public int compare(M item1, M item2) {
                        return item2.order - item1.order;
                    }
                });
            }

            return result;
        } catch (Exception e) {
            LogUtil.e("出错了：" + e.getMessage());
            e.printStackTrace();
            // Any failure, including one from a nested node, is rethrown as a load failure.
            throw AppException.wrapLoadFailure(e);
        }
    }

    public AppConfig getListConfig() {
        return listConfig;
    }

    private AppConfig listConfig;

    public void setListConfig(AppConfig listConfig) {
        this.listConfig = listConfig;
    }
}
