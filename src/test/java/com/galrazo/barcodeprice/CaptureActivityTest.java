/*
 * Drives CaptureActivity under Robolectric without a real camera. startCamera fires the preview
 * surface's callbacks so the activity opens its camera, frame builds an NV21 buffer by hand, and
 * the shadow camera passes that buffer to onPreviewFrame. scan chains these steps so other screen
 * tests can pass a real scanner result back to the activity that started it. The tests check three
 * cases: a blank frame leaves the scanner running, a barcode frame finishes it with its text and
 * format, and back returns empty extras.
 */
package com.galrazo.barcodeprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** Reports the preview surface as created, which opens the camera, and returns that camera. */
	static Camera startCamera(CaptureActivity activity) {
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Every registered callback gets surfaceCreated. The activity registered itself in
		// onCreate, so this call is what opens the camera and starts the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera field is private, so it is read by reflection.
		return ReflectionHelpers.getField(activity, "camera");
	}

	/** An NV21 preview frame: white, with a CODE_128 barcode of text drawn in its luminance. */
	static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luminance bytes followed by half as many chroma bytes, hence
		// 3/2. For example, a 640x480 preview needs 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// A luminance of 0xff is white, which is the empty background the decoder scans across.
		Arrays.fill(nv21, (byte) 0xff);
		if (text != null) {
			// The code is drawn as wide as the frame and half as high, so that offsetting it by a
			// quarter of the height centres it vertically.
			BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, size.width, size.height / 2);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					// Only the luminance plane is written, and dark modules are set to 0. Module
					// (x, y) lands at (y + height/4)*width + x; with a 640x480 preview, module (0,
					// 0) lands at 120*640 = 76800.
					if (code.get(x, y)) nv21[(y + size.height / 4) * size.width + x] = 0;
				}
			}
		}
		return nv21;
	}

	/** Runs the scanner that the intent starts on one frame holding text and returns its result. */
	static Intent scan(Intent intent, String text) throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		Camera camera = startCamera(activity);
		// The callback runs synchronously, so the result Intent is already set when this line
		// returns.
		shadowOf(camera).invokePreviewCallback(frame(camera, text));
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void blankFrameWaitsAndABarcodeFrameReturnsItsTextAndFormat() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Camera camera = startCamera(activity);
		assertTrue(shadowOf(camera).isPreviewing());

		// A null text gives an all-white frame. Decoding it throws NotFoundException, which the
		// activity swallows, so the activity must still be running.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertFalse(activity.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame(camera, "4710088412345"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("4710088412345", shadowOf(activity).getResultIntent().getStringExtra("BARCODE_ID"));
		assertEquals("CODE_128", shadowOf(activity).getResultIntent().getStringExtra("BARCODE_FORMAT"));
	}

	@Test
	public void backReturnsAnEmptyBarcode() {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("BARCODE_ID"));
		assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("BARCODE_FORMAT"));
	}
}
