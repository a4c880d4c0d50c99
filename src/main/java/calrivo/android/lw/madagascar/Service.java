/*
 * Supplies img0 as the fallback wallpaper image before the base service initialises.
 */
package calrivo.android.lw.madagascar;

import calrivo.android.shiftimagelw.ShiftImageSrv;

public class Service extends ShiftImageSrv {
	@Override
	public void onCreate() {
		_nDefaultImageResId = R.drawable.img0;
		super.onCreate();
	}
}
