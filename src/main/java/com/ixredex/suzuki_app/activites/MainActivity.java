/*
 * The app's main screen: it hosts one content fragment at a time and switches between them through
 * a bottom navigation bar on phones or a sidebar on tablets. onCreate loads fonts, restores the
 * user and the toggled groups, builds the toolbar, shows the first fragment, then either shows
 * release notes or starts geofencing. Every screen change goes through changeFragment, which
 * records currentFragment and lastFragment, highlights the sidebar entry and sets the collapsing
 * toolbar image. Toggled group ids are turned into timestamped entries in onStop and back in
 * onCreate and onStart; each conversion re-runs the location check in proofLocationToggling.
 */
package com.ixredex.suzuki_app.activites;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.constants.Dealer;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.constants.RouteDetail;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.dialogs.HtmlDialog;
import com.ixredex.suzuki_app.features.tours.TourContainerFragment;
import com.ixredex.suzuki_app.features.tours.TourContainerPresenter;
import com.ixredex.suzuki_app.fencing.FenceStarter;
import com.ixredex.suzuki_app.fragments.DealerDetailFragment;
import com.ixredex.suzuki_app.fragments.DealerDetailNoDialogFragment;
import com.ixredex.suzuki_app.fragments.DealerSearchFragment;
import com.ixredex.suzuki_app.fragments.FeedFragment;
import com.ixredex.suzuki_app.fragments.GroupListFragment;
import com.ixredex.suzuki_app.fragments.HomeFragment;
import com.ixredex.suzuki_app.fragments.InfoContainerFragment;
import com.ixredex.suzuki_app.fragments.InfoFragment;
import com.ixredex.suzuki_app.fragments.MyBikeFragment;
import com.ixredex.suzuki_app.fragments.ServiceContainerFragment;
import com.ixredex.suzuki_app.fragments.ServiceFragment;
import com.ixredex.suzuki_app.fragments.ToursFragment;
import com.ixredex.suzuki_app.fragments.tourtracking.TourTrackingFragment;
import com.ixredex.suzuki_app.fragments.tourtracking.TourTrackingFragmentPresenter;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.LocationRequestHelper;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.FileOutputGPX;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.model.TempRoute;
import com.ixredex.suzuki_app.push.firebase.MyInstanceIDService;
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.DateFormat;
import com.ixredex.suzuki_app.utility.GPSTracker;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.MainActivityVariantHelper;
import com.ixredex.suzuki_app.utility.RatingHelper;
import com.ixredex.suzuki_app.utility.Utility;
import com.ixredex.suzuki_app.utility.view.custom.CollapsingToolbarImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity {

	/**
	 * Preference file and key for the last app versionCode the release-notes popup was handled
	 * for; showUpdatePopUp compares against it.
	 */
	private static final String PRIVATE_PREF = "myapp";
	private static final String VERSION_KEY = "version_number";

	/**
	 * Set first thing in onCreate; lambdas in this class and other code call back into the
	 * activity through it.
	 */
	public static MainActivity activity;
	/**
	 * Shared token for every Endpoints and Auth call; initUser replaces it with the logged-in
	 * user's own token.
	 */
	public static String authToken;

	/**
	 * Request codes checked in onActivityResult; a RESULT_OK result for either one reloads the
	 * tour list or the edited tour.
	 */
	public static final int REQUESTCODE_SAVETOUR = 101;
	public static final int REQUESTCODE_EDITTOUR = 102;

	public Typeface headFace;
	public Typeface regularFace;
	public Typeface boldFace;
	public Typeface midFace;

	public SharedPreferences prefs;
	public User user;

	GPSTracker gps;
	public boolean togglelocation;
	/**
	 * Ids of groups counted as toggled right now, rebuilt from groupsToggledWithTimestamp by
	 * updateGroupsToggled(false).
	 */
	public ArrayList<Integer> groupsToggled = new ArrayList<>();

	/**
	 * Keys are group ids as strings; values are millisecond timestamps as strings, parsed with
	 * Long.parseLong and compared with Date.getTime().
	 */
	public HashMap<String, String> groupsToggledWithTimestamp;

	/**
	 * Updated right after the replace transaction is committed; lastFragment keeps the previous
	 * one for the back-press helper.
	 */
	public Fragment currentFragment;
	public Fragment lastFragment;

	private AppBarLayout appBarLayout;
	private CollapsingToolbarImageView toolbarImageView = null;

	BottomNavigationView bottomNavigationView;

	/**
	 * Route whose GPX export is finished in onActivityResult once the user has picked a target
	 * URI.
	 */
	public TempRoute currentRoute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_main);

		// The typefaces must be loaded before initToolbar, which applies headFace to the
		// collapsing toolbar titles.
		headFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROHeadline.otf");
		regularFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPRORegular.otf");
		boldFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROBold.otf");
		midFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROMedium.ttf");

		initUser();
		initToolbar();

		// Reassigned here because initUser sets prefs only in some of its paths.
		prefs = getSharedPreferences("user", Context.MODE_PRIVATE);

		togglelocation = prefs.getBoolean("toggleLocation", false);

		// Any failure while reading the stored map, including an empty or missing entry, ends in
		// the catch, which starts with an empty map; updateGroupsToggled needs a non-null map.
		try {
			Gson gson = new Gson();
			groupsToggledWithTimestamp = gson.fromJson(prefs.getString("groupsToggledWithTimestamp", ""), HashMap.class);
			Log.d("updateGroupsToggled", "START-HASH: " + groupsToggledWithTimestamp.toString());

			if (groupsToggledWithTimestamp == null) {
				groupsToggledWithTimestamp = new HashMap<>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			groupsToggledWithTimestamp = new HashMap<>();
		}

		updateGroupsToggled(false);

		// Only on a fresh start; after recreation the fragment manager restores the fragment that
		// was shown.
		if (savedInstanceState == null) {
			changeFragment(new HomeFragment());
			try {
				colorClickedButton(findViewById(R.id.my_home_button_overlay));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// On tablets the profile picture in the sidebar opens the bike screen.
		if(LayoutUtility.isTablet(this)) {
			View profileButton = findViewById(R.id.left_drawer).findViewById(R.id.userPic);
			profileButton.setOnClickListener(v -> changeFragment(new MyBikeFragment()));
		}
		colorClickedButton();

		showUpdatePopUp();

		if (!LayoutUtility.isTablet(this)) {

			bottomNavigationView = findViewById(R.id.navigation);
			updateBottomnavigationTheme(getCurrentTheme());

			// Community and tours need a logged-in user, and tours also needs location permission;
			// returning false tells the navigation view not to mark the item as selected, so the
			// highlight stays on the current tab.
			BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
				switch (item.getItemId()) {
					case R.id.button_community:
						if (activity.user != null && !activity.user.getLoggedIn()) {
							activity.user.showLoginRegisterPopup(this, this);
							return false;
						}
						activity.changeFragment(new GroupListFragment());
						return true;
					case R.id.button_tours:
						if (activity.user != null && !activity.user.getLoggedIn()) {
							activity.user.showLoginRegisterPopup(this, this);
							return false;
						}
						// Utility.permissions returns whether both location permissions are
						// already held; when it returns false the tab switch is refused.
						if (Utility.permissions(activity, 0, null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
							activity.changeFragment(new ToursFragment());
							return true;
						}
						return false;
					case R.id.button_service:

						if (LayoutUtility.isTablet(activity)) {
							activity.changeFragment(new ServiceFragment());
						} else {
							activity.changeFragment(ServiceContainerFragment.newInstance());
						}
						return true;
					case R.id.button_info_account:

						if (LayoutUtility.isTablet(activity)) {
							activity.changeFragment(new InfoFragment());
						} else {
							activity.changeFragment(new InfoContainerFragment());
						}


						return true;
					// Any other item id, such as the home entry, shows the home screen.
					default:
						activity.changeFragment(new HomeFragment());

						return true;
				}
			};
			bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		}
		// Runs last so a deep link replaces the home fragment shown above.
		handleDeeplink(getIntent());
	}

	/**
	 * An ongoing tour recording wins over any push payload; otherwise the "type" extra picks the
	 * screen. Chat and shared-route links pass all intent extras on as the fragment's arguments;
	 * unknown types leave the current screen.
	 */
	private void handleDeeplink(Intent intent) {
		if (intent == null) {
			return;
		}
		if (LocationRequestHelper.getRequesting(this)) {
			changeFragmentToTourTrackingFragment();
		} else if (intent.hasExtra("type")) {
			final String type = intent.getStringExtra("type");
			switch (type) {
				case "shared_route":
				case "chat_message":
					changeFragment(new GroupListFragment(), new Bundle(intent.getExtras()));
					break;
				case "new_facebook_post":
				case "new_event":
				case "new_youtube_video":
				case "new_news":
					changeFragment(new FeedFragment());
					break;
			}
		}

	}

	/**
	 * On phones the navigation item is selected after the fragment change so that the tours tab is
	 * highlighted too.
	 */
	public void changeFragmentToToursFragment() {
		changeFragment(new ToursFragment());
		if (LayoutUtility.isTablet(this)) {
			colorClickedButton();
		} else {
			bottomNavigationView.setSelectedItemId(R.id.button_tours);
		}
	}

	/**
	 * The tab is selected before the tracking fragment is committed: selecting it runs the
	 * navigation listener, which may open ToursFragment, and the tracking fragment committed
	 * afterwards replaces it. When tours is already shown the selection is skipped.
	 */
	public void changeFragmentToTourTrackingFragment() {
		if (LayoutUtility.isTablet(this)) {
			colorClickedButton();
		} else if (!(currentFragment instanceof ToursFragment)) {
			bottomNavigationView.setSelectedItemId(R.id.button_tours);
		}
		final TourTrackingFragment fragment = new TourTrackingFragment();
		fragment.setPresenter(new TourTrackingFragmentPresenter(this, fragment));
		changeFragment(fragment);
	}

	/**
	 * The presenter receives the route and the current theme color before the container fragment
	 * is shown.
	 */
	public void changeFragmentToTourDetailFragment(final Route route) {

		final TourContainerFragment tourContainerFragment = TourContainerFragment.newInstance();
		tourContainerFragment.setPresenter(new TourContainerPresenter(this, tourContainerFragment, route, getCurrentTheme()));
		activity.changeFragment(tourContainerFragment);
	}


	/**
	 * Keeps the bottom bar tint in step with every theme change made through the base class.
	 */
	@Override
	public void setSelectedTheme(int selectedTheme) {
		super.setSelectedTheme(selectedTheme);
		updateBottomnavigationTheme(selectedTheme);
	}

	/**
	 * Checked items take the theme color; unchecked items and the empty state set, which matches
	 * any state and serves as fallback, are grey. ColorStateList uses the first matching set, so
	 * the checked entry must stay first. Phones only, and only once the bar has been looked up in
	 * onCreate.
	 */
	private void updateBottomnavigationTheme(int selectedTheme) {
		if (!LayoutUtility.isTablet(this) && bottomNavigationView != null) {
			ColorStateList csl = new ColorStateList(
					new int[][]{
							new int[]{android.R.attr.state_checked},
							new int[]{-android.R.attr.state_checked},
							new int[]{}
					},
					new int[]{
							selectedTheme,
							ContextCompat.getColor(this, R.color.grey),
							ContextCompat.getColor(this, R.color.grey)
					}
			);

			bottomNavigationView.setItemTextColor(csl);
			bottomNavigationView.setItemIconTintList(csl);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-filters toggled groups by age each time the screen becomes visible, so groups older
		// than the limit drop out.
		updateGroupsToggled(false);
	}

	@Override
	public void onResume() {
		RatingHelper.checkForRating(activity, 7);
		super.onResume();
	}


	/**
	 * Reads versionCode and versionName of the installed package; if versionCode is higher than
	 * the stored one, release notes are shown when a name was read and the new code is stored.
	 * Fencing starts right away only when no newer version was found; otherwise it waits for the
	 * notes dialog to be cancelled.
	 */
	public void showUpdatePopUp() {
		int newVersion = 0;

		String appVersion = null;
		SharedPreferences pref = getSharedPreferences(PRIVATE_PREF, MODE_PRIVATE);
		int currentVersion = pref.getInt(VERSION_KEY, 0);

		try {
			PackageInfo pInfo;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			newVersion = pInfo.versionCode;
			appVersion = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (newVersion > currentVersion) {
			if (appVersion != null)
				showWhatsNewDialog(appVersion);

			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(VERSION_KEY, newVersion);
			editor.apply();
		} else {
			initFencing();
		}
	}

	private void showWhatsNewDialog(String versionName) {
		// Server notes arrive as HTML text; on failure the notes bundled in string resources are
		// shown instead.
		Endpoints.getUpdateNotes(authToken, versionName, "android", new Callback() {
			@Override
			public void success(Object o, Response response) {
				updateNotesDialog((String) o);
			}

			@Override
			public void failure(RetrofitError error) {
				updateNotesDialog(MainActivity.this.getResources().getString(R.string.update_popup));
			}
		});
	}

	private void updateNotesDialog(String html) {
		HtmlDialog dialog = new HtmlDialog(this);
		dialog.setTitle(getResources().getString(R.string.update_dialog_title));
		// Geofencing on an update launch starts from this cancel listener.
		dialog.setOnCancelListener(dialog1 -> initFencing());
		dialog.setPositiveButton((dialog12, which) -> dialog12.dismiss());
		dialog.show();
		dialog.setHTML(html);
	}

	/**
	 * With a usable static token the user comes from the "AuthUser" intent extra, takes over its
	 * own token, is marked logged in and has its Firebase instance token sent to the server.
	 * Otherwise the user is read from the "biker" preference JSON, or a logged-out placeholder
	 * with one default Bike is built. In the first path user stays null when the extra is absent.
	 */
	public void initUser() {
		if (authToken != null && !authToken.equals("") && !authToken.equals("none")) {
			prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
			user = (User) getIntent().getExtras().getSerializable("AuthUser");
			if (user != null) {
				authToken = user.getToken();
				user.setLoggedIn(true);
				FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						MyInstanceIDService.sendRegistrationToServer(instanceIdResult.getToken());
					}
				});

			}

		} else {
			prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
			if (!prefs.getString("biker", "").equals("")) {
				Gson gson = new Gson();
				user = gson.fromJson(prefs.getString("biker", ""), User.class);
			} else {
				user = new User("Max Mustermann", "", "", "");
				List<Bike> bikes = new ArrayList<>();
				bikes.add(new Bike());
				user.setBikes(bikes);
				user.setLoggedIn(false);
			}
		}

	}


	/**
	 * Opens the system chooser with the text; if no app can handle it the exception is only
	 * logged.
	 */
	public void share(String text) {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = text;
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			activity.startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image and logo wiring only exists when the layout has a toolbar image view.
	 */
	public void initToolbar() {
		toolbarImageView = findViewById(R.id.toolbar_imageview);
		if (toolbarImageView != null) {
			appBarLayout = findViewById(R.id.app_bar_layout);
			toolbarImageView.setAppBarLayout(appBarLayout, (NestedScrollView) findViewById(R.id.scroll));

			View logo = findViewById(R.id.toolbar_suzuki_logo);
			// verticalOffset runs from 0 when expanded to minus the total scroll range when
			// collapsed, so alpha goes from 1 to 0; with a range of 300 and offset -150 the logo
			// alpha is -0.5 + 1 = 0.5. The float cast keeps the division from truncating to 0.
			appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (AppBarLayout appBarLayout, int verticalOffset) -> logo.setAlpha((float) verticalOffset / appBarLayout.getTotalScrollRange() + 1));
		}

		Toolbar toolbar = findViewById(R.id.list_toolbar);
		setSupportActionBar(toolbar);

		CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
		if (collapsingToolbar != null) {
			collapsingToolbar.setExpandedTitleTypeface(headFace);
			collapsingToolbar.setCollapsedTitleTypeface(headFace);
		}

		setToolbarBackgroundColor(getCurrentTheme());
		getSupportActionBar().setTitle(getString(R.string.suzuki_motorrad));
	}

	/**
	 * Ignored on tablets; on phones the title is set both on the action bar and on the collapsing
	 * layout, which draws its own title.
	 */
	public void setToolbarTitle(String title) {
		if (LayoutUtility.isTablet(this)) {
			return;
		}
		getSupportActionBar().setTitle(title);

		CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
		if (collapsingToolbar != null) {
			collapsingToolbar.setTitle(title);
		}
	}


	/**
	 * Switches the up indicator between the back and home drawables along with its visibility.
	 */
	public void setToolbarBackEnabled(boolean state) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(state);
			getSupportActionBar().setHomeAsUpIndicator(state ? R.drawable.topbar_back : R.drawable.topbar_home);
		}
	}

	/**
	 * On tablets the plain toolbar is colored and the TextView showing the title gets headFace;
	 * the loop stops at the first such child. On phones both content scrim and background are set
	 * so the collapsed and expanded bar show the same color.
	 */
	public void setToolbarBackgroundColor(int color) {
		if (LayoutUtility.isTablet(this)) {
			Toolbar toolbar = findViewById(R.id.list_toolbar);
			if (toolbar != null) {
				toolbar.setBackgroundColor(color);
				toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
				for (int i = 0; i < toolbar.getChildCount(); ++i) {
					View child = toolbar.getChildAt(i);
					if (child instanceof TextView) {
						TextView tv = (TextView) child;
						if (tv.getText().equals(toolbar.getTitle())) {
							tv.setTypeface(headFace);
							return;
						}
					}
				}

			}
		} else {
			CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
			if (collapsingToolbar != null) {
				collapsingToolbar.setContentScrimColor(color);
				collapsingToolbar.setBackgroundColor(color);
			}
		}
	}

	/**
	 * Only the five top-level phone screens get a header image; any other fragment, and every
	 * tablet fragment, gets 0, which means no image and a locked app bar.
	 */
	public void changeFragment(Fragment f) {
		int resId = 0;
		if (!LayoutUtility.isTablet(this)) {
			if (f instanceof HomeFragment) {
				resId = R.drawable.toolbar_img_home;
			} else if (f instanceof ServiceContainerFragment) {
				resId = R.drawable.toolbar_img_service;
			} else if (f instanceof GroupListFragment) {
				resId = R.drawable.toolbar_img_community;
			} else if (f instanceof ToursFragment) {
				resId = R.drawable.toolbar_img_tours;
			} else if (f instanceof InfoContainerFragment) {
				resId = R.drawable.toolbar_img_info_account;
			}
		}
		changeFragment(f, resId);
	}

	/**
	 * Hides the keyboard of the outgoing fragment first; a fragment without a view throws here and
	 * the failure is only logged.
	 */
	private void changeFragment(Fragment f, int resId) {
		if (currentFragment != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				inputManager.hideSoftInputFromWindow(currentFragment.getView().getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Fade animations are only used above API level 23.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		// commit only schedules the transaction, so currentFragment points at the new fragment
		// before its view exists.
		transaction.replace(R.id.fragment_container, f).commit();
		lastFragment = currentFragment;
		currentFragment = f;
		colorClickedButton();
		// A header image is shown and the bar may be dragged only when the layout has the image
		// view and resId is not 0.
		boolean scrollable = toolbarImageView != null && resId != 0;
		if (appBarLayout != null) {
			final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
			// A fresh Behavior per change replaces the previous drag callback, so the captured
			// scrollable value always belongs to the current screen.
			final AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
			// the app bar can only be dragged when a toolbar image is shown
			behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
				@Override
				public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
					return scrollable;
				}
			});
			lp.setBehavior(behavior);
		}
		if (scrollable) {
			toolbarImageView.setImageResource(resId);
		} else if (toolbarImageView != null) {
			toolbarImageView.setImageDrawable(null);
		}
	}

	/**
	 * Arguments are attached before the fragment is handed to the transaction.
	 */
	public void changeFragment(Fragment f, Bundle bundle) {
		f.setArguments(bundle);
		changeFragment(f);
	}

	/**
	 * Makes the given view inside toolbar act as a back button by routing clicks to onBackPressed.
	 */
	public void initBackbutton(View toolbar, int back_button_id) {

		toolbar.findViewById(back_button_id).setClickable(true);
		toolbar.findViewById(back_button_id).setOnClickListener(v -> activity.onBackPressed());

	}


	/**
	 * With no tracker yet, one is created: if location is available and groups are toggled, the
	 * tracker gets the main-activity flag and the token; with no toggled groups one startup
	 * location is sent. If location is unavailable but groups are toggled, a dialog offers the
	 * system location settings. With a tracker already present, a startup location is sent and the
	 * tracker is stopped and dropped once no groups remain, so the next call builds a new one.
	 */
	public void proofLocationToggling() {

		if (gps == null) {

			gps = new GPSTracker(MainActivity.this);

			// check if GPS enabled
			if (gps.canGetLocation()) {
				if (groupsToggled.size() > 0) {
					gps.setMainActivity(true);
					gps.authToken = authToken;
				} else {
					Auth.locationOnStartup(authToken, gps.getLatitude(), gps.getLongitude(), new Callback() {
						@Override
						public void success(Object o, Response response) {
							Log.d("locationOnStartup", "success");
						}

						@Override
						public void failure(RetrofitError error) {
							Log.d("locationOnStartup", "error");
						}
					});
				}
			} else if (groupsToggled.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.gps_disabled_message)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								(dialog, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
						.setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
				AlertDialog alert = builder.create();
				alert.show();
			}

		} else {
			Auth.locationOnStartup(authToken, gps.getLatitude(), gps.getLongitude(), new Callback() {
				@Override
				public void success(Object o, Response response) {
					Log.d("locationOnStartup", "success");
				}

				@Override
				public void failure(RetrofitError error) {
					Log.d("locationOnStartup", "error");
				}
			});


			if (groupsToggled.size() == 0) {
				gps.stopUsingGPS();
				gps = null;

			}
		}

	}

	/**
	 * The toggled list is folded into the timestamp map before saving, so the stored JSON holds
	 * only groups still toggled with their original timestamps.
	 */
	@Override
	protected void onStop() {

		super.onStop();
		SharedPreferences.Editor editor = prefs.edit();


		try {

			updateGroupsToggled(true);
			Gson gson = new Gson();
			String json = gson.toJson(groupsToggledWithTimestamp);
			editor.putString("groupsToggledWithTimestamp", json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only a logged-out user is written to "biker"; for a logged-in user, or when user is null
		// and the NullPointerException path runs, the stored "biker" JSON is read and written back
		// unchanged.
		try {
			if (!activity.user.getLoggedIn()) {
				Gson gson = new Gson();
				String json = gson.toJson(user);
				editor.putString("biker", json);
			} else {

				if (!prefs.getString("biker", "").equals("")) {
					Gson gson = new Gson();
					User old_user = gson.fromJson(prefs.getString("biker", ""), User.class);
					String json = gson.toJson(old_user);
					editor.putString("biker", json);
				}

			}

		} catch (NullPointerException e) {
			if (!prefs.getString("biker", "").equals("")) {
				Gson gson = new Gson();
				User old_user = gson.fromJson(prefs.getString("biker", ""), User.class);
				String json = gson.toJson(old_user);
				editor.putString("biker", json);
			}
		}

		// All preference changes are applied together in one apply call.
		editor.apply();
	}

	@Override
	public void onBackPressed() {
		// The variant helper decides first; the default back behavior runs only when it returns
		// false.
		if (!MainActivityVariantHelper.handleOnBackPressed(activity, currentFragment, lastFragment)) {
			super.onBackPressed();
		}
	}


	/**
	 * Maps the current fragment to its sidebar entry on tablets; fragments not listed leave the
	 * highlight unchanged, and phones are not affected.
	 */
	public void colorClickedButton() {
		if (LayoutUtility.isTablet(this)) {
			if (currentFragment instanceof DealerDetailFragment) {
				colorClickedButton(findViewById(R.id.service_button));
			} else if (currentFragment instanceof DealerDetailNoDialogFragment) {
				colorClickedButton(findViewById(R.id.service_button));
			} else if (currentFragment instanceof DealerSearchFragment) {
				colorClickedButton(findViewById(R.id.service_button));
			} else if (currentFragment instanceof TourContainerFragment) {
				colorClickedButton(findViewById(R.id.tours_button));
			} else if (currentFragment instanceof ToursFragment) {
				colorClickedButton(findViewById(R.id.tours_button));
			} else if (currentFragment instanceof HomeFragment) {
				colorClickedButton(findViewById(R.id.my_home_button));
			} else if (currentFragment instanceof MyBikeFragment) {
				colorClickedButton(findViewById(R.id.my_bike_button));
			}
		}
	}

	/**
	 * All seven overlays are hidden first, then only the overlay whose button is the same view
	 * object as clickedButton is shown and tinted; a view matching none of the buttons leaves
	 * every overlay hidden.
	 */
	public void colorClickedButton(View clickedButton) {
		if (LayoutUtility.isTablet(activity)) {

			RelativeLayout home = findViewById(R.id.my_home_button);
			RelativeLayout bike = findViewById(R.id.my_bike_button);
			RelativeLayout news = findViewById(R.id.news_button);
			RelativeLayout service = findViewById(R.id.service_button);
			RelativeLayout community = findViewById(R.id.community_button);
			RelativeLayout tours = findViewById(R.id.tours_button);
			RelativeLayout info =  findViewById(R.id.info_account_button);

			RelativeLayout home_overlay = findViewById(R.id.my_home_button_overlay);
			RelativeLayout bike_overlay = findViewById(R.id.my_bike_button_overlay);
			RelativeLayout news_overlay = findViewById(R.id.news_button_overlay);
			RelativeLayout service_overlay = findViewById(R.id.service_button_overlay);
			RelativeLayout community_overlay = findViewById(R.id.community_button_overlay);
			RelativeLayout tours_overlay = findViewById(R.id.tours_button_overlay);
			RelativeLayout info_overlay = findViewById(R.id.info_account_button_overlay);

			home_overlay.setVisibility(View.GONE);
			bike_overlay.setVisibility(View.GONE);
			news_overlay.setVisibility(View.GONE);
			service_overlay.setVisibility(View.GONE);
			community_overlay.setVisibility(View.GONE);
			tours_overlay.setVisibility(View.GONE);
			info_overlay.setVisibility(View.GONE);

			if (clickedButton == home) {
				home_overlay.setVisibility(View.VISIBLE);
				ColorUtility.tint(home_overlay.getBackground(), getResources().getColor(R.color.black_overlay));
			} else if (clickedButton == bike) {
				bike_overlay.setVisibility(View.VISIBLE);
				ColorUtility.tint(bike_overlay.getBackground(), getResources().getColor(R.color.black_overlay));
			} else if (clickedButton == news) {
				news_overlay.setVisibility(View.VISIBLE);
				ColorUtility.tint(news_overlay.getBackground(), getResources().getColor(R.color.black_overlay));
			} else if (clickedButton == service) {
				service_overlay.setVisibility(View.VISIBLE);
				ColorUtility.tint(service_overlay.getBackground(), getResources().getColor(R.color.black_overlay));
			} else if (clickedButton == community) {
				community_overlay.setVisibility(View.VISIBLE);
				ColorUtility.tint(community_overlay.getBackground(), getResources().getColor(R.color.black_overlay));
			} else if (clickedButton == tours) {
				tours_overlay.setVisibility(View.VISIBLE);
				ColorUtility.tint(tours_overlay.getBackground(), getResources().getColor(R.color.black_overlay));
			} else if (clickedButton == info) {
				info_overlay.setVisibility(View.VISIBLE);
				ColorUtility.tint(info_overlay.getBackground(), getResources().getColor(R.color.black_overlay));
			}


		}
	}

	@SuppressWarnings("unchecked")
	private void updateGroupsToggled(boolean fill) {
		Date currentTime = new Date();
		Log.d("updateGroupsToggled", "BEFORE-Array: " + groupsToggled.toString());
		Log.d("updateGroupsToggled", "BEFORE-Hash: " + groupsToggledWithTimestamp.toString());

		if (fill) { // here i have to transform groupsToggled(ArrayList) to groupsToggledWithTimestamp(Hashmap)
			HashMap<String, String> newMap = new HashMap<>();
			if (groupsToggled.size() > 0) {
				for (int i = 0; i < groupsToggled.size(); i++) {
					if (groupsToggledWithTimestamp.containsKey(Integer.toString(groupsToggled.get(i)))) {
						long timestamp = Long.parseLong(groupsToggledWithTimestamp.get(Integer.toString(groupsToggled.get(i))));
						newMap.put(Integer.toString(groupsToggled.get(i)), Long.toString(timestamp));
					}
				}
			}
			groupsToggledWithTimestamp = newMap;
		} else { //here i have to transform groupsToggledWithTimestamp to groupsToggled(ArrayList)
			ArrayList<Integer> activeGroups = new ArrayList<>();
			for (Map.Entry<String, String> entry : groupsToggledWithTimestamp.entrySet()) {
				long oldTime = Long.parseLong(groupsToggledWithTimestamp.get(entry.getKey()));
				// If hoursInMilli is 3,600,000, a stamp 28,000,000 ms old gives 7 and stays
				// active, while one 28,800,000 ms old gives 8 and is dropped.
				long difference = (currentTime.getTime() - oldTime) / DateFormat.hoursInMilli;
				if (difference < 8) {
					activeGroups.add(Integer.parseInt(entry.getKey()));
				}
			}
			groupsToggled = activeGroups;
		}
		proofLocationToggling();
		Log.d("updateGroupsToggled", "AFTER-Array: " + groupsToggled.toString());
		Log.d("updateGroupsToggled", "AFTER-Hash: " + groupsToggledWithTimestamp.toString());
	}

	/**
	 * Fencing starts right away when location permission is held; otherwise Utility.permissions is
	 * given a request code and a message, and the answer arrives in onRequestPermissionsResult.
	 */
	private void initFencing() {
		if (Utility.permissions(this, 47110815, getResources().getString(R.string.Error_Permission_Location_needed), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			new FenceStarter(this, this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Matches the request code from initFencing: the location check is re-run and fencing is
		// started.
		if (requestCode == 47110815) {
			proofLocationToggling();
			new FenceStarter(this, this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home or up arrow follows the same path as the system back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("MainActivity", "onActivityResult");
		// A GPX export runs only with returned data and a current route that reports itself valid
		// for saving.
		if (requestCode == FileOutputGPX.REQUEST_URI_PERMISSION && data != null && currentRoute != null && currentRoute.validForSaving()) {
			Uri uri = data.getData();
			Log.d("MainActivity", "onActivityResult= " + requestCode + "\n\tURI= " + uri);
			int takeFlags = data.getFlags();
			// Only the read and write grant bits are kept, since takePersistableUriPermission
			// accepts no other flags; persisting them keeps access to the picked file.
			takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Persist the granted URI permission
			getContentResolver().takePersistableUriPermission(uri, takeFlags);
			new FileOutputGPX().generateGPX(activity, authToken, currentRoute.getRouteId(), currentRoute.getName(), uri);
		} else if(requestCode == REQUESTCODE_SAVETOUR && resultCode == RESULT_OK) {
			changeFragment(new ToursFragment());
		} else if(requestCode == REQUESTCODE_EDITTOUR && resultCode == RESULT_OK) {
			RequestHelper.makeRequest(this, new RequestHelper.Request() {
				@Override
				public void action(Callback callback) {
					// The edited route's id comes from the "ARG_RouteId" extra, defaulting to 0;
					// on success its detail screen opens, and failures are ignored.
					Endpoints.getRouteDetail(authToken, data.getIntExtra("ARG_RouteId", 0), callback);
				}

				@Override
				public void onSuccess(Object response) {
					changeFragmentToTourDetailFragment(((RouteDetail)response).getRoute());
				}

				@Override
				public void onFailure(RetrofitError error) {

				}
			}, null);
		}
	}

	/**
	 * The dealer is stored on the local user before the server call; a null dealer is sent as -1
	 * and both outcomes are only logged.
	 */
	public void saveFavouriteDealer(Dealer dealer) {

		user.setMyDealer(dealer);

		Auth.saveFavDealer(authToken, dealer != null ? dealer.getDealernr() : -1, new Callback() {
			@Override
			public void success(Object o, Response response) {
				Log.d("Response", "saveFavouriteDealer - success\n\t" + response);
			}

			@Override
			public void failure(RetrofitError error) {
				Log.d("Response", "saveFavouriteDealer - failure\n\t" + error);
			}
		});
	}

}
