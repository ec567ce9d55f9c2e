package cn.melrenia.qjm.ui.commreport;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONObject;

import jp.wasabeef.richeditor.RichEditor;

/**
 * The submission screens' rich-text editor: RichEditor that also inserts a piece of HTML at the
 * cursor (the editor script's RE.insertHTML).
 */
public class HtmlRichEditor extends RichEditor {

    public HtmlRichEditor(Context context) {
        super(context);
    }

    public HtmlRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void insertHtml(String html) {
        exec("javascript:RE.prepareInsert();");
        // JSONObject.quote escapes quotes, backslashes and line breaks, so the HTML reaches the
        // script as one string literal.
        exec("javascript:RE.insertHTML(" + JSONObject.quote(html) + ");");
    }
}
