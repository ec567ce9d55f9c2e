package app.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config.FragmentConfig;
import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;
import theme.MenuThemeItem;

/**
 * A post, a topic or a user as the server's lists send them: the fields every kind shares,
 * read by {@link #fromJson}. Subclasses read their own fields after it.
 */
public class BaseModel extends ListItem<BaseModel> {
    private String description;
    private String imageUrl;
    private String content;
    private int order;
    private String avatar;
    private String nickname;
    private MenuThemeItem theme;
    private BaseModel author;
    private int hitCount;
    private final ArrayList<String> pictureUrls = new ArrayList<>();

    /**
     * Fills a new T from the shared keys of the JSON object: id, title, description, post_content,
     * thumbnail, url, list_order, avatar, nickname, type (how a click opens it), list_style
     * (how a list shows it), views, published_at (in seconds), pictures, target (the screen it
     * opens, as a menu node names it) and the author (an object of the same keys).
     */
    public static <T extends BaseModel> T fromJson(String json, Class<T> modelClass) throws AppException {
        try {
            JSONObject object = new JSONObject(json);
            // The model class needs a no-argument constructor it can reach; a failure here becomes
            // an AppException.
            T result = modelClass.newInstance();
            BaseModel model = result;
            // Missing keys give 0 or an empty string, never null.
            model.modelId = object.optInt("id");
            model.setTitle(object.optString("title"));
            model.description = object.optString("description");
            model.content = object.optString("post_content");
            model.imageUrl = object.optString("thumbnail");
            model.setUrl(object.optString("url"));
            model.order = object.optInt("list_order");
            model.avatar = object.optString("avatar");
            model.nickname = object.optString("nickname");
            // An unknown click type falls back to Article, and an unknown list style to
            // TYPE_DEFAULT.
            model.setKind(ContentModel.ClickMode.fromValue(object.optString("type"), ContentModel.ClickMode.Article));
            model.setItemConfig(ContentModel.ItemType.fromValue(object.optString("list_style"), ContentModel.ItemType.TYPE_DEFAULT));
            model.hitCount = object.optInt("views");
            model.setTimestamp(object.optString("published_at"));
            // Gets the whole object so its "target" is read. A failure here is caught below and
            // wrapped again.
            model.setSource(FragmentConfig.create(model.modelId, json, false));
            JSONArray pictures = object.optJSONArray("pictures");
            // No "pictures" array leaves the list empty.
            for (int i = 0; pictures != null && i < pictures.length(); i++) {
                model.pictureUrls.add(pictures.getString(i));
            }
            JSONObject author = object.optJSONObject("author");
            if (author != null) {
                // Read with the same keys, recursively, so an author's own author is read too,
                // with no depth limit.
                model.author = fromJson(author.toString(), BaseModel.class);
            }
            return result;
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    public void setId(int id) {
        this.modelId = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getAvatar() {
        // A blank avatar falls back to the thumbnail.
        return !CommonTextUtils.isBlank(avatar) ? avatar : imageUrl;
    }

    public String getNickname() {
        // A blank nickname falls back to the item's text.
        return !CommonTextUtils.isBlank(nickname) ? nickname : getText();
    }

    public MenuThemeItem getTheme() {
        return theme;
    }

    public void setTheme(MenuThemeItem theme) {
        this.theme = theme;
    }

    public BaseModel getAuthor() {
        return author;
    }

    /**
     * A post by an author shows its author above it ...
     */
    public boolean isNormalLayout() {
        // Exactly one of the two layouts holds for any post.
        return author != null;
    }

    /**
     * ... any other shows its label, time and reads below it.
     */
    public boolean isAlternateLayout() {
        return author == null;
    }

    public int getHitCount() {
        return hitCount;
    }

    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    /**
     * The kind of account: a reader, or a reporter who may file reports.
     */
    public enum UserType {
        None("none"),
        Normal("normal"),
        Reporter("reporter");

        public final String value;

        UserType(String value) {
            this.value = value;
        }

        public static UserType fromValue(String value, UserType defaultValue) {
            for (UserType type : values()) {
                // Matches the wire value, not the constant name, ignoring case. Null or unknown
                // gives defaultValue.
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return defaultValue;
        }
    }
}
