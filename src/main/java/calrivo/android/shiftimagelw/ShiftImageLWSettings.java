/*
 * Lets the user choose a wallpaper image from a gallery of previews and saves the chosen drawable
 * id to shared preferences, where the wallpaper engine picks it up. A subclass fills _aImages,
 * _aPreviews and _AdvertUnitId before calling onCreate, which builds the UI. Clicking a preview
 * shows its full image in a fading ImageSwitcher whose views come from makeView. The accept button
 * saves _aImages[_nSelectedIndex] and closes. A previously saved id is matched back to its index
 * so that choice starts selected.
 */
package calrivo.android.shiftimagelw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class ShiftImageLWSettings
	extends
		Activity
	implements
		SharedPreferences.OnSharedPreferenceChangeListener
	, ViewSwitcher.ViewFactory
	{

	/**
	 * These are parallel arrays of drawable ids indexed alike. A subclass must set both before
	 * onCreate, since InitializeUI dereferences them.
	 */
	protected int[] _aImages = null;
	protected int[] _aPreviews = null;
	protected SharedPreferences _preferences = null;
	protected AdView _adView;
	protected ImageSwitcher _imgSwitcher = null;
	/**
	 * Gallery position that the accept button saves. It stays 0 unless a click or a saved id
	 * changes it, so accepting without choosing saves _aImages[0].
	 */
	protected int _nSelectedIndex = 0;
	/**
	 * Counts gallery clicks between advert reloads.
	 */
	protected int _nAdvCounter = 0;
	/**
	 * When this is empty, no advert view is created.
	 */
	protected String _AdvertUnitId = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        InitializeUI();
        // The listener is registered here and removed in onDestroy. getPreferences caches the
        // instance, so both calls use the same object.
        getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
    	getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	super.onDestroy();
    }

    protected void InitializeUI() {
		Gallery g = (Gallery)findViewById(R.id.gallery);
		int screenWidth  = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// -1 means no saved choice, and the preselection loop below is then skipped.
		int bitmapResId = getPreferences().getInt(Variables.SHIFT_IMAGE_RES_ID, -1);
    	Button btnAccept = (Button)findViewById(R.id.btn_accept);
    	
		LinearLayout layout = (LinearLayout)findViewById(R.id.bottom_linear);

    	_imgSwitcher = (ImageSwitcher)findViewById(R.id.image_switcher);
    	// The factory must be set before any setImageResource call, so that the switcher has its
    	// views built by makeView.
    	_imgSwitcher.setFactory(this);
    	_imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    	_imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    	
    	g.setBackgroundColor(0x99555555);
		
		g.setAdapter(new GalleryAdapter(this, _aPreviews, screenWidth, screenHeight));
    	g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> adapter, View view, int nIndex, long id) {
    			_nSelectedIndex = nIndex;
    			_imgSwitcher.setImageResource(_aImages[nIndex]);
    			
    			// Example: clicks 1 and 2 only increment the counter; click 3 reaches 3, reloads
    			// the ad and resets the counter to 0.
    			_nAdvCounter++;
    			if(_nAdvCounter >= 3) {
    				reloadAds();
    				_nAdvCounter = 0;
    			}
    		}
    	});
    	
    	btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences.Editor editor = getPreferences().edit();
				// commit writes synchronously, so the choice is stored before finish closes the
				// activity.
				editor.putInt(Variables.SHIFT_IMAGE_RES_ID, _aImages[_nSelectedIndex]);
				editor.commit();
		        finish();
			}
		});
    	
    	if(bitmapResId != -1) {
    		// The loop is bounded by _aPreviews.length while it indexes _aImages, so both arrays
    		// must have the same length. If no id matches, the selection stays at 0 and the
    		// switcher shows no image.
    		for(int nIndex = 0; nIndex < _aPreviews.length; nIndex++) {
    			if(_aImages[nIndex] == bitmapResId) {
    				_nSelectedIndex = nIndex;
    				g.setSelection(nIndex);
    				_imgSwitcher.setImageResource(_aImages[nIndex]);
    				break;
    			}
    		}
    	}
    	
    	if(!_AdvertUnitId.equalsIgnoreCase("")) {
	    	// Create an ad.
	        _adView = new AdView(this, AdSize.BANNER, _AdvertUnitId);

	        // Add the AdView to the view hierarchy.
	        layout.addView(_adView, 1);

	        reloadAds();
    	}
    }

	/**
	 * Does nothing until a banner exists, which only happens when an ad unit id was given.
	 */
	private void reloadAds() {
		if(_adView != null) {
	        AdRequest adRequest = new AdRequest();
	        
	        // Start loading the ad in the background.
	        _adView.loadAd(adRequest);
		}
	}

	/**
	 * The ImageSwitcher calls this for each of its child views. Centre crop on black fills the
	 * frame at any aspect ratio.
	 */
	@Override
	public View makeView() {
		ImageView iView = new ImageView(this);
		iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		iView.setBackgroundColor(Color.BLACK);
		return iView;
	}

	/**
	 * Lazily opens the private preference file named in Variables, which is the same file the
	 * wallpaper engine reads.
	 */
	private SharedPreferences getPreferences() {
		if(_preferences == null) {
			_preferences = getSharedPreferences(Variables.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		}
		return _preferences;
	}

    /**
     * Adapter over an array of resource ids. A null array yields zero items, and getItem returns
     * the id at the given position.
     */
    public class BitmapArrayAdapter	 extends BaseAdapter {
    	protected int[] _Bitmaps = null;
        protected Context _Context;
        protected int _nItemWidth;
        protected int _nItemHeight;
        
        public BitmapArrayAdapter(Context c, int[] bitmaps, int itemWidth, int itemHeight) {
            _Context = c;
            _nItemWidth = itemWidth;
            _nItemHeight = itemHeight;
            _Bitmaps = bitmaps;
        }

        public int getCount() {
            return _Bitmaps != null ? _Bitmaps.length : 0;
        }

        public Object getItem(int position) {
            return _Bitmaps != null ? _Bitmaps[position] : null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	return null;
        }
    }

    public class GalleryAdapter extends BitmapArrayAdapter {
        int mGalleryItemBackground;

        public GalleryAdapter(Context c, int[] resources, int width, int height) {
        	super(c, resources, width, height);
        }

        /**
         * Builds a new ImageView on every call and stretches the decoded preview to a fixed 150 by
         * 100 cell.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(_Context);

            i.setImageBitmap(BitmapFactory.decodeResource(getResources(), _Bitmaps[position]));
            i.setBackgroundColor(0x77555555);
            i.setLayoutParams(new Gallery.LayoutParams(150, 100));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            return i;
        }
    }

	/**
	 * Only logs the changed key.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		Log.d("dsda", key);
	}
}
