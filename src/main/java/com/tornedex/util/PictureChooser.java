/*
 * Lets the user pick camera or gallery in a dialog. When the activity's result arrives, save
 * writes the picture to a file, and preview decodes a downsampled copy for display. The request
 * codes tie the dialog to save, so the caller's onActivityResult must pass on the request code it
 * got.
 */
package com.tornedex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.Toast;

import com.tornedex.landing.Landing_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或选择本地图片：系统相机、系统图库，结果存入缓存目录的文件，再上传。
 */
public class PictureChooser {

	public static final int TAKE_PICTURE = 101, PICK_PICTURE = 100;

	/** “拍照 / 选择本地图片”对话框，选中后以 TAKE_PICTURE 或 PICK_PICTURE 打开系统界面 */
	public static AlertDialog dialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "选择本地图片" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
						} else {
							activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PICTURE);
						}
					}
				}).create();
	}

	/**
	 * 把相机或图库的结果存入 file；不是这两种结果时返回 false，读取失败时提示并返回 false。
	 */
	public static boolean save(Activity activity, int requestCode, Intent data, File file) {
		try {
			if (requestCode == TAKE_PICTURE) {
				// 相机没有指定输出文件时，结果里带一张缩略图
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				OutputStream out = new FileOutputStream(file);
				// The camera's thumbnail is re-encoded as JPEG at quality 90.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				return true;
			} else if (requestCode == PICK_PICTURE) {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					// read returns -1 at the end of the stream; copying in 8 KB chunks keeps
					// memory flat for large pictures.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
				return true;
			}
		} catch (Exception e) {
			// A missing result, missing extras or an I/O failure all land here; other request
			// codes return false without a toast.
			Landing_Activity.showToast(activity, "读取图片失败", Toast.LENGTH_SHORT);
		}
		return false;
	}

	/** 只为显示解码一张边长约 size 的缩小图，上传的是原文件 */
	public static Bitmap preview(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For example, 4000x3000 with size 500 gives a factor of 8, about 500x375. A picture
		// smaller than size gives 0, which is raised to 1. size must not be zero.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
