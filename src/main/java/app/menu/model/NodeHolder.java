/*
 * Contract for an identifiable object bound to a menu node that carries its item type, top label
 * and title.
 */
package app.menu.model;

import androidx.annotation.Nullable;

import app.model.ContentModel;
import app.model.TopLabel;

public interface NodeHolder extends Identifiable {
    @Nullable
    MenuNode<?> getNode();

    void setNode(MenuNode<?> node);
    void setItemConfig(ContentModel.ItemType itemType);
    ContentModel.ItemType getItemConfig();
    void setTopItem(TopLabel topItem);
    void setTitle(String text);
}
