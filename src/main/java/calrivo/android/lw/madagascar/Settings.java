/*
 * Fills the base settings activity's image and preview tables with eleven paired drawables and
 * sets an advert unit id. It then hands over to the base onCreate, which builds the gallery from
 * these fields.
 */
package calrivo.android.lw.madagascar;

import android.os.Bundle;

import calrivo.android.shiftimagelw.ShiftImageLWSettings;

public class Settings extends ShiftImageLWSettings {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both arrays share indices: the gallery shows preview i, and image i is what gets saved
		// when that entry is accepted.
		_aImages = new int[11];
		_aPreviews = new int[11];
		_aImages[0] = R.drawable.img0;
		_aPreviews[0] = R.drawable.prev0;
		
		_aImages[1] = R.drawable.img1;
		_aPreviews[1] = R.drawable.prev1;
		
		_aImages[2] = R.drawable.img2;
		_aPreviews[2] = R.drawable.prev2;
		
		_aImages[3] = R.drawable.img3;
		_aPreviews[3] = R.drawable.prev3;
		
		_aImages[4] = R.drawable.img4;
		_aPreviews[4] = R.drawable.prev4;
		
		_aImages[5] = R.drawable.img5;
		_aPreviews[5] = R.drawable.prev5;
		
		_aImages[6] = R.drawable.img6;
		_aPreviews[6] = R.drawable.prev6;
		
		_aImages[7] = R.drawable.img7;
		_aPreviews[7] = R.drawable.prev7;
		
		_aImages[8] = R.drawable.img8;
		_aPreviews[8] = R.drawable.prev8;
		
		_aImages[9] = R.drawable.img9;
		_aPreviews[9] = R.drawable.prev9;
		
		_aImages[10] = R.drawable.img10;
		_aPreviews[10] = R.drawable.prev10;
		
		_AdvertUnitId = "YOUR_AD_UNIT_ID";
		
		// This must come last, because the base onCreate reads the fields set above while building
		// the UI.
		super.onCreate(savedInstanceState);
	}
}
