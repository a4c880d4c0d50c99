/*
 * Runs the wallpaper engine as the system host would, under Robolectric with native graphics so
 * bitmaps hold real pixels. setUp creates Service, checks that onCreateEngine yields a
 * ShiftImageEngine, then builds a HostedEngine bound to the same service, because only the
 * subclass lets a test supply the surface and preview flag and capture what is drawn. Each test
 * calls onCreate first so the engine loads and draws the saved image, then plays offsets, a
 * rotation, visibility or a preference change, and reads back the drawn bitmap, its left edge, the
 * post count or a surface pixel. Colours are compared with the first pixel of the decoded
 * resource.
 */
package calrivo.android.shiftimagelw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import calrivo.android.lw.madagascar.R;
import calrivo.android.lw.madagascar.Service;

/**
 * Jobs 1 to 5: the host finds the wallpaper, creates Service and its engine, and gives the engine
 * a surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShiftImageSrvTest {
	private Service _Service;
	private HostedEngine _Engine;

	/**
	 * The real engine; only what the host gives it, a surface and the preview flag, is played
	 * here. The surface is the 320x470 display.
	 */
	static class HostedEngine extends ShiftImageSrv.ShiftImageEngine {
		/**
		 * ARGB_8888 so getPixel returns full colours; 320x470 is the portrait display the image is
		 * scaled to.
		 */
		final Bitmap _Surface = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		boolean _bPreview = false;
		Bitmap _DrawnBitmap = null;
		/**
		 * NaN until the first drawBitmap, and a NaN never equals an expected value, so a left-edge
		 * check fails if nothing was drawn.
		 */
		float _nDrawnLeft = Float.NaN;
		/**
		 * Counts unlockCanvasAndPost calls, one per finished frame.
		 */
		int _nPosts = 0;

		HostedEngine(ShiftImageSrv service) {
			// ShiftImageEngine is an inner class, so the outer service instance is given
			// explicitly.
			service.super();
		}

		@Override
		public boolean isPreview() {
			return _bPreview;
		}

		@Override
		public SurfaceHolder getSurfaceHolder() {
			// The proxy handles only lockCanvas and unlockCanvasAndPost; every other method
			// returns null, which throws for a primitive return type, so the engine may call only
			// methods that tolerate null.
			return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
					new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
				if(method.getName().equals("lockCanvas")) {
					// Each lock gives a new Canvas over the same bitmap, so earlier pixels stay
					// until overdrawn; only the four-argument float drawBitmap is recorded.
					return new Canvas(_Surface) {
						@Override
						public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
							_DrawnBitmap = bitmap;
							_nDrawnLeft = left;
							super.drawBitmap(bitmap, left, top, paint);
						}
					};
				}
				if(method.getName().equals("unlockCanvasAndPost")) {
					_nPosts++;
				}
				return null;
			});
		}

		int shownColor() {
			return _Surface.getPixel(10, 10);
		}
	}

	@Before
	public void setUp() {
		_Service = Robolectric.buildService(Service.class).create().get();
		// The factory's engine is only type-checked; the tests use HostedEngine.
		assertTrue(_Service.onCreateEngine() instanceof ShiftImageSrv.ShiftImageEngine);
		_Engine = new HostedEngine(_Service);
	}

	private void save(int resId) {
		_Service.getSharedPreferences(Variables.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(Variables.SHIFT_IMAGE_RES_ID, resId).commit();
		// Preference change listeners are delivered on the main looper, which Robolectric holds;
		// idling it lets the engine react before the test checks.
		ShadowLooper.idleMainLooper();
	}

	private int colorOf(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(_Service.getResources(), resId);
		return bitmap.getPixel(0, 0);
	}

	@Test
	public void hostFindsTheWallpaperAndItsSettings() throws Exception {
		PackageManager pm = _Service.getPackageManager();
		// GET_META_DATA is needed so WallpaperInfo can read the wallpaper XML the manifest's
		// meta-data names.
		List<ResolveInfo> found = pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ResolveInfo info = found.get(0);
		assertEquals(Service.class.getName(), info.serviceInfo.name);
		// The system refuses a wallpaper service that does not require BIND_WALLPAPER.
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
		WallpaperInfo wallpaper = new WallpaperInfo(_Service, info);
		assertEquals("calrivo.android.lw.madagascar.Settings", wallpaper.getSettingsActivity());
		assertEquals(_Service.getString(R.string.description), wallpaper.loadDescription(pm).toString());
		assertEquals(colorOf(R.drawable.icon),
				((BitmapDrawable) wallpaper.loadThumbnail(pm)).getBitmap().getPixel(0, 0));
	}

	@Test
	public void showsTheDefaultImageScaledToTheDisplayHeight() {
		_Engine.onCreate(_Engine.getSurfaceHolder());
		// img0 is 60x40: at height 470 it is 705 wide.
		assertEquals(705, _Engine._DrawnBitmap.getWidth());
		assertEquals(470, _Engine._DrawnBitmap.getHeight());
		assertEquals(colorOf(R.drawable.img0), _Engine.shownColor());
	}

	@Test
	public void aRotationRescalesToTheNewDisplayHeight() {
		_Engine.onCreate(_Engine.getSurfaceHolder());
		RuntimeEnvironment.setQualifiers("+land");
		// Width and height swap to 470x320, and the "+land" qualifier switches resources to
		// landscape before the engine rescales.
		_Engine.onSurfaceChanged(_Engine.getSurfaceHolder(), 0, 470, 320);
		// img0 is 60x40: at height 320 it is 480 wide.
		assertEquals(480, _Engine._DrawnBitmap.getWidth());
		assertEquals(320, _Engine._DrawnBitmap.getHeight());
	}

	@Test
	public void pansWithTheLauncherAndCentresThePreview() {
		_Engine.onCreate(_Engine.getSurfaceHolder());
		_Engine.onOffsetsChanged(0f, 0f, 0f, 0f, 0, 0);
		// Offset 0 puts the left edge at 0; offset 1 shifts it left by the overflow 705-320=385,
		// so the right edges meet.
		assertEquals(0f, _Engine._nDrawnLeft, 0f);
		_Engine.onOffsetsChanged(1f, 0f, 0f, 0f, 0, 0);
		assertEquals(-(705 - 320), _Engine._nDrawnLeft, 0f);
		_Engine._bPreview = true;
		_Engine.onOffsetsChanged(0f, 0f, 0f, 0f, 0, 0);
		// In preview the offset is ignored and the image centred; -385/2 truncates to -192 in int
		// division, and with delta 0 the engine must draw at -192, not -192.5.
		assertEquals(-(705 - 320) / 2, _Engine._nDrawnLeft, 0f);
	}

	@Test
	public void aSavedChoiceReachesTheRunningWallpaper() {
		_Engine.onCreate(_Engine.getSurfaceHolder());
		// The new image is on the surface right after the save, with no visibility change.
		save(R.drawable.img4);
		assertEquals(colorOf(R.drawable.img4), _Engine.shownColor());
		int posts = _Engine._nPosts;
		// Becoming visible posts exactly one more frame, still showing img4.
		_Engine.onVisibilityChanged(true);
		assertEquals(posts + 1, _Engine._nPosts);
		assertEquals(colorOf(R.drawable.img4), _Engine.shownColor());
	}

	@Test
	public void anIdThatIsNoImageIsReportedAndThePreviousImageStays() {
		_Engine.onCreate(_Engine.getSurfaceHolder());
		// R.xml.wallpaper is a real resource id but no bitmap, so decoding fails; the engine
		// toasts convert_warning and keeps img0 at its 705 width.
		save(R.xml.wallpaper);
		assertEquals(_Service.getString(R.string.convert_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(colorOf(R.drawable.img0), _Engine.shownColor());
		assertEquals(705, _Engine._DrawnBitmap.getWidth());
	}
}
