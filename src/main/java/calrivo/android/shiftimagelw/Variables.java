/*
 * Preference file name and key shared by the settings activity and the wallpaper engine.
 */
package calrivo.android.shiftimagelw;

public class Variables {
	public static String SHIFT_IMAGE_RES_ID = "shiftimageresid";
	public static String SHARED_PREFS_NAME = "SHARED_PREFS_NAME";
}
