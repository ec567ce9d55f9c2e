package adapter;

import app.ui.adapter.SearchUserBinder;
import app.viewholder.AuthorViewHolder;
import cn.melrenia.qjm.R;
import profile.UserProfile;

/**
 * The rows of a user search: avatar, name, counts and a follow button.
 */
public class MemberSearchAdapter extends ListAdapter<UserProfile> {
    public MemberSearchAdapter() {
        super();
        registerItemView(R.layout.search_user_listitem, AuthorViewHolder::new, SearchUserBinder::new);
    }

    /**
     * Every row is the user row whatever its display type.
     */
    @Override
    protected int getItemLayout(UserProfile item) {
        return R.layout.search_user_listitem;
    }
}
