/*
 * Backs a photo-picker grid where cell 0 is a camera entry and each later cell shows one image
 * path, so positions are shifted by one against the data list. Selected paths live in one static
 * list shared by all instances. Tapping a thumbnail toggles it in that list, capped at
 * selectCount. Callers read the list through getSelectImages and reset it with clearSelectImage.
 * Tapping the camera cell passes the folder path to the OnCaremaSelected listener, if one is set.
 */
package com.valdevio.im.activity.common.photo.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdevio.im.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageAdapter extends CommonAdapter<String>
{    

    /**
     * Full paths of the images the user has selected
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    /**
     * Folder path
     */
    private String mDirPath;   
    /**
     * Receives the folder path when the camera cell is tapped; when it is null that tap does
     * nothing.
     */
    private OnCaremaSelected caremaSelected;
 
    /**
     * Upper bound on the size of mSelectedImage; a tap that would go past it shows a toast
     * instead.
     */
    private int selectCount;
    private Context mContext;
      
    public OnCaremaSelected getCaremaSelected() {
		return caremaSelected;
	}

	public void setCaremaSelected(OnCaremaSelected caremaSelected) {
		this.caremaSelected = caremaSelected;
	}

	public static void clearSelectImage()
    {
    	mSelectedImage.clear();
    }
    
    /**
     * Builds a new ArrayList of the selected paths in selection order, so the caller can change it
     * without touching the shared list.
     */
    public static ArrayList<String> getSelectImages()
    {
    	ArrayList<String> selectedImages = new ArrayList<String>();
    	for (String item : mSelectedImage)
    	{
    		selectedImages.add(item);
    	}
    	return selectedImages;
    }

    @Override
    public String getItem(int position)
    {
        // Position 0 maps to the empty string that convert treats as the camera cell, and position
        // n maps to data index n-1; for example, position 3 returns mDatas.get(2).
        if (position == 0)
        {
            return "";
        } else
        {
            return mDatas.get(position-1);
        }
    }

    public ImageAdapter(Context context, List<String> mDatas, int itemLayoutId,
                        String dirPath,int selectCount,OnCaremaSelected selected)
    {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
        this.selectCount = selectCount;
        this.mContext=context;
        setCaremaSelected(selected);
    }
    
    @Override
    public int getCount()
    {
        // the first cell is the camera entry
        return mDatas.size() + 1;
    }
    
    @Override
    public long getItemId(int position) {
		return super.getItemId(position);
	}
    
    /**
     * Returns the name unchanged, so paths are stored in the selection list exactly as they appear
     * in mDatas.
     */
    private String buidFullPath(String fileName)
    {
    	   return fileName;
    }

    /**
     * The two types let the camera cell and the image cells keep separate views: type 1 for
     * position 0 and type 0 for every other position.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // camera cell uses its own view type
        if(position==0){
        	return 1;
        }else{
        	return 0;
        }
    }

    @Override
    public void convert(ViewHolder helper, final String item)
    {
        // empty item is the camera cell
        if (TextUtils.isEmpty(item))
        {
            helper.setImageResource(R.id.id_item_image,
                    R.drawable.camera);

            helper.setImageResource(R.id.id_item_select,
                    R.drawable.picture_unselected);
            final ImageView mImageView = helper.getView(R.id.id_item_image);
            final ImageView mSelect = helper.getView(R.id.id_item_select);
            // The select marker is hidden and the filter cleared, because the camera cell can
            // never be selected.
            mSelect.setVisibility(View.INVISIBLE);
            mImageView.setColorFilter(null);
            
            mImageView.setOnClickListener(new View.OnClickListener()
            {				
				
				@Override
				public void onClick(View v) {
						if (caremaSelected!=null) {
							caremaSelected.selectCareman(mDirPath);
						}
				}
			});
            return;
        }

        // The placeholder image, the unselected marker and the cleared filter come first, so the
        // cell starts unselected before the image loads and before the saved state at the end is
        // applied.
        helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
        helper.setImageResource(R.id.id_item_select,
                R.drawable.picture_unselected);
        helper.setImageByUrl(R.id.id_item_image,buidFullPath(item));
         
        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);
        
        mImageView.setColorFilter(null);
        // toggle selection on click
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Size is read once per tap. With selectCount 9 and 9 paths chosen, tapping a
            	// chosen image still removes it, while tapping a new one shows the limit toast.
            	int size=ImageAdapter.mSelectedImage.size();
                if (mSelectedImage.contains(buidFullPath(item)))
                {
                    ImageAdapter.mSelectedImage.remove(buidFullPath(item));
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                    
                } else
                { 
                		if (size<selectCount) {
                			ImageAdapter.mSelectedImage.add(buidFullPath(item));
                            mSelect.setImageResource(R.drawable.pictures_selected);
                            mImageView.setColorFilter(Color.parseColor("#77000000"));
						}else {
							// The photoselectcount string takes selectCount as its format
							// argument.
							String message=String.format(mContext.getString(R.string.photoselectcount), selectCount);
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
                }
                
            }
        });
        
		// Restores the selected look for a path already in the shared list, so a cell drawn again
		// shows a selection made earlier, even one made through another instance.
		if (mSelectedImage.contains(buidFullPath(item))) {
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
	
    }

}
