package search;

import java.io.Serializable;

/**
 * A searched word, highlighted in the titles of the results.
 */
public class Keyword implements Serializable {
    /**
     * Final and set only in the constructor, so a keyword never changes after it is made.
     */
    private final String text;

    public Keyword(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
