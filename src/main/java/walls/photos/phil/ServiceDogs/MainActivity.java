/*
 * Runs a swipeable gallery of thirteen drawable images named "ii" plus a 1-based number, lets the
 * user set the shown image as wallpaper, and shows interstitial ads from the StartApp SDK.
 * onCreate initializes the SDK, starts a periodic ad timer, then wires a ViewPager to an adapter
 * that builds one ImageFragment per page. Ads also refresh on every fourth page selected and after
 * each wallpaper request. A launch counter kept in the activity's preferences offers a rating
 * dialog on every fourth launch. Static fields share the main-thread handler, pause flag and
 * context with the timer thread and with ImageFragment, so onCreate sets them before the timer or
 * the pages read them.
 */
package walls.photos.phil.ServiceDogs;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
	
	static int currentPage = 1;
	
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	
	final int pageStep = 4;
	final String devId = "YOUR_DEVELOPER_ID";
	final String appId = "YOUR_APP_ID";
	
	private StartAppAd startAppAd = new StartAppAd(this);
	
	/**
	 * Created on the main thread in onCreate, so timer tasks posted through it run ad calls on the
	 * UI thread.
	 */
	static Handler mainHandler;
	int rateEvery = 4;
	int runCount;
	/**
	 * Set in onPause and onBackPressed and cleared in onCreate and onResume, so posted ad tasks do
	 * nothing while the activity is in the background.
	 */
	static boolean isPaused;
	Timer adTimer;

	/**
	 * ImageFragment reads this to look up drawables, and the rating dialog is built on it.
	 */
	static Context appContext;


	public void getMore(View v) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio"));
		startActivity(myIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainHandler = new Handler();
		
		// Must be set before setAdapter creates fragments that read it.
		appContext = this;
		isPaused = false;
		
		StartAppSDK.init(this, devId, appId, true);
		StartAppAd.showSplash(this, savedInstanceState);
		
		scheduleAds();
		setContentView(R.layout.activity_slide);

		viewPager = findViewById(R.id.Viewpager);
		pagerAdapter = new PageAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int currentPageIndex) {
				// ViewPager reports 0-based positions, so selecting position 3 gives 4, and 4 % 4
				// == 0 refreshes an ad.
				currentPageIndex += 1;
				if (currentPageIndex % pageStep == 0) refreshAd();
				
			}
			
		     @Override
		     public void onPageScrolled(int position, float positionOffset,
		             int positionOffsetPixels) { }
	
		     @Override
		     public void onPageScrollStateChanged(int state) {
		
		     }
		 });
		
		// On a fresh install runCount goes 1, 2, 3, 4, so the dialog first appears on the fourth
		// launch, then the eighth, and so on.
		runCount = incrementRunCount();
		if (runCount % rateEvery == 0) showRateDialog();
	}

	void showRateDialog() {
		new AlertDialog.Builder(appContext)
	    .setTitle("Rate?")
	    .setMessage("Rate this wallpaper?")

	    // Specifying a listener allows you to take an action before dismissing the dialog.
	    // The dialog is automatically dismissed when a dialog button is clicked.
	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog,
	        		int which) {
	            dialog.cancel();
	        }
	     })
	     
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, 
	        		int which) { 
        		final Intent rIntent = new Intent(Intent.ACTION_VIEW);
        		rIntent.setData(Uri.parse("market://details?id="+
        			appContext.getPackageName()));
        		startActivity(rIntent);
	        }
	     })

	    .show();
	}
	
	// Shows an ad every 45 seconds while the activity is not paused; onDestroy cancels the timer.
	void scheduleAds() {
		adTimer = new Timer();
		
		// With a delay of 0 the first ad attempt is posted at once, then one every 45000 ms at a
		// fixed rate.
		adTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				try {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Checked when the post runs on the main thread, not when the timer
							// fires.
							if (isPaused) return;
							try {
								startAppAd.showAd();
								startAppAd.loadAd();
							}
							catch (Exception e) { }
						}
					});
				}
				catch(Exception e) { }
			}
			
		}, 0, 45000);
	}
	
	int incrementRunCount() {
		SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
		int runs = p.getInt("runscounts", 0) + 1;
		// commit writes synchronously, so the new count is stored before showRateDialog runs.
		p.edit().putInt("runscounts", runs).commit();
		return runs;
	}
	
	private class PageAdapter extends FragmentPagerAdapter {
		
		public PageAdapter (FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return ""+position+" (Swipe Image)";
		}
		
		@Override
		public Fragment getItem(int pos) {
			// Shifts to 1-based naming, so position 0 loads "ii1" and position 12 loads "ii13".
			pos += 1;
			currentPage = pos;
			
			ImageFragment f = new ImageFragment();
			f.setPageIndex(currentPage);
			return f;
		}

		@Override
		public int getCount() {
			// Drawables ii1 through ii13 must exist for every page to find its image.
			return 13;
		}
	}
	
	public void setWpaper(View v) {
		new Thread() {
			
			@Override
			public void run() {
				int r = viewPager.getCurrentItem() + 1;
				WallpaperManager myWallpaperManager = 
						WallpaperManager.getInstance(getApplicationContext());
						
				// Decoding and setting the wallpaper run on a separate thread, and any exception
				// from setBitmap is caught so that thread ends quietly.
				Bitmap b = BitmapFactory.decodeResource(getResources(), 
						getDrawableId("ii"+r));
				
				try {
					myWallpaperManager.setBitmap(b);
				}
				catch (Exception e) { }
			}
		}.start();
		
		// Runs straight away on the UI thread without waiting for the wallpaper thread to finish.
		refreshAd();
	}

	void refreshAd() {
		startAppAd.showAd();
		startAppAd.loadAd();
	}
	/**
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	private int getDrawableId(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}
	
    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        isPaused = true;
        super.onBackPressed();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        startAppAd.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        startAppAd.onPause();
    }
    
    @Override
    protected void onDestroy() {
        adTimer.cancel();
        // The check clears the shared context only while it still refers to this instance.
        if (appContext == this) appContext = null;
        super.onDestroy();
    }
	
}
