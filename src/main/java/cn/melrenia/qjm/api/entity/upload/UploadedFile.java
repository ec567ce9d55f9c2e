package cn.melrenia.qjm.api.entity.upload;

/**
 * A file the upload server stored: the name it was sent under and the URL it is served from.
 */
public class UploadedFile {

    /**
     * Both fields stay null until set. parseResponse sets them to "" when the reply lacks them.
     */
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
