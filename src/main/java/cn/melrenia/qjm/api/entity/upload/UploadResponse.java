package cn.melrenia.qjm.api.entity.upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload server's reply: {"statusCode": 0 on success, "statusMessage": text,
 * "files": [{"name": the name the file was sent under, "url": where it is served}]}.
 */
public class UploadResponse<F extends UploadedFile> {

    /**
     * Stays -1 when the reply has no statusCode, so such a reply is not a success.
     */
    private int statusCode = -1;
    private String message;
    private final List<F> files = new ArrayList<>();

    /**
     * Parses a reply; the files are made as fileClass, which needs a no-argument constructor.
     *
     * @throws JSONException when the reply is no such JSON object
     */
    public static <F extends UploadedFile> UploadResponse<F> parseResponse(Class<?> responseClass, Class<F> fileClass,
                                                                           String json) throws JSONException, ReflectiveOperationException {
        UploadResponse<F> response = new UploadResponse<>();
        JSONObject root = new JSONObject(json);
        response.statusCode = root.optInt("statusCode", -1);
        // A missing message reads as an empty string, not null.
        response.message = root.optString("statusMessage");
        // A missing files array leaves the list empty rather than failing.
        JSONArray files = root.optJSONArray("files");
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                // An entry that is not an object throws JSONException.
                JSONObject item = files.getJSONObject(i);
                // Each file is built by reflection, so fileClass must have an accessible
                // no-argument constructor.
                F file = fileClass.getDeclaredConstructor().newInstance();
                // Missing name or url fields are set to empty strings.
                file.setName(item.optString("name"));
                file.setUrl(item.optString("url"));
                response.files.add(file);
            }
        }
        return response;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public String getMessage() {
        return message;
    }

    public List<F> getFiles() {
        // The live list is returned, not a copy.
        return files;
    }
}
