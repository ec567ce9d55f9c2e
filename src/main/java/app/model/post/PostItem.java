/*
 * Plain menu node typed to itself, holding enabled, index and pinned flags, all off or zero by
 * default.
 */
package app.model.post;

import app.menu.model.MenuNode;

public class PostItem  extends MenuNode<PostItem> {
    protected boolean enabled2 = false;
    protected int index = 0;
    protected boolean pinned = false;

    public PostItem(){

    }

    public boolean isEnabled() {
        return enabled2;
    }

    public boolean isPinned() {
        return pinned;
    }

}
