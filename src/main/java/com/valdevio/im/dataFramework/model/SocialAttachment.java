/*
 * Holds one attachment linked to a social item by ParentId. It keeps a generated key, a remote
 * URL, a 150-size URL, an optional local file path, display size, a photo flag and a playback
 * state. It supplies picture URLs to the picture widget through IPicture. Both URL getters prefer
 * a non-empty local FilePath, wrapped as a file URI, over the remote URLs, so setting FilePath
 * changes what they return. The state field takes one of the three STATE_ constants through
 * setState and starts at STATE_STOP.
 */
package com.valdevio.im.dataFramework.model;

import android.text.TextUtils;

import com.valdevio.im.widget.attachment.IPicture;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.UUID;

/**
 * 图片信息
 */
public class SocialAttachment extends ModelBase implements IPicture {


	// 关键字
	private String KeyId = "";

	/**
	 * Each new instance gets a random UUID as its key, which setKeyId can later replace.
	 */
	public SocialAttachment() {
		KeyId = UUID.randomUUID().toString();
	}

	public Object getKeyFieldValue() {
		return KeyId;
	}

	public String getKeyId() {
		return KeyId;
	}

	public void setKeyId(String value) {
		// The assignment runs only when the new reference differs; in both cases the field ends up
		// equal to value.
		if (this.KeyId != value) {
			this.KeyId = value;
		}
	}

	private String FileUrl = "";

	public String getFileUrl() {
		return FileUrl;
	}

	public void setFileUrl(String value) {
		if (this.FileUrl != value) {
			this.FileUrl = value;
		}
	}

	private String FileName = "";

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String value) {
		if (this.FileName != value) {
			this.FileName = value;
		}
	}

	//社交Id
	private String ParentId = "";

	public String getParentId() {
		return ParentId;
	}

	public void setParentId(String value) {
		if (this.ParentId != value) {
			this.ParentId = value;
		}
	}

	private long Utctime = 0;

	public long getUtctime() {
		return Utctime;
	}

	public void setUtctime(long value) {
		if (this.Utctime != value) {
			this.Utctime = value;
		}
	}

	//显示宽度
	private int Width = 0;
	public int getWidth() {
		return Width;
	}

	public void setWidth(int value) {
		if (this.Width != value) {
			this.Width = value;
		}
	}

	//显示高度
	private int Height = 0;

	public int getHeight() {
		return Height;
	}

	public void setHeight(int value) {
		if (this.Height != value) {
			this.Height = value;
		}
	}

	//是否是图片
	private int IsPhoto = 0;

	public int getIsPhoto() {
		return IsPhoto;
	}

	public void setIsPhoto(int value) {
		if (this.IsPhoto != value) {
			this.IsPhoto = value;
		}
	}

	/**
	 * Left null by default, unlike the other string fields; the URL getters treat null and empty
	 * alike.
	 */
	private String FilePath;

	public String getPictureUrl() {
		return !TextUtils.isEmpty(FilePath) ? ImageDownloader.Scheme.FILE.wrap(FilePath) : FileUrl;
	}

	public String getSmallPicutreUrl() {
		// Same rule as getPictureUrl, but the remote fallback is the File150 URL instead of
		// FileUrl.
		return !TextUtils.isEmpty(FilePath) ? ImageDownloader.Scheme.FILE.wrap(FilePath) : File150;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	private String File150 = "";

	public String getFile150() {
		return File150;
	}

	public void setFile150(String file150) {
		File150 = file150;
	}

	public final static int STATE_STOP = 0;
	public final static int STATE_DOWNLONGING = 1;
	public final static int STATE_PLAYING = 2;

	/**
	 * Starts at STATE_STOP; setState stores any int without checking it against the constants.
	 */
	private int state = 0;
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
