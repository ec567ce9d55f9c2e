/*
 * Tests two submission helpers. The first is the album picker, which reads a content provider
 * registered under the MediaStore authority, groups its pictures into folders and, after a choice
 * in one folder, returns file paths in its result Intent. The second is the reporter screen, which
 * needs a logged-in user. setUp resets the app and grants read access to storage before each test.
 */
package cn.melrenia.qjm.ui.commreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.albums.MainActivity;
import cn.melrenia.qjm.albums.ShowImageActivity;
import cn.melrenia.qjm.ui.ReporterReport;
import testsupport.Async;
import testsupport.TestApp;

/**
 * The submission screens' helpers: the album picker lists the media store's folders and returns
 * the files chosen in one, and the reporter screen sends a logged-out user to the login sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class SubmissionScreensTest {

    /**
     * The media store: three pictures, two in the folder "Camera" (bucket 10) and one in
     * "Download" (bucket 20).
     */
    public static class FakeMediaProvider extends ContentProvider {
        private static final Object[][] IMAGES = {
                // _id, bucket id, bucket name, path, name
                {1, 10, "Camera", "/sdcard/DCIM/a.jpg", "a.jpg"},
                {2, 20, "Download", "/sdcard/Download/b.jpg", "b.jpg"},
                {3, 10, "Camera", "/sdcard/DCIM/c.jpg", "c.jpg"},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the columns the caller asks for are filled, in its order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A query that filters on BUCKET_ID is treated as asking for one folder, with the
            // bucket id as the last selection argument; any other query gets every picture.
            String bucket = selection.contains(MediaStore.Images.ImageColumns.BUCKET_ID + "=?")
                    ? selectionArgs[selectionArgs.length - 1] : null;
            for (Object[] image : IMAGES) {
                // For example, bucket "10" keeps rows 1 and 3 and skips row 2.
                if (bucket != null && !bucket.equals(String.valueOf(image[1]))) {
                    continue;
                }
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    switch (column) {
                        case MediaStore.Images.Media._ID: row.add(image[0]); break;
                        case MediaStore.Images.Media.BUCKET_ID: row.add(image[1]); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row.add(image[2]); break;
                        case MediaStore.Images.Media.DATA: row.add(image[3]); break;
                        // Any column not named above receives the file name.
                        default: row.add(image[4]); break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries; the write methods change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private AppContext app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.reset();
        // The picker needs storage read permission before it queries the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void albumPickerListsFoldersAndReturnsTheChosenFiles() {
        // Registering under the MediaStore authority sends the picker's media queries to
        // FakeMediaProvider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Intent open = new Intent(app, MainActivity.class).putExtra("q_type", 0).putExtra("max", 5);
        MainActivity folders = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        RecyclerView folderList = folders.findViewById(R.id.lvList);
        // Three pictures in two buckets make two folders.
        Async.await(() -> folderList.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no child rows until it is measured and laid out, so getChildAt
        // would return null without this.
        layout(folderList);
        assertEquals("Camera", ((TextView) folderList.getChildAt(0).findViewById(R.id.album_name)).getText().toString());
        // Camera holds pictures 1 and 3, so its count reads "(2)".
        assertEquals("(2)", ((TextView) folderList.getChildAt(0).findViewById(R.id.album_count)).getText().toString());
        assertEquals("Download", ((TextView) folderList.getChildAt(1).findViewById(R.id.album_name)).getText().toString());

        folderList.getChildAt(0).performClick();
        Intent show = shadowOf(folders).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        // Tapping the Camera row opens the file screen with Camera's bucket id, 10.
        assertEquals(10, show.getIntExtra("group_id", -1));

        // The file screen can read pictures 1 and 3 through their media content URIs; each gives
        // three bytes.
        for (int id : new int[]{1, 3}) {
            shadowOf(app.getContentResolver()).registerInputStream(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)),
                    new ByteArrayInputStream(new byte[]{1, 2, 3}));
        }
        ActivityController<ShowImageActivity> controller = Robolectric.buildActivity(ShowImageActivity.class, show).setup();
        ShowImageActivity files = controller.get();
        RecyclerView fileList = files.findViewById(R.id.lvList);
        Async.await(() -> fileList.getAdapter().getItemCount() == 2);
        layout(fileList);
        ((CheckBox) fileList.getChildAt(1).findViewById(R.id.picture_check)).setChecked(true);
        files.findViewById(R.id.right_title).performClick();

        ShadowActivity shadow = shadowOf(files);
        // The picker returns 1, not RESULT_OK, together with the chosen paths in "selectItems".
        assertEquals(1, shadow.getResultCode());
        ArrayList<String> chosen = shadow.getResultIntent().getStringArrayListExtra("selectItems");
        assertEquals(1, chosen.size());
        // The returned path ends with the picture's id and name joined by an underscore, and a
        // file must exist at that path.
        assertTrue(chosen.get(0), chosen.get(0).endsWith("/3_c.jpg"));
        assertTrue(new File(chosen.get(0)).exists());
    }

    @Test
    public void reporterScreenSendsALoggedOutUserToTheLoginSheet() {
        ReporterReport report = Robolectric.buildActivity(ReporterReport.class).setup().get();
        // A logged-out user makes the screen finish at once and leaves the login sheet in its
        // fragment manager under its tag.
        assertTrue(report.isFinishing());
        assertNotNull(report.getSupportFragmentManager().findFragmentByTag("userlogin_dialog_fragment"));
    }

    private static void layout(RecyclerView list) {
        // Zero measure specs mean unspecified for both width and height; the fixed 1080 by 1920
        // layout then gives the rows room.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }
}
