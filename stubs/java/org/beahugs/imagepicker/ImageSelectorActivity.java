/*
 * Unlike the ImageSelector library, which offers a folder list, a preview page and optional
 * cropping, this stub shows one grid of every image the MediaStore lists. A tap or the done button
 * returns the paths straight away, with no further screen.
 */
package org.beahugs.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import imagepicker.ImagePicker;

/**
 * Part of the ImageSelector stand-in (not served here): lists the device's images from the
 * MediaStore, newest first, in a grid, with an optional camera cell. In single mode a tap picks the
 * image; otherwise taps mark up to the maximum and the done button returns them. The result holds
 * the file paths in the "select_result" string-list extra. A camera shot is saved to the app's
 * cache and returned as a path.
 */
public class ImageSelectorActivity extends Activity {

    private static final int REQUEST_PERMISSION = 11;
    private static final int REQUEST_CAMERA = 12;
    private static final int COLUMNS = 4;

    private ImagePicker.RequestConfig config;
    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private final Map<String, Bitmap> thumbnails = new HashMap<>();
    private ImageAdapter adapter;
    private TextView doneButton;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ImagePicker.RequestConfig) getIntent().getSerializableExtra(ImagePicker.KEY_CONFIG);
        if (config == null) {
            config = new ImagePicker.RequestConfig();
        }
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        setContentView(buildContent());
        String permission = readPermission();
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        int barHeight = (int) (48 * density);
        int pad = (int) (16 * density);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        TextView back = new TextView(this);
        back.setText(android.R.string.cancel);
        back.setTextColor(Color.WHITE);
        back.setPadding(pad, 0, pad, 0);
        back.setGravity(Gravity.CENTER);
        back.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        doneButton = new TextView(this);
        doneButton.setTextColor(Color.WHITE);
        doneButton.setPadding(pad, 0, pad, 0);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setOnClickListener(v -> {
            if (!selected.isEmpty()) {
                returnResult(selected);
            }
        });
        doneButton.setVisibility(config.isSingle ? View.GONE : View.VISIBLE);
        updateDoneButton();
        bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, barHeight, 1));
        bar.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onCellClick(position));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
            // The camera cell still works without the read permission
            adapter.notifyDataSetChanged();
        }
    }

    private void loadImages() {
        images.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    if (path != null && new File(path).exists()) {
                        images.add(path);
                    }
                }
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    private boolean hasCameraCell() {
        return config.useCamera;
    }

    private void onCellClick(int position) {
        if (hasCameraCell() && position == 0) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                startActivityForResult(capture, REQUEST_CAMERA);
            } catch (RuntimeException e) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String path = images.get(position - (hasCameraCell() ? 1 : 0));
        if (config.isSingle) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            returnResult(one);
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (config.maxSelectCount <= 0 || selected.size() < config.maxSelectCount) {
            selected.add(path);
        } else {
            Toast.makeText(this, "最多只能选" + config.maxSelectCount + "张", Toast.LENGTH_SHORT).show();
        }
        updateDoneButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Without an output Uri the camera hands back its picture in the "data" extra
        Bitmap photo = data.getParcelableExtra("data");
        if (photo == null) {
            return;
        }
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> shot = new ArrayList<>();
        shot.add(file.getAbsolutePath());
        returnResult(shot);
    }

    private void updateDoneButton() {
        String max = config.maxSelectCount > 0 ? "/" + config.maxSelectCount : "";
        doneButton.setText(getString(android.R.string.ok) + "(" + selected.size() + max + ")");
    }

    private void returnResult(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.SELECT_RESULT, paths));
        finish();
    }

    /**
     * The ImageSelector library loads grid images through Glide. This stub decodes each file
     * itself: it doubles inSampleSize while both halved sides stay at least cellSize, then keeps
     * every decoded bitmap in the map until the activity ends.
     */
    private Bitmap thumbnail(String path) {
        Bitmap cached = thumbnails.get(path);
        if (cached != null) {
            return cached;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= cellSize && bounds.outHeight / (sample * 2) >= cellSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            thumbnails.put(path, bitmap);
        }
        return bitmap;
    }

    private final class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + (hasCameraCell() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return hasCameraCell() && position == 0 ? null : images.get(position - (hasCameraCell() ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = convertView instanceof FrameLayout ? (FrameLayout) convertView : newCell();
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);
            String path = (String) getItem(position);
            if (path == null) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                mark.setVisibility(View.GONE);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap(thumbnail(path));
                int index = selected.indexOf(path);
                mark.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
                mark.setText(String.valueOf(index + 1));
            }
            return cell;
        }

        private FrameLayout newCell() {
            FrameLayout cell = new FrameLayout(ImageSelectorActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            ImageView image = new ImageView(ImageSelectorActivity.this);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView mark = new TextView(ImageSelectorActivity.this);
            mark.setTextColor(Color.WHITE);
            mark.setBackgroundColor(0xff2196f3);
            mark.setGravity(Gravity.CENTER);
            int size = cellSize / 4;
            cell.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            return cell;
        }
    }
}
