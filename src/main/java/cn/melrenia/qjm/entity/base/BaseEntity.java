package cn.melrenia.qjm.entity.base;

import java.io.Serializable;

/**
 * An entity with a numeric id.
 */
public class BaseEntity implements Serializable {

    /**
     * This defaults to 0 until set; MediaFolder compares and hashes by it.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
