/*
 * Scans a QR code by keeping exactly one camera frame in flight at a time. onResume checks the
 * camera permission, starts a fresh decode thread and opens the camera, either at once or when
 * surfaceCreated reports the surface. requestPreviewFrame asks for one frame, onPreviewFrame hands
 * it to the decode thread, and decode posts the outcome to the main handler. The handler either
 * finishes with the result or requests the next frame. onPause drops pending results and releases
 * the camera, the decode thread and the beep, so each resume starts from scratch.
 */
package com.tornedex.qr_codescan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.example.tornedex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tornedex.ecard.Verify_ECard_Activity;
import com.tornedex.ecard.Verify_ECard_QR_Activity;
import com.tornedex.landing.Landing_Activity;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码验卡（电子卡二维码或纸质卡二维码）。
 * 相机的预览帧逐帧交给解码线程用 zxing 的 QRCodeReader 解码：解出内容时响一声、振动，把内容作为
 * resultString 交给 Verify_ECard_QR_Activity 核销，并关闭本界面；没有二维码则取下一帧继续扫描。
 * 也可以改为按手机号验卡（Verify_ECard_Activity）。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA = 1;

	private Camera camera;
	private int previewWidth, previewHeight;
	/**
	 * Survives a pause, so onResume knows whether to open the camera at once or wait for
	 * surfaceCreated.
	 */
	private boolean hasSurface = false;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer beep;

	/** 解码线程：收到 R.id.decode 时解一帧 */
	private HandlerThread decodeThread;
	/**
	 * Recreated on each onResume for the new decode thread; runs decode off the main thread.
	 */
	private Handler decodeHandler;

	/** 主线程：解码成功则核销，失败则取下一帧 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				requestPreviewFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 按手机号验卡
		findViewById(R.id.verify_phonenum).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MipcaActivityCapture.this, Verify_ECard_Activity.class));
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On API 23 and above without camera permission, the rest of setup is skipped, so
		// decodeThread stays null and initCamera does nothing.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		// A new thread on every resume, because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		beep = MediaPlayer.create(this, R.raw.beep);
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 允许后界面会再次 onResume 打开相机；拒绝则无法扫描
		if (requestCode == REQUEST_CAMERA && (grantResults.length == 0
				|| grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			Landing_Activity.showToast(this, "没有相机权限，无法扫描二维码", Toast.LENGTH_SHORT);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Dropping queued results first prevents handleDecode or requestPreviewFrame from running
		// after the camera is released.
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			// The callback is cleared before stopPreview so that no frame arrives while the camera
			// is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
		if (beep != null) {
			beep.release();
			beep = null;
		}
		// While the surface is not yet created, the callback is removed so that surfaceCreated
		// cannot open the camera during the pause.
		if (!hasSurface) {
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		// Returns if the camera is already open or no decode thread is running, as after a
		// permission request.
		if (camera != null || decodeThread == null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// 后置摄像头装在横向，竖屏时预览转 90 度
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			// Display rotation codes 0–3 map as 0→90, 1→0, 2→270 and 3→180 degrees.
			camera.setDisplayOrientation((450 - rotation * 90) % 360);
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only when the camera lists it; otherwise the default
			// parameters stay.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Read after setParameters. These sizes are passed with each frame to decode.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.startPreview();
			requestPreviewFrame();
		} catch (Exception e) {
			Landing_Activity.showToast(this, "无法打开相机", Toast.LENGTH_SHORT);
			finish();
		}
	}

	/** 请求下一帧预览，送到 onPreviewFrame */
	private void requestPreviewFrame() {
		if (camera != null) {
			// A one-shot callback delivers a single frame, so the next frame is requested only
			// after the previous result reaches the main handler.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decodeHandler != null) {
			// arg1 and arg2 carry the preview width and height, and the frame bytes travel as obj.
			decodeHandler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
		}
	}

	/** 在解码线程中解一帧（NV21，前 width*height 字节为亮度），结果发回主线程 */
	private void decode(byte[] data, int width, int height) {
		String text = null;
		try {
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			// The luminance source covers the whole frame from (0,0) and is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			// 本帧没有可识别的二维码
		} catch (RuntimeException e) {
			// 帧数据与预览尺寸不符
		}
		// Exactly one message is posted per frame, success or failure, which keeps the one-frame
		// loop going.
		Message.obtain(handler, text == null ? R.id.decode_failed : R.id.decode_succeeded, text).sendToTarget();
	}

	/** 扫到二维码：提示音、振动，交给 Verify_ECard_QR_Activity 核销 */
	private void handleDecode(String resultString) {
		if (beep != null) {
			beep.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
		// An empty decoded text still beeps and vibrates, then scanning continues.
		if (resultString.equals("")) {
			Landing_Activity.showToast(this, "扫描二维码失败，请重试……", Toast.LENGTH_SHORT);
			requestPreviewFrame();
			return;
		}
		Intent intent = new Intent(this, Verify_ECard_QR_Activity.class);
		// The decoded text travels under the key "resultString".
		intent.putExtra("resultString", resultString);
		startActivity(intent);
		finish();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the camera itself is released in onPause.
		hasSurface = false;
	}
}
