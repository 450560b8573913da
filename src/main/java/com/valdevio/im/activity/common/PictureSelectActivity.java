/*
 * Lets the user pick images from the device's media store, browsed by folder, or take a new photo,
 * and returns the chosen file paths to the caller. onCreate reads the selection limit and starts a
 * background scan of JPEG and PNG images. The scan fills photoDirs (directory to paths) and
 * mImageFloders, then posts to mHandler, which on the UI thread builds the grid adapter and the
 * folder popup. Choosing a folder in the popup rebuilds the adapter from that folder's list.
 * Confirming returns the selection kept statically by ImageAdapter, while selectCareman and
 * onActivityResult return a single camera capture.
 */
package com.valdevio.im.activity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevio.im.R;
import com.valdevio.im.activity.ActivityBase;
import com.valdevio.im.activity.common.photo.model.ImageFloder;
import com.valdevio.im.activity.common.photo.ui.ImageAdapter;
import com.valdevio.im.activity.common.photo.ui.ListImageDirPopupWindow;
import com.valdevio.im.activity.common.photo.ui.OnCaremaSelected;
import com.valdevio.im.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PictureSelectActivity extends ActivityBase implements ListImageDirPopupWindow.OnImageDirSelected, View.OnClickListener, OnCaremaSelected {
    public final static String SelectImage = "selectimage";
    public final static String SelectCount = "selectCount";
    /**
     * Path the camera is told to write to; set in selectCareman and read back in onActivityResult,
     * empty until a capture has been started.
     */
    private String cameraFile = "";

    private GridView mGirdView;
    private ImageAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Maps a parent directory's absolute path to its image paths in query order, newest first; the
     * key "" holds every scanned image for the all-photos entry.
     */
    private HashMap<String, List<String>> photoDirs;
    /**
     * Entry 0 is the all-photos folder with dir "", followed by one entry per directory in the
     * order its newest image was met.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    private ImageFloder currentFloder;
    private RelativeLayout mBottomLy;
    private TextView mChooseDir;
    private TextView mImageCount;
    private int mScreenHeight;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    /**
     * Any scanned path containing this temp path is skipped, so files under the app's temp
     * directory never appear in the grid.
     */
    private String mExcludePath;
    /**
     * Upper limit on picks handed to every ImageAdapter; defaults to 9 when the intent has no
     * SelectCount extra.
     */
    private int selectCount;

    /**
     * Appends the path to the directory's list, creating and storing the list the first time the
     * directory is seen.
     */
    private void addPicture(String dir, String path) {
        List<String> list = this.photoDirs.get(dir);
        if (list == null) {
            list = new ArrayList<String>();
            this.photoDirs.put(dir, list);
        }

        list.add(path);
    }

    /**
     * Never returns null: an unknown directory gets an empty list that is stored, so later lookups
     * return that same instance.
     */
    private List<String> getPictureList(String dir) {
        List<String> list = this.photoDirs.get(dir);
        if (list == null) {
            list = new ArrayList<String>();
            this.photoDirs.put(dir, list);
        }

        return list;
    }

    /**
     * Runs once the scan is done, when currentFloder is entry 0, which is why the label is the
     * fixed all-photos string rather than the folder's name.
     */
    private void data2View() {
        List<String> list = this.getPictureList(currentFloder.getDir());
        mAdapter = new ImageAdapter(getApplicationContext(), list, R.layout.grid_picture_select, null,selectCount,this);
        mGirdView.setAdapter(mAdapter);

        mImageCount.setText(list.size() + this.getString(R.string.pics));
        mChooseDir.setText(this.getString(R.string.all_photo));
    }

    private void initListDirPopupWindw() {
        // The popup is 70% of the screen height, e.g. 1920 px tall gives (int) 1344.0 = 1344 px.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, currentFloder ,LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    // Undoes the 0.3 alpha dimming applied in initEvent when the popup is shown.
                    @Override
                    public void onDismiss() {
                        // 恢复背景透明度
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });

        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mExcludePath and photoDirs must exist before getImages, because the worker thread reads
        // both.
        mExcludePath = FileUtils.getInstance().getTempPath();
        photoDirs = new HashMap<>();
        setContentView(R.layout.activity_picture_select);
        init();
        // Screen height is measured before the scan, since the popup built when the scan finishes
        // sizes itself from it.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        initView();
        // Selection state lives statically in ImageAdapter, so it is cleared here and in onDestroy
        // to keep earlier picks from carrying over.
        ImageAdapter.clearSelectImage();
        getImages();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        ImageAdapter.clearSelectImage();
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    private void getImages() {
        // Without mounted storage no scan runs and mHandler is never signalled, so the popup stays
        // null and the folder button does nothing.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = ProgressDialog.show(this, null,
                getString(R.string.loading));

        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // Only JPEG and PNG rows are returned, newest first by DATE_ADDED, so each
                // folder's first path is its newest image.
                Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " desc ");
                ImageFloder allImageFloder = new ImageFloder();
                // The empty dir matches the key under which allImage is stored after the loop.
                allImageFloder.setDir("");
                allImageFloder.setName(getString(R.string.photo_all));
                mImageFloders.add(allImageFloder);
                List<String> allImage = new ArrayList<String>();
                while (mCursor.moveToNext()) {

                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    if (path.contains(mExcludePath))
                        continue;

                    if (firstImage == null)
                        firstImage = path;

                    allImage.add(path);

                    // The all-photos cover becomes the newest image that was not excluded.
                    if (allImageFloder.getFirstImagePath() == null || allImageFloder.getFirstImagePath().isEmpty())
                        allImageFloder.setFirstImagePath(path);

                    File parentFile = new File(path).getParentFile();

                    // An image without a parent directory is still counted under all photos but
                    // under no folder.
                    if (parentFile == null) {
                        continue;
                    }
                    String dir = parentFile.getAbsolutePath();
                    // The containsKey test comes before addPicture, which creates the key, so each
                    // directory gets one ImageFloder whose cover is its newest image.
                    if (!photoDirs.containsKey(dir)) {

                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dir);
                        imageFloder.setFirstImagePath(path);
                        mImageFloders.add(imageFloder);
                    }
                    addPicture(dir, path);


                }

                mCursor.close();
                // The all-photos list is stored only after the loop, so it is not mixed into any
                // per-directory list.
                photoDirs.put("", allImage);
                for (ImageFloder item : mImageFloders
                        ) {

                    // Counts come from the finished lists, e.g. a directory holding three scanned
                    // paths gets 3, and the "" entry gets the total.
                    item.setCount(getPictureList(item.getDir()).size());
                }
                // currentFloder must be set before the handler message, because data2View reads it
                // on the UI thread.
                currentFloder = mImageFloders.get(0);
                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();

    }

    private void initView() {
        Intent intent = this.getIntent();
        if (intent != null) {
            selectCount = intent.getIntExtra(SelectCount, 9);
        }

        mGirdView = (GridView) findViewById(R.id.id_gridView);

        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);

        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
    }

    /**
     * Created on the UI thread, so handleMessage runs there; it does not check msg.what and
     * performs the same steps for any message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            data2View();
            initListDirPopupWindw();
        }
    };
    int totalCount = 0;

    private void initEvent() {

        mBottomLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup exists only after the scan finishes, so taps before then are ignored.
                if (mListImageDirPopupWindow == null) {
                    return;
                }
                // Marks the folder now shown before the popup opens.
                mListImageDirPopupWindow.setCurrentItem(currentFloder);
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void selected(ImageFloder floder) {
        // The folder's count shown here was fixed during the scan, not recomputed from the list.
        currentFloder = floder;
        List<String> list = this.getPictureList(floder.getDir());
        mAdapter = new ImageAdapter(getApplicationContext(), list,
                R.layout.grid_picture_select, null, selectCount,this);
        mGirdView.setAdapter(mAdapter);
        mImageCount.setText(floder.getCount() + this.getString(R.string.pics));
        mChooseDir.setText(floder.getName());
        mListImageDirPopupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {

        // An empty selection finishes without setResult, so the caller gets the default cancelled
        // result.
        ArrayList<String> list = ImageAdapter.getSelectImages();
        if (list == null || list.size() == 0) {
            finish();
            return;
        }
        okResult(list, false);
    }

    @Override
    public void onTopbarBtnClick(int id) {
        // Same outcome as onClick: the top bar button also confirms the current selection.
        ArrayList<String> list = ImageAdapter.getSelectImages();
        if (list == null || list.size() == 0) {
            finish();
            return;
        }
        okResult(list, false);
    }

    /**
     * Returns the paths under SelectImage plus an "istaskpicture" flag, which is false for gallery
     * picks and true for a camera capture.
     */
    private void okResult(ArrayList<String> list, boolean isTaskPicture) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(SelectImage, list);
        intent.putExtra("istaskpicture", isTaskPicture);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void selectCareman(String targetFolder) {


        String filename = UUID.randomUUID().toString();

        // Without a target folder the photo goes to the temp path, the same path the scan compares
        // against when skipping files.
        if (targetFolder == null || targetFolder.isEmpty())
            targetFolder = FileUtils.getInstance().getTempPath();


        String path = targetFolder + "/" + filename + ".jpg";
        File file = new File(path);
        // A leftover file with this name is removed so the capture writes to a fresh file.
        if (file.exists()) {
            file.delete();
        }

        cameraFile = path;
        Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Passing EXTRA_OUTPUT makes the camera write the full image to this file rather than
        // return a thumbnail.
        cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        startActivityForResult(cam, 1024);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request code 1024 pairs this with selectCareman; if the file was not written, the picker
        // stays open.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {

            File file = new File(cameraFile);
            if (file.exists()) {
                ArrayList<String> filename = new ArrayList<>();
                filename.add(cameraFile);

                okResult(filename, true);
            }
        }
    }
}
