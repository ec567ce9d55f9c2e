/*
 * A MenuNodeList typed to PostItem, adding only an empty constructor.
 */
package app.model.post;

import app.menu.model.MenuNodeList;

public class PostItemBase extends MenuNodeList<PostItem> {

    public PostItemBase(){

    }
}
