package com.valdevio.im.activity.common.photo.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.activity.common.photo.model.ImageFloder;

import java.util.List;

/**
 * The folder chooser of the picture picker: one row per folder with its cover, name and number
 * of pictures; the current folder is marked. Picking a row reports the folder.
 */
public class ListImageDirPopupWindow extends PopupWindow {

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }

    private ListView mListDir;
    private ImageFloder currentItem;
    private OnImageDirSelected mImageDirSelected;

    /**
     * @param contentView the inflated list_dir layout, holding the ListView id_list_dir
     */
    public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> dirs, ImageFloder current, View contentView) {
        super(contentView, width, height, true);
        this.currentItem = current;
        // A background lets a touch outside the popup close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        mListDir = (ListView) contentView.findViewById(R.id.id_list_dir);
        mListDir.setAdapter(new CommonAdapter<ImageFloder>(contentView.getContext(), dirs, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder helper, ImageFloder item) {
                helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
                ((TextView) helper.getView(R.id.id_dir_item_name)).setText(item.getName());
                ((TextView) helper.getView(R.id.id_dir_item_count)).setText(String.valueOf(item.getCount()));
                helper.getView(R.id.id_dir_item_mark).setVisibility(item == currentItem ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(dirs.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    public void setCurrentItem(ImageFloder currentItem) {
        this.currentItem = currentItem;
        ((CommonAdapter<?>) mListDir.getAdapter()).notifyDataSetChanged();
    }
}
