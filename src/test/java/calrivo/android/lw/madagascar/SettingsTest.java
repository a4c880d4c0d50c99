/*
 * Drives the Settings activity under Robolectric. Each test builds it through its lifecycle with
 * open(), taps gallery items by index with tap(), and reads the image the switcher shows with
 * shownImage(). The shared preferences are read and written directly, so a test that seeds a
 * choice must do so before open() builds the activity. The last test also builds a subclass with
 * an empty ad unit id, to compare the bottom bar with and without the banner.
 */
package calrivo.android.lw.madagascar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import calrivo.android.shiftimagelw.Variables;

/**
 * Jobs 6 to 9: the image picker as the wallpaper picker's settings button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** Settings with an empty ad unit id, set after Settings sets its own. */
	public static class SettingsWithoutAds extends Settings {
		@Override
		protected void InitializeUI() {
			// Must run before the super call so the parent lays out the bottom bar with the empty
			// id; the last test then expects only two children there.
			_AdvertUnitId = "";
			super.InitializeUI();
		}
	}

	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Variables.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	private static Settings open() {
		// setup() runs create, start, resume and visible, so the saved choice is applied and the
		// first ad requested when this returns.
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	private static void tap(Settings settings, int index) {
		Gallery gallery = settings.findViewById(R.id.gallery);
		// Builds the item view from the adapter rather than taking a laid-out child, so any index
		// works even if the gallery has not drawn it; the id passed is 0.
		gallery.performItemClick(gallery.getAdapter().getView(index, null, gallery), index, 0);
	}

	/** The switcher fills its child 1 under Robolectric; see ../shared/JOBS.md. */
	private static int shownImage(Settings settings) {
		ImageSwitcher switcher = settings.findViewById(R.id.image_switcher);
		// getCreatedFromResId is Robolectric's record of the resource a drawable came from, so
		// tests compare resource ids rather than pixels.
		return shadowOf(((ImageView) switcher.getChildAt(1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheElevenPreviewsAndATappedImage() {
		Settings settings = open();
		Gallery gallery = settings.findViewById(R.id.gallery);
		assertEquals(11, gallery.getAdapter().getCount());
		// Items are preview drawable ids, index 10 being prev10.
		assertEquals(R.drawable.prev10, gallery.getAdapter().getItem(10));
		tap(settings, 7);
		// Tapping preview 7 shows the full image img7, not prev7.
		assertEquals(R.drawable.img7, shownImage(settings));
	}

	@Test
	public void acceptSavesTheImageIdAndCloses() {
		Settings settings = open();
		tap(settings, 3);
		settings.findViewById(R.id.btn_accept).performClick();
		// The default -1 makes a missing save fail instead of matching a real id.
		assertEquals(R.drawable.img3, preferences().getInt(Variables.SHIFT_IMAGE_RES_ID, -1));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void reopeningRestoresTheSavedChoice() {
		preferences().edit().putInt(Variables.SHIFT_IMAGE_RES_ID, R.drawable.img5).commit();
		Settings settings = open();
		assertEquals(5, ((Gallery) settings.findViewById(R.id.gallery)).getSelectedItemPosition());
		assertEquals(R.drawable.img5, shownImage(settings));

		// prev5 is not an image id, so it is treated as unknown: position 0 is selected and Accept
		// then saves img0.
		preferences().edit().putInt(Variables.SHIFT_IMAGE_RES_ID, R.drawable.prev5).commit();
		settings = open();
		assertEquals(0, ((Gallery) settings.findViewById(R.id.gallery)).getSelectedItemPosition());
		settings.findViewById(R.id.btn_accept).performClick();
		assertEquals(R.drawable.img0, preferences().getInt(Variables.SHIFT_IMAGE_RES_ID, -1));
	}

	@Test
	public void theBannerIsShownAndEveryThirdTapRequestsAnAd() {
		Settings settings = open();
		LinearLayout bottom = settings.findViewById(R.id.bottom_linear);
		// The banner sits at index 1 between two other views; without an ad unit id only two
		// remain and Accept moves to index 1.
		assertEquals(3, bottom.getChildCount());
		AdView adView = (AdView) bottom.getChildAt(1);
		// The first request is made on opening, before any tap.
		AdRequest first = adView.getLastRequest();
		assertNotNull(first);
		tap(settings, 1);
		tap(settings, 2);
		// Identity checks work because the AdView keeps the very object loadAd got, so a new
		// request shows as a different instance.
		assertSame(first, adView.getLastRequest());
		tap(settings, 3);
		AdRequest second = adView.getLastRequest();
		assertNotSame(first, second);
		tap(settings, 4);
		tap(settings, 5);
		assertSame(second, adView.getLastRequest());
		tap(settings, 6);
		assertNotSame(second, adView.getLastRequest());

		settings = Robolectric.buildActivity(SettingsWithoutAds.class).setup().get();
		bottom = settings.findViewById(R.id.bottom_linear);
		assertEquals(2, bottom.getChildCount());
		assertEquals(R.id.btn_accept, bottom.getChildAt(1).getId());
	}
}
