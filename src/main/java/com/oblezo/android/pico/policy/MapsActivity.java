/*
 * Screen that shows a map centred on the device's last known location, with title and status text
 * views and an action area. onCreate fills the views and the action bar, shows a dialog when GPS
 * is off, wires the action area's click and then sets up the map. onResume calls the same setup,
 * which does work only while map is null. The map's listeners and the dialog's buttons all receive
 * this activity. saveBitmap writes a bitmap as a JPEG and returns its media store URI.
 */
package com.oblezo.android.pico.policy;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.oblezo.log.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends BaseActionBarActivity {

	Resources resources;
	Context context;
	TextView statusView;
	TextView titleView;
	TextView accuracyView;
	private LinearLayout actionLayout;
	double longitude;
	double latitude;
	/**
	 * Read only in onCreate; while false, no geocoder is created.
	 */
	boolean geocoderEnabled = false;
	/**
	 * The camera follows the device until the user picks a point.
	 */
	boolean followMyLocation = true;
	/**
	 * Set once onCreate has found the views.
	 */
	boolean viewsReady;
	private Geocoder geocoder;
	GoogleMap map;
	private LocationManager locationManager;

	/**
	 * Returns the first address line of the geocoder's first match for the point, or null when
	 * there is no match or the lookup throws IOException.
	 */
	String lookupAddress(final double latitude, final double longitude) {
		String rtn = null;
		try {
			final List<Address> addresses = geocoder.getFromLocation(latitude,
					longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				rtn = addresses.get(0).getAddressLine(0); // first address line only
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Stores the point in the latitude and longitude fields without moving the camera.
	 */
	void setCoordinates(final double latitude, final double longitude) {
		LogUtils.logDebug("aaa", "setCorsd " + latitude + " " + longitude);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Sets up the map only once: when map is already set, as on the onResume that follows
	 * onCreate, nothing happens. The camera starts at zoom 12 on the location found below.
	 */
	private void moveToLastKnownLocation() {

		if (null == map) {

			final MapFragment fragment = (MapFragment) getFragmentManager()
					.findFragmentById(ViewIds.mapFragmentId);

			map = fragment.getMap();
			map.setMyLocationEnabled(true);

			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setCompassEnabled(true);

			// take the last known location of the first provider (from the end) that has one
			final List<String> providers = locationManager.getProviders(true);
			Location bestLocation = null;
			// Example: with enabled providers [gps, network], network is tried first, and gps is
			// used only when network has no last location.
			for (int i = providers.size() - 1; i >= 0; i--) {
				bestLocation = locationManager.getLastKnownLocation(providers.get(i));
				if (bestLocation != null) {
					break;
				}
			}
			// Both stay 0.0 when no provider had a location, so the map then opens at latitude 0,
			// longitude 0.
			final double[] gps = new double[2];
			if (bestLocation != null) {
				gps[0] = bestLocation.getLatitude();
				gps[1] = bestLocation.getLongitude();
			}

			setCoordinates(gps[0], gps[1]);
			final LatLng position = new LatLng(gps[0], gps[1]);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 12.0F));
			map.setOnMapClickListener(new MapClickListener(this));
			map.setOnMyLocationButtonClickListener(new MapLongClickListener(this));
			map.setOnMyLocationChangeListener(new LocationChangedListener(this));
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById below and before moveToLastKnownLocation
		// looks up the map fragment.
		setContentView(LayoutIds.contentLayoutId);

		context = this;

		resources = getApplicationContext().getResources();

		if (geocoderEnabled) {
			geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		}

		titleView = (TextView) findViewById(ViewIds.titleViewId);
		statusView = (TextView) findViewById(ViewIds.addressViewId);
		accuracyView = (TextView) findViewById(ViewIds.accuracyViewId);
		actionLayout = (LinearLayout) findViewById(ViewIds.actionLayoutId);

		viewsReady = true;
		final String title = getApplicationContext().getResources().getString(ClientConfig.mapTitleId);
		titleView.setText(title);

		setActionBarTitle(resources.getString(ClientConfig.actionBarTitleId));
		setActionBarSubtitle(resources.getString(ClientConfig.actionBarSubtitleId));

		// Created once; the same LocationManager supplies the providers and last locations to
		// moveToLastKnownLocation.
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		boolean gpsOn = false;
		try {
			// If this check throws, gpsOn stays false and the dialog is shown. Only the GPS
			// provider is checked, so having network location on does not stop the dialog.
			gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (final Exception ex) {
		}

		if (!gpsOn) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage(resources.getString(ClientConfig.locationDisabledMessageId));
			dialog.setPositiveButton(resources.getString(ClientConfig.positiveButtonTextId), new LocationSettingsClickListener(this));
			dialog.setNegativeButton(resources.getString(ClientConfig.negativeButtonTextId), new CloseClickListener(this));
			dialog.show();
		}

		actionLayout.setOnClickListener(new SnapshotClickListener(this));

		moveToLastKnownLocation();
	}

	/**
	 * fileName is a file path. The bitmap is written as a JPEG at quality 100, then the media
	 * store is searched for a row with that path. An existing row gives its id appended to the
	 * external images URI; otherwise a row holding just the path is inserted and its URI is
	 * returned. The result is null when the file can't be opened, on IOException, or when there is
	 * no row and the file is missing.
	 */
	public final Uri saveBitmap(final Bitmap contactIcon, final String fileName) {
		final File jpegFile = new File(fileName);
		FileOutputStream outputStream;

		try {
			outputStream = new FileOutputStream(jpegFile);

			try {
				contactIcon.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
			} finally {
				// Closed even when compress or flush throws; that IOException then reaches the
				// outer catch.
				outputStream.close();
			}

			final String absolutePath = jpegFile.getAbsolutePath();
			final String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};

			Cursor cursor = null;

			// The DATA column must equal the absolute path, so saving to the same path again finds
			// the earlier row instead of inserting a second one.
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, // Columns to return
					MediaStore.Images.ImageColumns.DATA + "=? ", // The where clause
					new String[]{absolutePath}, // The where clause column values
					null); // Sort order

			try {
			// A null cursor counts as no match and falls through to inserting a row.
			if (cursor != null && cursor.moveToFirst()) {
				// The image is already in the media store: return its URI
				cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				final int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				final Uri baseUri = Uri
						.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				return baseUri;
			} else {
				if (jpegFile.exists()) {
					// Add the image to the system gallery
					final ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, absolutePath);
					final Uri rtn = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					return rtn;
				}
			}
			} finally {
				// Runs on both return paths above as well, so the cursor is closed before the URI
				// is handed back.
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (final FileNotFoundException e) {
		} catch (final IOException e) {
			// FileNotFoundException is caught above without logging, so only other IO failures are
			// logged here.
			LogUtils.logError("TAG", "saveBitmap: " + e);
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		moveToLastKnownLocation();
	}
}
