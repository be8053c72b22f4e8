/*
 * Lists nearby ATMs and service centers for the device's current location, with tabs that narrow
 * the list by type and a map opened on tap. Play services location drives the loading: onCreate
 * builds the client and request, onStart connects, and onConnected reads the last known location
 * and starts updates. Each update stores currentLocation and triggers a download, and onPause and
 * onStop remove updates and disconnect. Each finished non-empty download is kept in allObjects, so
 * tab clicks can refilter locally using clickedPosition without asking the server again.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.TabActivity;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.BaseListAdapter;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.ServiceObject;
import org.dratevel.mbs.api.bean.ServiceObjectType;
import org.dratevel.mbs.api.exception.MobileBankException;

/**
 * Service objects (atms & service centers) fragment.
 */

public class ServiceObjectsFragment extends CustomFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, AdapterView.OnItemClickListener,
        CustomTabFragment.FocusListener {

    /**
     * Update interval in milliseconds, so 10 seconds; the fastest interval is set to half of it, 5
     * seconds.
     */
    private static final int MIN_TIME_FOR_UPDATE_LOCATION = 10 * 1000;
    /**
     * Smallest displacement passed to LocationRequest, which takes metres, so 10 metres.
     */
    private static final int MIN_DISTANCE_FOR_UPDATE_LOCATION = 10;

    /**
     * Distance label pattern with one decimal and at least one integer digit, for example 1.234
     * shows as "1.2" and 0.56 as "0.6".
     */
    NumberFormat distanceFormat = new DecimalFormat("#0.0");

    private BaseListAdapter<ServiceObject> listAdapter;
    private ListView serviceObjectList;
    /**
     * Written by onConnected and onLocationChanged. While it is null, a download only stops the
     * refresh spinner.
     */
    public Location currentLocation;
    private LocationManager locationManager;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Set to the GPS or network provider when either is enabled. No code here sets it back to
     * null, so it stays null only while neither has been seen enabled.
     */
    private String provider = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Updated by onFocusChange; startListeningLocation shows the GPS dialog only while this is
     * true.
     */
    private boolean isFragmentFocused = false;
    /**
     * Last non-empty download with both types, so tab clicks can filter without a new request.
     */
    private List<ServiceObject> allObjects;

    private TextView allItemsTv;
    private TextView branchesTv;
    private TextView atmTv;

    private View underLine1;
    private View underLine2;
    private View underLine3;

    private CheckBox chbATM;
    private CheckBox chbSC;
    /**
     * Selected tab: 1 shows all objects, 2 service centers (SC) and 3 ATMs. It survives refreshes,
     * so new data is filtered by the same tab.
     */
    private int clickedPosition = 1;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_service_objects, container, false);
        allItemsTv = (TextView) layout.findViewById(R.id.tv_all);
        branchesTv = (TextView) layout.findViewById(R.id.branches_tv);
        atmTv = (TextView) layout.findViewById(R.id.atm_tv);

        underLine1 = layout.findViewById(R.id.all_tv_under_line_id);
        underLine2 = layout.findViewById(R.id.branches_tv_under_line_id);
        underLine3 = layout.findViewById(R.id.atm_tv_under_line_id);

        addTvClickListener(allItemsTv);
        addTvClickListener(branchesTv);
        addTvClickListener(atmTv);

        serviceObjectList = (ListView) layout.findViewById(R.id.list_service_objects);
        createSwipeRefresh(layout);
        serviceObjectList.setOnItemClickListener(this);
        initServiceObjectListAdapter();
        serviceObjectList.setAdapter(listAdapter);
        // Runs before any location is known on a first start, so at that point it only clears the
        // spinner.
        downloadServiceObjectList(true);
        return layout;
    }

    private void createSwipeRefresh(View layout) {
        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.i("swipe refresh");
                downloadServiceObjectList(true);
            }
        });
        // The spinner offset is 24 dp converted to pixels, for example 48 px at a display density
        // of 2.0.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        buildGoogleApiClient();
        createLocationRequest();
    }

    /**
     * Adds listener for obj type checkboxes
     *
     * @param chb
     */

    private void addCheckboxListener(final CheckBox chb, View text) {
        chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets the state the box already has, so the change listener is not fired again.
                chb.setChecked(isChecked);
                downloadServiceObjectList(false);
            }
        });

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box from its label goes through the change listener above, so a
                // label click also starts a non-swipe download.
                chb.setChecked(!chb.isChecked());
            }
        });
    }

    private void addTvClickListener(TextView tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked label's view id picks the tab. The three checks are independent, and
                // an unknown id keeps the previous tab.
                if (view.getId() == R.id.tv_all) {
                    clickedPosition = 1;
                }
                if (view.getId() == R.id.branches_tv) {
                    clickedPosition = 2;
                }
                if (view.getId() == R.id.atm_tv) {
                    clickedPosition = 3;
                }
                underLineByPos(clickedPosition);
                // Cached data is refiltered locally. Without a previous download, a new download
                // is started and filtered by clickedPosition when it finishes.
                if (allObjects != null) {
                    List<ServiceObject> atms = getServiceObjectsByType(allObjects, ServiceObjectType.ATM);
                    List<ServiceObject> services = getServiceObjectsByType(allObjects, ServiceObjectType.SC);
                    if (clickedPosition == 1) {
                        listAdapter.setItemList(allObjects);
                    }
                    if (clickedPosition == 2) {
                        listAdapter.setItemList(services);
                    }
                    if (clickedPosition == 3) {
                        listAdapter.setItemList(atms);
                    }

                    listAdapter.notifyDataSetChanged();

                } else {
                    downloadServiceObjectList(false);
                }

            }
        });
    }

    public void underLineByPos(int pos) {

        // Exactly one underline is visible for positions 1 to 3; any other value leaves the
        // underlines as they were.
        if (pos == 1) {
            underLine1.setVisibility(View.VISIBLE);
            underLine2.setVisibility(View.INVISIBLE);
            underLine3.setVisibility(View.INVISIBLE);
        }
        if (pos == 2) {
            underLine1.setVisibility(View.INVISIBLE);
            underLine2.setVisibility(View.VISIBLE);
            underLine3.setVisibility(View.INVISIBLE);
        }
        if (pos == 3) {
            underLine1.setVisibility(View.INVISIBLE);
            underLine2.setVisibility(View.INVISIBLE);
            underLine3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads the Service Objects asynchronously after location determined
     *
     * @param isSwipe - if refresh starts by swipe, then true
     */
    private void downloadServiceObjectList(final boolean isSwipe) {
        logger.d("start downloading service objects ..");
        // Without a location there is nothing to query, so the spinner set by onResume or
        // onFocusChange is cleared here.
        if (currentLocation == null) {
            logger.d("location is null");
            swipeRefreshLayout.setRefreshing(false);
        } else {
            MobileBankTask<List<ServiceObject>> task = new MobileBankTask<List<ServiceObject>>() {
                @Override
                protected void onPreExecute() {
                    // Only swipe-started loads show the spinner; location-driven reloads update
                    // the list quietly.
                    if (isSwipe) swipeRefreshLayout.setRefreshing(true);
                    activity.showProgress(false);
                }

                @Override
                protected List<ServiceObject> doInBackground(Void... params) {
                    logger.d("downloading service objects");
                    IBankService mbs = MobileBankService.getInstance();
                    List<ServiceObject> serviceObjectList;
                    try {
                        List<ServiceObjectType> objects = new ArrayList<>();
                        objects.add(ServiceObjectType.ATM);
                        objects.add(ServiceObjectType.SC);
                        // currentLocation is read when the background work runs, so a location
                        // that arrived after scheduling is the one used. Both ATMs and service
                        // centers are always requested, and tabs filter later.
                        serviceObjectList = mbs.getServiceObjectList(currentLocation.getLatitude(), currentLocation.getLongitude(), objects);


                    } catch (MobileBankException e) {
                        logger.e(e);
                        // A failed request becomes an empty list, which onPostExecute ignores, so
                        // the current list and allObjects stay unchanged.
                        serviceObjectList = new ArrayList<>();
                    }
                    return serviceObjectList;
                }

                @Override
                protected void onPostExecute(List<ServiceObject> serviceObjects) {
                    if (!isSwipe) {
                        activity.showProgress(false);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    logger.d("service object download finished");
                    // An empty result never clears the list. Downloads run on the thread pool and
                    // can overlap, and each non-empty one replaces the list, so the last to finish
                    // is shown.
                    if (serviceObjects.size() > 0) {
                        List<ServiceObject> atms = getServiceObjectsByType(serviceObjects, ServiceObjectType.ATM);
                        List<ServiceObject> services = getServiceObjectsByType(serviceObjects, ServiceObjectType.SC);
                        if (clickedPosition == 1) {
                            listAdapter.setItemList(serviceObjects);
                        }
                        if (clickedPosition == 2) {
                            listAdapter.setItemList(services);
                        }
                        if (clickedPosition == 3) {
                            listAdapter.setItemList(atms);
                        }
                        underLineByPos(clickedPosition);
                        // Cached only after the adapter is filled, so later tab clicks filter this
                        // same result.
                        allObjects = serviceObjects;

                        listAdapter.notifyDataSetChanged();
                    }
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Method gets Service Objects list filtered by type
     *
     * @param all
     * @param type return items which has this type
     * @return a list of the items of this type
     */

    private List<ServiceObject> getServiceObjectsByType(List<ServiceObject> all, ServiceObjectType type) {

        // Returns a new list in the input order, for example [ATM a, SC b, ATM c] with ATM gives
        // [a, c]; empty input gives an empty list.
        List<ServiceObject> res = new ArrayList<>();

        for (ServiceObject obj : all) {
            if (obj.getType() == type) {
                res.add(obj);
            }
        }

        return res;
    }


    /**
     * Nested class for holding views and showing values in list item
     */
    private static class ServiceViewHolder {

        TextView address;
        ImageView serviceObjectDetailsImg;
        TextView workingHours;
        TextView distance;
        ImageView objectSign;
        ImageView clock;
    }

    /**
     * Initializes adapter class to the list view.
     * Method override is created for filling up the adapter with data
     */
    private void initServiceObjectListAdapter() {
        listAdapter = new BaseListAdapter<ServiceObject>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ServiceViewHolder holder;
                // A null convertView means a fresh row; otherwise the recycled row's holder comes
                // from its tag.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.service_object_list_item, parent, false);
                    holder = new ServiceViewHolder();
                    holder.address = (TextView) convertView.findViewById(R.id.tv_service_object_address);
                    holder.serviceObjectDetailsImg = (ImageView) convertView.findViewById(R.id.img_service_object_details);
                    holder.workingHours = (TextView) convertView.findViewById(R.id.tv_service_object_additional_info);
                    holder.distance = (TextView) convertView.findViewById(R.id.tv_service_object_distance);
                    holder.objectSign = (ImageView) convertView.findViewById(R.id.img_service_object_type);
                    holder.clock = (ImageView) convertView.findViewById(R.id.img_service_object_clock);
                    convertView.setTag(holder);
                } else {
                    holder = (ServiceViewHolder) convertView.getTag();
                }
                ServiceObject item = getItem(position);
                holder.address.setText(item.getAddress());
                holder.workingHours.setText(item.getAddInfo());
                double distance = getDistance(position);
                holder.distance.setText(distanceFormat.format(distance) + " " + getResources().getString(R.string.service_object_distance_unit));
                // ATMs hide the clock icon and service centers show it. Recycled rows need both
                // branches to reset these views.
                if (item.getType() == ServiceObjectType.ATM) {
                    holder.objectSign.setImageResource(R.drawable.ic_atm);
                    holder.clock.setVisibility(View.GONE);
                    holder.serviceObjectDetailsImg.setImageResource(R.drawable.ic_service_object_details_2);
                } else if (item.getType() == ServiceObjectType.SC) {
                    holder.objectSign.setImageResource(R.drawable.ic_sc);
                    holder.clock.setVisibility(View.VISIBLE);
                    holder.serviceObjectDetailsImg.setImageResource(R.drawable.ic_service_object_details);
                }
                return convertView;
            }

            private double getDistance(int pos) {
                // The object's distance divided by 1000, for example 1234 becomes 1.234, which the
                // label shows as "1.2" followed by the unit string.
                return listAdapter.getItem(pos).getDistance() / 1000.0;

            }
        };
    }

    public ServiceObjectsFragment() {
        positionInDrawer = 4;
    }

    /**
     * Sets listener for location updates
     */
    private void startListeningLocation() {
        // GPS is preferred over the network provider, and if neither is enabled provider keeps its
        // earlier value.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        logger.d("Location Provider = " + provider);
        // Only an unauthorized host asks for GPS here, and only while this tab is focused;
        // authorized hosts get the dialog from onResume instead.
        if (activity instanceof UnauthorizedActivity && provider == null && isFragmentFocused) {
            logger.d("Location Provider is empty");
            turnOnGPSDialog();
        } else {
            downloadServiceObjectList(true);
        }
    }

    /**
     * Shows a dialog, if GPS is disabled
     */
    private void turnOnGPSDialog() {
        // The dialog appears only while GPS is off. Choosing yes opens the system location
        // settings, and any other button just stops the spinner.
        if (!Utils.isGPSEnabled(activity)) {
            UiUtils.showGPSDialog(R.string.enable_gps_settings, new UiUtils.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, int buttonId) {
                    dialog.dismiss();
                    if (buttonId == R.id.yes_btn) {
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(settingsIntent);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CustomFragment mapFragment = new MapFragment();
        // The map receives the adapter's current items through a static setter, with the tapped
        // position, before its fragment is added, so it shows the same filtered tab.
        MapFragment.setServiceObjects(listAdapter.copyItems(), position);
        ((TabActivity) getActivity()).addFragment(mapFragment);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Updates stop whenever the fragment leaves the foreground, and onResume requests them
        // again.
        stopLocationUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The client is disconnected only if it is connected; onStart connects it again.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            logger.d("mGoogleApiClient: onStop mGoogleApiClient.disconnect");
        } else {
            logger.d("mGoogleApiClient: else onStop mGoogleApiClient.disconnect");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.d("mGoogleApiClient: connect");
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof AuthorizedActivity) {
            hideBackButton();
        }
        // An empty list shows the spinner until a download finishes or turns out to have no
        // location.
        if (listAdapter.getCount() == 0) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // A connected client can request updates right away; otherwise connecting leads to
        // onConnected, which starts them once permission is present.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
            logger.d("mGoogleApiClient: startLocationUpdates");
        } else {
            mGoogleApiClient.connect();
            logger.d("mGoogleApiClient: notConnected");
        }
        if (activity instanceof AuthorizedActivity) {
            // Authorized hosts check GPS on every resume, so returning from the settings screen
            // with GPS still off shows the dialog again.
            turnOnGPSDialog();
        }

        underLineByPos(clickedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startListeningLocation();
    }

    @Override
    public String getStackName() {
        return "SERVICE_OBJECTS_STACK_NAME";
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The permission request goes through the host activity.
        if (!Utils.canLocation(getActivity())) {
            activity.requestLocationPermission();
        } else {
            // The last known location can be null, in which case downloads wait for the first
            // onLocationChanged.
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        stopLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public void startLocationUpdates() {
        // The client must be connected; it is called from onConnected and from onResume only after
        // isConnected.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    private void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            // Removing updates needs a connected client, so nothing is done after disconnection.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        }
    }

    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every accepted update, at most about every 5 to 10 seconds after moving 10 metres,
        // replaces the location and reloads the list without the swipe spinner.
        currentLocation = location;
        downloadServiceObjectList(false);
    }

    private void createLocationRequest() {
        // High-accuracy updates with the interval, fastest interval and displacement from the
        // constants above.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(MIN_TIME_FOR_UPDATE_LOCATION);
        mLocationRequest.setFastestInterval(MIN_TIME_FOR_UPDATE_LOCATION / 2);
        mLocationRequest.setSmallestDisplacement(MIN_DISTANCE_FOR_UPDATE_LOCATION);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onFocusChange(boolean isFocused) {
        logger.d("ServiceObjectFragment focus changed: " + isFocused);
        // The recorded focus is what startListeningLocation checks before showing the GPS dialog.
        isFragmentFocused = isFocused;
        if (listAdapter.getCount() == 0) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Only checks whether a provider was found earlier, while turnOnGPSDialog itself asks
        // whether GPS is enabled.
        if (isFocused && provider == null) {
            turnOnGPSDialog();
        }
    }
}
