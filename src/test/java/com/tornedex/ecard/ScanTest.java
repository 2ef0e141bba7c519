/*
 * Drives the QR scanner screen under Robolectric. openScanner reaches the scanner the way the
 * e-card tab does: it clicks the tab's QR button and replays the intent the tab started for a
 * result, after granting the camera permission and raising surfaceCreated on the fake preview
 * surface. frame builds NV21 preview bytes sized from the camera's own preview size, either blank
 * or with a QR code drawn in the middle. The tests push those bytes through the shadow camera's
 * preview callback and check what the scanner starts next.
 */
package com.tornedex.ecard;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.tornedex.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tornedex.qr_codescan.MipcaActivityCapture;
import com.tornedex.tab.ECard_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** The scanner as the e-card tab starts it, its camera allowed and its preview surface made. */
	private static MipcaActivityCapture openScanner() throws Exception {
		login();
		ECard_Activity tab = Robolectric.buildActivity(ECard_Activity.class).setup().get();
		click(tab, R.id.image_verify_QR);
		Intent intent = shadowOf(tab).getNextStartedActivityForResult().intent;
		// Granted before buildActivity(...).setup(), which runs the scanner's whole start-up in
		// one go, so the permission is already present during that start-up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(
				(SurfaceView) scanner.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
		// surfaceCreated is raised by hand on each registered callback. The callbacks are copied
		// to an array first, so changes to the callback list made inside surfaceCreated do not
		// affect the loop.
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
		}
		// Drops intents started during start-up, so later getNextStartedActivity calls see only
		// what the test's own frames or clicks cause.
		shadowOf(scanner).clearNextStartedActivities();
		return scanner;
	}

	/** A preview frame (NV21) of the camera's preview size, showing text as a QR code, or blank. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code square is three quarters of the shorter side: for a 640x480 preview, side =
		// 480*3/4 = 360.
		int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
		// NV21 is a full-size luminance plane followed by a half-size chroma plane, hence w*h*3/2
		// bytes; only the first w*h bytes are drawn on below.
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 200);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					// Dark modules get luminance 20 and light ones stay at 200. The row offset (h
					// - side)/2 and column offset (w - side)/2 centre the square; with 640x480 and
					// side 360 these are 60 and 140.
					nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = (byte) (qr.get(x, y) ? 20 : 200);
				}
			}
		}
		return nv21;
	}

	@Test
	public void scannedCodeGoesOnToVerification() throws Exception {
		MipcaActivityCapture scanner = openScanner();
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());

		// a frame with no code: the scanner asks for the next frame
		shadow.invokePreviewCallback(frame(camera, null));
		// The shadow's stored callback is cleared, so the wait below only succeeds once the
		// scanner registers a preview callback again, which is how it asks for the next frame.
		camera.setPreviewCallback(null);
		waitFor(() -> ReflectionHelpers.getField(shadow, "previewCallback") != null);
		assertNull(shadowOf(scanner).getNextStartedActivity());
		assertFalse(scanner.isFinishing());

		String code = "{##,10001,1,100010001}";
		shadow.invokePreviewCallback(frame(camera, code));
		// The decoded frame is handled asynchronously, so the test polls for the scanner to finish
		// before it reads the started intent.
		waitFor(scanner::isFinishing);
		Intent next = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Verify_ECard_QR_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(code, next.getStringExtra("resultString"));
	}

	@Test
	public void phoneButtonOpensVerificationByPhone() throws Exception {
		MipcaActivityCapture scanner = openScanner();
		// The phone button needs no frame: it must start the phone-number screen and close the
		// scanner at once.
		click(scanner, R.id.verify_phonenum);
		assertEquals(Verify_ECard_Activity.class.getName(),
				shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scanner.isFinishing());
	}
}
