package cn.melrenia.qjm.model.base;

import java.io.Serializable;

/**
 * A row of a media list that the server names by id.
 */
public class BaseEntity implements Serializable {
    /**
     * Protected, so subclasses can set it directly while parsing.
     */
    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
