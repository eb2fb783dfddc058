/*
 * Acts as the app-wide coordinator: it holds the chosen bird language, the pixel-friendly flag and
 * the drawer-discovered flag, and it routes user actions to the local database and the network
 * layer, mostly on the shared executor. It registers itself on the Otto bus, so it receives
 * sign-in and dead events and also produces cloud-activation, person-search and sightings-refresh
 * events. Each producer returns a stored field, so a subscriber that registers later still gets
 * the latest result until the matching clear method resets it to null. The getters reflect saved
 * preferences only after initializeFirstTime or initializeEveryColdStart has run.
 */
package com.welletro.justbirds.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.lanbebex.utils.misc.GlobalUtils;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.lanbebex.utils.ui.Toasts;
import com.welletro.justbirds.R;
import com.welletro.justbirds.component.AlarmHandler;
import com.welletro.justbirds.model.BirdInfo;
import com.welletro.justbirds.model.MapSighting;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.model.db.GlobalSighting;
import com.welletro.justbirds.net.GoogleManager;
import com.welletro.justbirds.net.NetException;
import com.welletro.justbirds.net.NetManager;
import com.welletro.justbirds.net.job.SyncBirdsJob;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.utils.BirdsUtils;
import com.welletro.justbirds.utils.PrefsUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Bus;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import nl.qbusict.cupboard.CupboardFactory;

import timber.log.Timber;

public class StateManager {
	/**
	 * Language code used both for bird-name lookups and as a filter in the per-user map query.
	 */
	private String mBirdLanguage;
	private boolean isPixelFriendly;
	private boolean hasDiscoveredDrawer;
	private Bus mBus;
	private NetManager mNetManager;
	private DatabaseHandler mDatabaseHandler;
	private ExecutorService mExecutorService;
	private Picasso mPicasso;
	private GlobalSightingsDatabase mGlobalSightingsDatabase;
	/**
	 * The three event fields below are returned by the producer methods, and null means there is
	 * nothing to replay, since Otto skips producers that return null.
	 */
	private Events.RefreshSightings mRefreshSightingsEvent;
	private Events.CloudActivated mCloudActivatedEvent;
	private Events.FindPerson mFindPersonEvent;
	private GoogleManager mGoogleManager;
	private JobManager mJobManager;
	
	public StateManager(final Bus bus, final NetManager netManager, DatabaseHandler databaseHandler, ExecutorService executorService, Picasso picasso, GlobalSightingsDatabase database, GoogleManager googleManager, JobManager jobManager) {
		mBus = bus;
		mNetManager = netManager;
		mDatabaseHandler = databaseHandler;
		mExecutorService = executorService;
		mPicasso = picasso;
		mGlobalSightingsDatabase = database;
		mGoogleManager = googleManager;
		mJobManager = jobManager;
		// Registration comes last because the bus calls this object's producers right away; at
		// that point they all return null, so nothing is delivered yet.
		mBus.register(this);
	}
	
	// Steps to initialize a new application (first time ever)
	public void initializeFirstTime() {
		// Handle default language
		String deviceLanguage = Locale.getDefault().getLanguage();
		// Only ro, de, fr, da and sv keep the device language; any other value, such as a device
		// set to "es", falls back to "en".
		if ("ro".equals(deviceLanguage)) {
			deviceLanguage = "ro";
		} else if ("de".equals(deviceLanguage)) {
			deviceLanguage = "de";
		} else if ("fr".equals(deviceLanguage)) {
			deviceLanguage = "fr";
		} else if ("da".equals(deviceLanguage)) {
			deviceLanguage = "da";
		} else if ("sv".equals(deviceLanguage)) {
			deviceLanguage = "sv";
		} else {
			deviceLanguage = "en";
		}
		PrefsUtils.saveSetting("preferred_language", deviceLanguage);
		mBirdLanguage = deviceLanguage;

		// Initialize everything that needs to be done in the background
		mExecutorService.execute(new Runnable() {
			public void run() {
				mDatabaseHandler.triggerDatabaseInitialization();
			}
		});
	}
	
	// Steps to initialize the application on each cold start (starting a new process)
	public void initializeEveryColdStart() {
		// A first run skips the version comparison, so no upgrade job is queued.
		if (GlobalUtils.isFirstTime()) {
			Timber.d("Fist time running the app");
		} else {
			// If app is upgrading, replace previous version code with current one
			int previousVersionCode = GlobalUtils.getPreviousVersionCode();
			int currentVersionCode = MiscUtils.getCurrentVersionCode();
			// Example: stored 18 and current 25 logs the change, queues SyncBirdsJob because 18 <
			// 20, then stores 25. Equal or lower stored codes change nothing.
			if (previousVersionCode < currentVersionCode) {				
				Timber.d("Old version code " + previousVersionCode + " is replaced with new version code " + currentVersionCode);
				if (previousVersionCode < 20) {
					mJobManager.addJob(new SyncBirdsJob());
				}

				// Saving the new code after the check means the job is queued once per upgrade,
				// not on every start.
				GlobalUtils.saveVersionCode(currentVersionCode);
			}
		}

		Context context = BasicApplication.getContext();
		// Falls back to "en" when no language was ever saved.
		mBirdLanguage = PrefsUtils.getSetting("preferred_language", "en");
		isPixelFriendly = context.getResources().getBoolean(R.bool.is_pixel_friendly);
		hasDiscoveredDrawer = PrefsUtils.hasDiscoveredDrawer();
		
		// The sync alarm is set up again on every cold start.
		AlarmHandler.setupSyncAlarm();
	}
	
	// To be called when an event is triggered by request of the user
	public void setBirdLanguage(String chosenLanguage) {
		// The value is saved before the event is posted, so subscribers that call getBirdLanguage
		// see the new language.
		PrefsUtils.saveSetting("preferred_language", chosenLanguage);
		mBirdLanguage = chosenLanguage;
		// Active fragments need to be aware of this change
		mBus.post(new Events.UpdateLanguage());	
	}
	
	public String getBirdLanguage() {
		return mBirdLanguage;
	}
	
	public boolean isPixelFriendly() {
		return isPixelFriendly;
	}
	
	public boolean hasDiscoveredDrawer() {
		return hasDiscoveredDrawer;
	}
	
	public void setDiscoveredDrawer() {
		PrefsUtils.saveDiscoveredDrawer();
		hasDiscoveredDrawer = true;	
	}
	
	public boolean isCloudActivated() {
		// Checked live on each call rather than cached, so it follows Parse sign-in and sign-out
		// immediately.
		return ParseUser.getCurrentUser() != null;
	}
	
	public void signInGoogle() {
		// Each Google delegate does nothing when no GoogleManager was injected.
		if (mGoogleManager != null) {
			mGoogleManager.signInGoogle();
		}
	}
	
	public void connectGoogle(FragmentActivity activity) {
		if (mGoogleManager != null) {
			mGoogleManager.connectGoogle(activity);
		}
	}
	
	public void disconnectGoogle() {
		if (mGoogleManager != null) {
			mGoogleManager.disconnectGoogle();
		}
	}
	
	public boolean handleActivityResultGoogle(int requestCode, int resultCode, Intent data) {
		if (mGoogleManager != null) {
			return mGoogleManager.handleActivityResultGoogle(requestCode, resultCode, data);
		}
		// Without a GoogleManager the result is reported as not handled.
		return false;
	}
	
	public void onDialogGoogleDismissed() {
		if (mGoogleManager != null) {
			mGoogleManager.onDialogGoogleDismissed();
		}
	}

	@Subscribe
	public void onSignedInGoogleEvent(final Events.SignedInGoogle event) {
		
		// Ignored once Parse user setup is done. Otherwise the work runs off the bus thread
		// because every step is a network call.
		if (!mNetManager.isParseUserSetupDone()) {
			mExecutorService.execute(new Runnable() {
				public void run() {
					try {
						// An existing account logs in, stores the local user, pulls online
						// sightings and then pushes local ones, and refreshes the leaderboard. A
						// new account signs up and only pushes local sightings.
						if (mNetManager.isExistingParseUser(event.accountName)) {
							ParseUser parseUser = mNetManager.logInParseUser(event.accountName, event.name);
							Timber.d("Successfully logged in");
							mDatabaseHandler.insertUser(BirdsUtils.getCurrentUserId(), event.name);
							mNetManager.fetchOnlineSightings(true, parseUser);
							mNetManager.updateOnlineSightings();
							mNetManager.fetchLeaderboard();
						} else {
							mNetManager.signUpParseUser(event.accountName, event.name);
							Timber.d("Successful creating Parse user.");
							mDatabaseHandler.insertUser(BirdsUtils.getCurrentUserId(), event.name);
							mNetManager.updateOnlineSightings();
						}
						
						// The event is stored before posting, so it also reaches subscribers that
						// register later, until clearCloudActivatedEvent is called.
						mCloudActivatedEvent = new Events.CloudActivated();		
						mBus.post(produceCloudActivated());
						Toasts.show(R.string.success_sync);
					} catch (NetException ne) {
						Timber.w(ne, ne.getMessage());
						Toasts.show(R.string.error_sync);
					}
				}
			});				
		}
	}
	
	@Produce
	public Events.CloudActivated produceCloudActivated() {
		return mCloudActivatedEvent;
	}
	
	public void clearCloudActivatedEvent() {
		mCloudActivatedEvent = null;
	}
	
	@Subscribe
	public void onDeadEvent(DeadEvent deadEvent) {
		// Logs posts that had no subscriber, which helps spot events sent before a fragment
		// registered.
		Timber.d("Dead Event " + deadEvent.event);
	}
	
	// Events that do something
	
	public void addSighting(final String birdId, final Location location) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				// The local insert comes first; the upload runs only when a Parse user exists, and
				// it reads from the stored data.
				mDatabaseHandler.insertSighting(birdId, BirdsUtils.getCurrentUserId(), location, 0, null, false);
				// TODO: reuse this code with deleteSighting
				if (isCloudActivated()) {
					mNetManager.updateOnlineSightings();
				}
			}
		});
	}
	
	public void deleteSighting(final String birdId) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				// The row is flagged, not removed, and the per-user map query filters out flagged
				// rows with is_deleted = 0.
				mDatabaseHandler.markSightingDeleted(birdId);
				// TODO: reuse this code with addSighting					
				if (isCloudActivated()) {
					mNetManager.updateOnlineSightings();
				}
			}
		});
	}
	
	// Called to delete a photo locally and in Parse
	public void deletePhoto(
			final String photoId, final String birdId, final String 
			birdObjectId, final String photoObjectId) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				// Remote deletion comes first; the local photo is removed only if the server
				// reports success, so a failure leaves both sides unchanged.
				boolean success = mNetManager.deletePhoto(birdObjectId, photoObjectId);
				if (success) {
					mDatabaseHandler.deletePhoto(photoId, birdId);
				}
			}
		});
	}
	
	// Called to update/nullify showcase locally and in Parse
	public void setShowcase(
			final String birdId, final String photoId, final String birdObjectId, final String photoObjectId) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				// Same order as deletePhoto: the local showcase changes only after the server
				// accepts it.
				boolean success = mNetManager.setShowcasePhoto(birdObjectId, photoObjectId);
				if (success) {
					mDatabaseHandler.setShowcase(birdId, photoId);
				}
			}
		});
	}
	
	public void downloadRegion(final String region) {
		// Runs on the caller's thread with no executor hop; any background work is left to
		// NetManager.
		mNetManager.downloadRegionAsync(region);
	}
	
	public void followPerson(final ParseUser user) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				try {				
					// The event and toast come only after the server call succeeds; a NetException
					// is only logged, so the user sees nothing.
					mNetManager.followPerson(user);
					mBus.post(new Events.FollowPerson());
					Toasts.showLong(R.string.you_are_following, user.getString("name"));						
				} catch (NetException ne) {
					Timber.w(ne, ne.getMessage());
				}
			}
		});
	}
	
	public void unfollowPerson(final User user) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				try {				
					// The local user row is removed only after the server unfollow succeeds.
					mNetManager.unfollowPerson(user);
					mDatabaseHandler.removeUser(user.userId);
					Toasts.showLong(R.string.you_stop_following, user.name);						
				} catch (NetException ne) {
					Timber.w(ne, ne.getMessage());
				}
			}
		});
	}

	public void findPerson(final String textQuery) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				List<ParseUser> parseUsers = mNetManager.findPerson(textQuery);
				// A null result posts nothing, and any earlier search result stays stored for the
				// producer.
				if (parseUsers != null) {
					mFindPersonEvent = new Events.FindPerson(parseUsers);					
					mBus.post(produceFindPerson());
				}
			}
		});
	}

	@Produce
	public Events.FindPerson produceFindPerson() {
		return mFindPersonEvent;
	}
	
	public void clearFindPersonEvent() {
		mFindPersonEvent = null;
	}
	
	public List<ParseUser> getFollowing() {
		// Needs a signed-in Parse user, because it reads the list from the current user.
		return ParseUser.getCurrentUser().getList("following");
	}
	
	public void refreshLeaderboard() {
		// Does nothing without a Parse user.
		if (isCloudActivated()) {
			mExecutorService.execute(new Runnable() {
				public void run() {
					mNetManager.fetchLeaderboard();
				}
			});
		}
	}

	public void refreshSightingsMap() {
		// Mark the refresh as in progress. Events.RefreshSightings will be pulled when the fragment is ready		
		mRefreshSightingsEvent = new Events.RefreshSightings(Events.EVENT_TYPE_PROGRESS);
		// While the fetch runs, the producer replays this progress event, so a fragment registering
		// mid-refresh can show progress.
		mBus.post(produceRefreshSightings());

		mExecutorService.execute(new Runnable() {
			public void run() {		
				// Check for timestamp of most recent sighting
				Date since = new Date(0);
				GlobalSighting sightingLatest = CupboardFactory.cupboard().withDatabase(mGlobalSightingsDatabase.getReadableDatabase()).
					query(GlobalSighting.class).orderBy("timestamp DESC").get();
				// The newest stored timestamp becomes the lower bound, so later refreshes fetch
				// only sightings updated since then.
				if (sightingLatest != null) {
					since = new Date(sightingLatest.timestamp);
				}
				// Fetch latest map sightings from Parse
				List<ParseObject> sightingsList = mNetManager.fetchAllMapSightings(since);					
				Timber.d("Fetched " + sightingsList.size() + " global sightings");
				// Populate local database with new global sightings
				if (sightingsList.size() > 0) {					
					List<GlobalSighting> sightingList = new ArrayList<GlobalSighting>();
					for (ParseObject sighting : sightingsList) {
						GlobalSighting summarySighting = new GlobalSighting();
						summarySighting.birdAvibaseId = sighting.getString("bird_avibase_id");
						ParseGeoPoint point = sighting.getParseGeoPoint("location");
						summarySighting.latitude = point.getLatitude();
						summarySighting.longitude = point.getLongitude();
						// The server update time is stored, and it becomes the "since" bound for
						// the next refresh.
						summarySighting.timestamp = sighting.getUpdatedAt().getTime();
						sightingList.add(summarySighting);
					}
					CupboardFactory.cupboard().withDatabase(mGlobalSightingsDatabase.getWritableDatabase()).put(sightingList);					
				}

				// Populate local list of global sightings with local info
				List<GlobalSighting> globalSightings = CupboardFactory.cupboard().withDatabase(mGlobalSightingsDatabase.getReadableDatabase()).
					query(GlobalSighting.class).list();
				Timber.d("Total number of global sightings: " + globalSightings.size());
				List<MapSighting> mapSightings = new ArrayList<MapSighting>();
				for (GlobalSighting globalSighting : globalSightings) {
					MapSighting mapSighting = new MapSighting();
					mapSighting.birdId = globalSighting.birdAvibaseId;

					// Assign local info
					BirdInfo birdInfo = mDatabaseHandler.getBirdInfo(mapSighting.birdId, getBirdLanguage());
					mapSighting.birdName = birdInfo.birdName;
					mapSighting.latinName = birdInfo.birdLatinName;
					mapSighting.isUnavailable = birdInfo.isUnavailable;						
					
					// Assign location
					mapSighting.location = new Location("Parse");
					mapSighting.location.setLatitude(globalSighting.latitude);
					mapSighting.location.setLongitude(globalSighting.longitude);
					mapSightings.add(mapSighting);
				}
				// The result replaces the progress event, is posted, then cleared, so a fragment
				// registering later does not replay a stale list.
				mRefreshSightingsEvent = new Events.RefreshSightings(mapSightings);
				mBus.post(produceRefreshSightings());
				clearRefreshSightings();
			}
		});    			
	}

	public void refreshSightingsMap(final User user) {
		// Unlike the global refresh, no progress event is posted first, and data comes only from
		// the local content provider.
		mExecutorService.execute(new Runnable() {
			public void run() {
				String 	userId = user.userId;
				List<MapSighting> mapSightings = new ArrayList<MapSighting>();
				String[] projection = SightingsFullQuery.PROJECTION;
				// Example: user "u1" with language "de" selects that user's undeleted sightings
				// that have German translations.
				String selection = "user_id = ?";
				selection += " AND language = ?";
				// Skip sightings marked as deleted
				selection += " AND is_deleted = 0";
				// Both placeholders are bound as arguments instead of being written into the SQL
				// text.
				String[] selectionArgs = new String[] { String.valueOf(userId), String.valueOf(mBirdLanguage) };
				
				Cursor cursor = BasicApplication.getContext().getContentResolver().query(BirdsContract.Sightings.CONTENT_URI_MAP, projection, selection, selectionArgs, null);
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							// Rows missing latitude or longitude are skipped.
							if (!cursor.isNull(SightingsFullQuery.LATITUDE) && !cursor.isNull(SightingsFullQuery.LONGITUDE)) {
								MapSighting mapSighting = new MapSighting();
			    				mapSighting.birdId = cursor.getString(SightingsFullQuery.AVIBASE_ID);
			    				mapSighting.birdName = cursor.getString(SightingsFullQuery.TRANSLATION);
			    				mapSighting.latinName = cursor.getString(SightingsFullQuery.LATIN_NAME);
			    				// Location
			    				mapSighting.location = new Location("Database");
			    				mapSighting.location.setLatitude(cursor.getDouble(SightingsFullQuery.LATITUDE));
			    				mapSighting.location.setLongitude(cursor.getDouble(SightingsFullQuery.LONGITUDE));
			    				mapSightings.add(mapSighting);							
							}
						}
						// This count includes rows skipped for missing coordinates, so it can be
						// higher than the number of markers.
						Timber.d("count " + cursor.getCount());
					} finally {
						cursor.close();
					}
				}
				// An empty list is still posted, so the map clears instead of keeping markers from
				// another user.
				mRefreshSightingsEvent = new Events.RefreshSightings(mapSightings);
				mBus.post(produceRefreshSightings());
				clearRefreshSightings();
			}
		});
	}

	public boolean isRefreshSightingsInProgress() {
		// True only between the progress post in refreshSightingsMap() and its final result post.
		return mRefreshSightingsEvent != null && mRefreshSightingsEvent.type == Events.EVENT_TYPE_PROGRESS;				
	}

	@Produce
	public Events.RefreshSightings produceRefreshSightings() {
		return mRefreshSightingsEvent;
	}
	
	private void clearRefreshSightings() {
		// Private because only the refresh methods clear their own result once it has been posted.
		mRefreshSightingsEvent = null;
	}

	public void preLoadAllPhotos() {
		mExecutorService.execute(new Runnable() {
			public void run() {
				Timber.d("Pre load all photos");
				// The current pixel-friendly flag and language are read when the task runs, not
				// when it is queued.
				mNetManager.preLoadPhotos(isPixelFriendly(), getBirdLanguage(), mPicasso);
			}
		});
	}
}
