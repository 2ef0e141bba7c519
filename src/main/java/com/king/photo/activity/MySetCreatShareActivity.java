/*
 * Composes a share from a title, text and up to nine pictures, then publishes it. Picked pictures
 * arrive through onActivityResult, are copied to cache files and kept as paths with matching
 * preview bitmaps, which GridAdapter shows with one extra add cell at the end. Sending uploads the
 * paths one at a time: uploadNext starts an UploadTask for the first path without a URL, and its
 * callback onReceivedUrl appends the URL and calls uploadNext again, until urls matches paths and
 * sendShare posts everything. The progress dialog stays up across this whole chain, and every exit
 * of the chain closes it.
 */
package com.king.photo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.mysetting.MySet_Share_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.PictureChooser;
import com.upyun.UploadTask;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 发布分享：标题、正文和最多 9 张图片（系统相机或图片选择器取得）。图片逐张经 UploadTask 上传，
 * 再把分享发给后台；成功后置 MySet_Share_Activity.change，分享列表返回时据此刷新。
 */
public class MySetCreatShareActivity extends Activity {
		/**
		 * Limit checked in choosePicture before the chooser dialog opens; the grid still shows its
		 * add cell at the limit.
		 */
		private static final int MAX_PICTURES = 9;
	private EditText editTitle, editContent;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	/** 选好的图片（本地文件）与显示用的缩略图 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Same index as paths; a null entry makes GridAdapter show a placeholder picture.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/** 已上传图片的地址，与 paths 一一对应 */
	private ArrayList<String> urls = new ArrayList<String>();
	private SharedPreferences sp = null;
	private Dialog dialogprogress = null;
	private AlertDialog dialogChoose = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		// Reset on entry so the share list reloads only when this visit ends in a successful
		// publish, which sets it back to true.
		MySet_Share_Activity.change = false;
		// The userinfo preferences Landing_Activity writes at login; sendShare reads ID and
		// UserName from them.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		// The back key can't dismiss it; only the upload and send callbacks close it.
		dialogprogress.setCancelable(false);
		editTitle = (EditText) findViewById(R.id.title);
		editContent = (EditText) findViewById(R.id.edit_content);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		// 最后一格是“添加图片”
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position equal to the picture count is GridAdapter's trailing add cell; taps
				// on picture cells do nothing.
				if (position == paths.size()) {
					choosePicture();
				}
			}
		});
		((Button) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.send_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ButtonBanContinuous.isFastDoubleClick()) {
					return;
				}
				// A share needs body text or at least one picture; a title with an empty body and
				// no pictures is refused.
				if (editContent.getText().toString().trim().length() == 0 && paths.isEmpty()) {
					Landing_Activity.showToast(MySetCreatShareActivity.this, "请输入分享内容或选择图片", Toast.LENGTH_SHORT);
					return;
				}
				dialogprogress.show();
				// Cleared so a retry after a failed upload starts again from the first picture;
				// urls.size() is the index of the next path to upload.
				urls.clear();
				uploadNext();
			}
		});
	}

	private void choosePicture() {
		if (paths.size() >= MAX_PICTURES) {
			Landing_Activity.showToast(this, R.string.only_choose_num, Toast.LENGTH_SHORT);
			return;
		}
		// The dialog is built once and reused; the isShowing check keeps a second tap from showing
		// it twice.
		if (dialogChoose == null) {
			dialogChoose = PictureChooser.dialog(this);
		}
		if (!dialogChoose.isShowing()) {
			dialogChoose.show();
		}
	}

	/** 上传下一张未上传的图片；都上传完后发布分享 */
	private void uploadNext() {
		if (urls.size() < paths.size()) {
			try {
				// Uploads paths[urls.size()]: with 3 paths and 1 URL, index 1 goes next. The
				// callback is looked up by reflection, so onReceivedUrl must stay public and keep
				// its name and single String parameter.
				new UploadTask(this, paths.get(urls.size()),
						MySetCreatShareActivity.class.getMethod("onReceivedUrl", String.class)).execute();
			} catch (NoSuchMethodException e) {
				// Without the callback nothing continues the chain, so the dialog is closed and no
				// share is sent.
				dialogprogress.cancel();
			}
		} else {
			sendShare();
		}
	}

	/** 一张图片上传完成：url 为空表示上传失败，整条分享不再发布 */
	public void onReceivedUrl(String url) {
		// One failed picture stops the whole chain; the URLs gathered so far stay until the next
		// send clears them.
		if (url == null || url.length() == 0) {
			dialogprogress.cancel();
			Landing_Activity.showToast(this, "上传图片失败", Toast.LENGTH_SHORT);
			return;
		}
		// Appending before uploadNext moves the index on to the next path.
		urls.add(url);
		uploadNext();
	}

	private void sendShare() {
		String title = editTitle.getText().toString().trim();
		String content = editContent.getText().toString().trim();
		RequestParams params = new RequestParams();
		// ID is the business code text Landing_Activity saved at login, parsed to an int for the
		// request.
		params.put("businessCode", Integer.valueOf(sp.getString("ID", null)));
		params.put("userName", sp.getString("UserName", null));
		// 分享没有单独的标题字段，标题作为正文的第一行
		params.put("shareContent", title.length() == 0 ? content : title + "\n" + content);
		// Comma-joined in upload order, which is the picture order; an empty string when no
		// pictures were chosen.
		params.put("sharePicUrl", TextUtils.join(",", urls));
		HttpUtil.get("http://app.backend.example/business/BusinessCreateShare?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialogprogress.cancel();
				ResponseMessage message = JsonOperate.readValue(new String(responseBody), ResponseMessage.class);
				if (message == null) {
					Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
				} else if (message.getStatus() == 2) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Landing_Activity.showToast(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Landing_Activity.class);
					startActivity(intent);
					finish();
				} else if (message.getStatus() == 1) {
					Landing_Activity.showToast(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT);
					MySet_Share_Activity.change = true;
					setResult(RESULT_OK);
					finish();
				} else {
					Landing_Activity.showToast(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialogprogress.cancel();
				Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data add nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Time plus the current count keeps names distinct, e.g. share_<millis>_2.jpg for the
		// third picture.
		File file = new File(getCacheDir(), "share_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
		// PictureChooser writes the chosen or taken image into the file; on false nothing is
		// added.
		if (!PictureChooser.save(this, requestCode, data, file)) {
			return;
		}
		paths.add(file.getAbsolutePath());
		// Added right after the path so both lists keep the same index for GridAdapter.
		bitmaps.add(PictureChooser.preview(file.getAbsolutePath(), 240));
		adapter.notifyDataSetChanged();
	}

	/** 已选图片，最后加一格“添加图片” */
	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell more than the pictures, for the add button.
			return paths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < paths.size() ? paths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MySetCreatShareActivity.this).inflate(
						R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			// Picture cells show their preview, or the placeholder when no preview was made; the
			// last cell shows the add icon.
			if (position < paths.size() && bitmaps.get(position) != null) {
				image.setImageBitmap(bitmaps.get(position));
			} else if (position < paths.size()) {
				image.setImageResource(R.drawable.photo);
			} else {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			}
			return convertView;
		}
	}
}
