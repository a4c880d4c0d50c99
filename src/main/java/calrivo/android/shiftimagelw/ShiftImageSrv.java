/*
 * Draws a live wallpaper from one drawable, scaled to the display height and panned sideways as
 * the home screen scrolls. Each engine reads the image id from the preference file the settings
 * activity writes, falling back to _nDefaultImageResId. updateDrawableBitmap rebuilds the scaled
 * copy on creation, surface changes, becoming visible and preference changes, and Draw then blits
 * that copy shifted by the latest x offset. The engine registers as a preference listener on first
 * access and removes itself on destroy.
 */
package calrivo.android.shiftimagelw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

public class ShiftImageSrv
	extends
		WallpaperService	
	{
	/**
	 * Fallback image id used when no choice is saved. Subclasses set it before super.onCreate, so
	 * engines created later see it.
	 */
	protected int _nDefaultImageResId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    class ShiftImageEngine
    	extends
    		Engine
    	implements
    		SharedPreferences.OnSharedPreferenceChangeListener {

        private final Paint mPaint = new Paint();
        private Bitmap _Bitmap = null;
        private Bitmap _ScaledBitmap = null;
        private float _nXOffset = 0;
        private float _nXOldOffset = -1;
        private int _nScaleWidth = 0;
        private int _nBitmapResId = -1;
        /**
         * Opened lazily by getPreferences, which also registers this engine as a listener. Null
         * here means there is no listener to remove in onDestroy.
         */
        private SharedPreferences _preferences = null;
        private int _nDisplayHeight = 0;
		
		ShiftImageEngine() {
        }
        
        /**
         * Rebuilds the scaled bitmap only when the saved id differs from the loaded one, or the
         * display height differs from the scaled bitmap's.
         * _nBitmapResId starts at -1, so the first call loads unless the id is -1.
         */
        private void updateDrawableBitmap() {
			int bitmapResId = getPreferences().getInt(Variables.SHIFT_IMAGE_RES_ID, _nDefaultImageResId);

			if(bitmapResId != _nBitmapResId || (_ScaledBitmap != null && _ScaledBitmap.getHeight() != getDisplayHeight())) {
				boolean bIsResized = false;
				for(int nAttempt = 0; !bIsResized && nAttempt < 1; nAttempt++) {
					try {
						_Bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
						// Width keeps the source aspect ratio at display height. Example: a
						// 1600x800 image on a 1280-high display gives 1280*1600/800 = 2560.
						// Multiplying before dividing avoids losing precision in integer division.
						_nScaleWidth = ((getDisplayHeight() * _Bitmap.getWidth()) / _Bitmap.getHeight());
				        _ScaledBitmap = Bitmap.createBitmap( _nScaleWidth, getDisplayHeight(), Bitmap.Config.ARGB_8888);
				        Canvas canvas = new Canvas(_ScaledBitmap);

				        Rect sourceRect = new Rect(0, 0, _Bitmap.getWidth(), _Bitmap.getHeight());
				        // The target rectangle equals the whole new bitmap, so the source is
				        // stretched to fill it exactly.
				        Rect scalingRect = new Rect(0, 0, ((canvas.getHeight() * _Bitmap.getWidth()) / _Bitmap.getHeight()), canvas.getHeight());
				        canvas.drawBitmap(_Bitmap, sourceRect, scalingRect, null);
				        canvas.save();
						// This is recorded only after scaling succeeds, so a failed attempt is
						// retried on the next call.
						_nBitmapResId = bitmapResId;
						bIsResized = true;
					}
					catch(Exception e) {
						if(nAttempt == 0) {
							Toast.makeText( getApplicationContext(), R.string.convert_warning, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
        }

		@Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            // setOffsetNotificationsEnabled exists only from API 15, hence the version check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            	setOffsetNotificationsEnabled(true);
            }
            updateDrawableBitmap();
            Draw();
        }
        
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	super.onSurfaceChanged(holder, format, width, height);
        	// A rotation changes the display height: read it again and rescale.
        	_nDisplayHeight = 0;
        	updateDrawableBitmap();
        	Draw();
        }

        @Override
        public void onDestroy() {
        	if(_preferences != null) {
        		_preferences.unregisterOnSharedPreferenceChangeListener(this);
        	}
        	super.onDestroy();
        }

        private int getDisplayHeight() {
        	// Height is read once and cached until the surface changes; 0 means not yet read.
        	if(_nDisplayHeight == 0) {
		        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		        _nDisplayHeight = display.getHeight();
        	}
	        return _nDisplayHeight;
        }
        
        private SharedPreferences getPreferences() {
        	if(_preferences == null) {
        		_preferences = getSharedPreferences(Variables.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        		_preferences.registerOnSharedPreferenceChangeListener(this);
        	}
        	return _preferences;
        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {
        	// Rechecks on becoming visible, in case the chosen image or the display height changed
        	// while the wallpaper was hidden.
        	if(isVisible) {
        		updateDrawableBitmap();
        		Draw();
        	}
        }
      
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xStep, float yStep, int xPixels, int yPixels) {
            // xOffset runs from 0 to 1 across the home screens, and Draw turns it into a pixel
            // shift.
            _nXOffset = xOffset;
            Draw();
        }
      
        private void Draw() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null && _ScaledBitmap != null) {
                	// Previews always show the middle of the image. Example: with a scaled width
                	// of 2560, a canvas of 720 and an offset of 0.25, the shift is (2560-720)*0.25
                	// = 460, so the bitmap is drawn at x = -460.
                	float f = isPreview() ? 0.5f : _nXOffset;
                	int nOffsetSource = (int) ((_ScaledBitmap.getWidth() - canvas
							.getWidth()) * f);
                    canvas.drawBitmap(_ScaledBitmap, -nOffsetSource, 0, mPaint);
                }
            } finally {
                // Only a canvas that was actually locked is posted back; lockCanvas can return
                // null when the surface is not ready.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                    _nXOldOffset = _nXOffset;
                }
            }
        }

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			Log.d("dsda", key + "2221121");
			// Any key change triggers a recheck, but updateDrawableBitmap skips rebuilding when
			// neither the id nor the height has changed.
			updateDrawableBitmap();
			Draw();
		}
    }

	@Override
	public Engine onCreateEngine() {
		// Each call creates a separate engine with its own bitmaps, display-height cache and
		// preference listener.
		return new ShiftImageEngine();
	}
}
