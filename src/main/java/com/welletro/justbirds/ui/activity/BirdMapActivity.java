/*
 * Shows bird sightings on a Google map in one of three modes taken from the intent: every
 * sighting, one user's sightings, or placing a new sighting at the device location. In the two
 * viewing modes, onResume registers on the bus and asks the state manager to refresh. The
 * RefreshSightings events that follow drive a spinning refresh item while loading, then redraw the
 * markers and record which sighting each marker came from for info-window clicks. In placing mode
 * a location client is connected from onStart to onStop. Its last fix becomes a draggable marker,
 * and Done saves the marker's position as a sighting. Camera moves wait for a flag set once the
 * map view has been laid out.
 */
package com.welletro.justbirds.ui.activity;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanbebex.utils.misc.NetUtils;
import com.lanbebex.utils.provider.UriHandler;
import com.lanbebex.utils.ui.Toasts;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.BirdAddOn;
import com.welletro.justbirds.model.MapSighting;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.ui.dialog.AddOnDialogFragment;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.utils.RegionsUtils;
import com.squareup.otto.Subscribe;

import java.util.Map;

import timber.log.Timber;

public class BirdMapActivity extends BirdsActivity implements
        GoogleMap.OnInfoWindowClickListener, AddOnDialogFragment.Callback,
        GooglePlayServicesClient.OnConnectionFailedListener,
        GooglePlayServicesClient.ConnectionCallbacks {

    private GoogleMap mMap;
    /**
     * Rebuilt on each successful refresh so an info-window click can find the sighting behind a
     * marker; it stays null until the first success.
     */
    private Map<Marker, MapSighting> mAllMarkersMap;
    private MenuItem mRefreshItem;
    /**
     * Endless rotation of the refresh item's action view; it is rebuilt with each options menu and
     * cancelled in onDestroy.
     */
    private ObjectAnimator mRefreshAnimator;
    private int mBirdMapType;
    private String mBirdId;
    private String mBirdName;
    private User mUser;
    /**
     * Draggable marker used in placing mode; it is created from the first location fix and kept
     * across reconnects.
     */
    private Marker mBirdMarker;
    private Handler mHandler;
    /**
     * Set once by the one-shot layout listener. Camera updates that fit or zoom the map need the
     * view to have a size, so they run only when this is true.
     */
    private boolean isMapDrawn;
    private LocationClient mLocationClient;
    /**
     * Custom Done/Cancel bar used in placing mode; Done stays invisible until a marker exists.
     */
    private View mCustomActionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bird_map);

        // map types: 0 = all sightings, 1 = sightings of a user, 2 = place a new sighting
        mBirdMapType = getIntent().getIntExtra("bird_map_type", 0);
        if (mBirdMapType == 0) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(R.string.bird_map);
        } else if (mBirdMapType == 1) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // Mode 1 requires a user extra: its name titles the bar, and the same user is passed
            // to each refresh.
            mUser = getIntent().getParcelableExtra("user");
            getActionBar().setTitle(mUser.name);
        } else if (mBirdMapType == 2) {
            setupDoneCancelBar();
            mBirdId = getIntent().getStringExtra("bird_id");
            mBirdName = getIntent().getStringExtra("bird_name");
            // The activity acts as both the connection callback and the failure listener; connect
            // and disconnect follow onStart and onStop.
            mLocationClient = new LocationClient(this, this, this);
        }

        final View mapView = findViewById(R.id.map);
        final ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();
        if (viewTreeObserver != null) {
            // The listener removes itself after the first layout, so the flag is set once and then
            // stays true.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing a listener from an observer that is no longer alive throws, so a
                    // dead observer is left alone.
                    if (viewTreeObserver.isAlive()) {
                        viewTreeObserver.removeGlobalOnLayoutListener(this);
                    }
                    Timber.d("Map is drawn");
                    isMapDrawn = true;
                }
            });
        }
    }

    private void setupDoneCancelBar() {
        // Inflating with the action bar's themed context gives the custom view the bar's styling.
        LayoutInflater inflater = (LayoutInflater) getActionBar().getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCustomActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);
        mCustomActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done becomes visible only after onConnected has placed the marker, so the marker
                // exists here. Its position includes any drag by the user.
                LatLng birdLocation = mBirdMarker.getPosition();
                Location location = new Location("User"); //location provider doesn't matter
                location.setLatitude(birdLocation.latitude);
                location.setLongitude(birdLocation.longitude);
                mStateManager.addSighting(mBirdId, location);
                Toasts.show(R.string.yuhoo_location);
                finish();
            }
        });
        mCustomActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The mask names custom, home and title but only custom is set, so the home icon and title
        // are turned off while the custom view is turned on.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        getActionBar().setCustomView(mCustomActionBarView,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stays hidden until a location fix gives a marker to save.
        mCustomActionBarView.findViewById(R.id.actionbar_done).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mBirdMapType = getIntent().getIntExtra("bird_map_type", 0);

        if (mBirdMapType == 0) {
            getMenuInflater().inflate(R.menu.bird_map, menu);
            mRefreshItem = menu.findItem(R.id.menu_refresh);

            //initialize the refresh indicator; the one of an earlier menu is stopped first
            if (mRefreshAnimator != null) {
                mRefreshAnimator.cancel();
            }
            // With a single value, the rotation runs from the view's current angle to 360. With
            // 1000 ms, linear timing and infinite repeats, the view turns once per second.
            mRefreshAnimator = ObjectAnimator.ofFloat(mRefreshItem.getActionView(), "rotation", 360.0f);
            mRefreshAnimator.setDuration(1000);
            mRefreshAnimator.setInterpolator(new LinearInterpolator());
            mRefreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mRefreshAnimator.start();
            // The animation keeps running, and only the item's visibility shows progress. This
            // visibility is first set from the state manager, then changed by RefreshSightings
            // events.
            mRefreshItem.setVisible(mStateManager.isRefreshSightingsInProgress());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mRefreshAnimator != null) {
            mRefreshAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only mode 2 creates a location client, so the other modes skip connect here and
        // disconnect in onStop.
        if (mBirdMapType == 2) {
            mLocationClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBus.register(this);

        // Mode 2 does no refresh here; its map is set up once the location client connects.
        if (mBirdMapType == 1) {
            setUpMapIfNeeded();
            mStateManager.refreshSightingsMap(mUser);
        } else if (mBirdMapType == 0) {
            // Without a network the user is warned, but the refresh is still requested.
            if (!NetUtils.isNetworkConnected()) {
                Toasts.showLong(R.string.network_unavailable_map);
            }
            setUpMapIfNeeded();
            mStateManager.refreshSightingsMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Override
    protected void onStop() {
        if (mBirdMapType == 2) {
            mLocationClient.disconnect();
        }
        super.onStop();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            Timber.d("check if map setup");
            // If getMap returns null, mMap stays null and the next call tries again.
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                Timber.d("Use map");
                mMap.setOnInfoWindowClickListener(this);
            }
        }
    }

    @Subscribe
    public void onRefreshSightings(Events.RefreshSightings event) {
        // Other types are ignored.
        switch (event.type) {
            case Events.EVENT_TYPE_SUCCESS:
                // Without a map the result is dropped and the refresh item is left as it was.
                if (mMap != null) {
                    mMap.clear();
                    // clear removed every old marker, so a new lookup map replaces the old one
                    // instead of growing it.
                    mAllMarkersMap = new ArrayMap<Marker, MapSighting>();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (MapSighting sighting : event.sightings) {
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(sighting.location.getLatitude(), sighting.location.getLongitude()))
                                .title(sighting.birdName));
                        builder.include(marker.getPosition());
                        mAllMarkersMap.put(marker, sighting);
                    }
                    mMap.setMyLocationEnabled(true);
                    // An empty bounds builder cannot build, so with no sightings the camera stays
                    // where it is.
                    if (!mAllMarkersMap.isEmpty()) {
                        LatLngBounds bounds = builder.build();
                        int padding = getResources().getDimensionPixelSize(R.dimen.map_marker_padding); // offset from edges of the map in pixels
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        // Before the first layout the move is skipped, not deferred: the markers
                        // appear, but the view is not fitted to them.
                        if (isMapDrawn) {
                            mMap.moveCamera(cu);
                        } else { //map not drawn yet
                            Timber.d("Not yet ready to move camera");
                        }
                    }
                    if (mRefreshItem != null) {
                        mRefreshItem.setVisible(false);
                    }
                }
                break;
            case Events.EVENT_TYPE_PROGRESS:
                Timber.d("refresh sightings in progress");
                if (mRefreshItem != null) {
                    mRefreshItem.setVisible(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (mAllMarkersMap != null) {
            MapSighting sighting = mAllMarkersMap.get(marker);
            // An available sighting opens that bird's photos, using a content Uri built from the
            // bird id plus both names for the title. An unavailable one offers the add-ons for
            // sale instead.
            if (!sighting.isUnavailable) {
                Intent intent = new Intent(this, AllBirdPhotosActivity.class);
                intent.setData(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, sighting.birdId));
                intent.putExtra("common_name", sighting.birdName);
                intent.putExtra("latin_name", sighting.latinName);
                startActivity(intent);
            } else { //region not available yet
                AddOnDialogFragment
                        .newInstance(RegionsUtils.getAddOnsForSale())
                        .show(getSupportFragmentManager(), "PackageDialog");
            }
        }
    }

    @Override
    public void onDialogPackagePositiveClick(int position) {
        Intent intent = new Intent(this, PurchaseActivity.class);
        // The dialog's position is used as an index into getAddOnsForSale(), so both must see
        // the same list in the same order.
        BirdAddOn addOn = RegionsUtils.getAddOnsForSale().get(position);
        intent.putExtra("addon", addOn);
        intent.putExtra("region", addOn.region);
        startActivity(intent);
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // In placing mode this is where the map is first obtained, because onResume sets it up
        // only in modes 0 and 1.
        setUpMapIfNeeded();
        mMap.setMyLocationEnabled(true);
        // On a reconnect, as when the user comes back to the screen, the marker already placed
        // (and perhaps dragged) is kept.
        if (mBirdMarker != null) {
            return;
        }
        // Uses the last known fix; null means no location is available, and Done then stays
        // hidden.
        Location location = mLocationClient.getLastLocation();
        if (location != null) {
            mBirdMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude())));
            mBirdMarker.setDraggable(true);

            // Zooms to level 17 around the fix, but only once the map has been laid out; otherwise
            // only the marker is added.
            if (isMapDrawn) {
                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 17));
            }
            mCustomActionBarView.findViewById(R.id.actionbar_done).setVisibility(View.VISIBLE);
            Toasts.showLong(R.string.drag_marker);
        } else {
            Toasts.showLong(R.string.location_not_enabled);
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
