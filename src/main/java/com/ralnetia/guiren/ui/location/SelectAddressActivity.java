/*
 * Shows a map for one place and, in TYPE_GET_LOCATION, lets the user pick a place by long-pressing
 * it. The filled LocationDataHolder is returned as the result. The holder from the intent sets the
 * start view: stored coordinates move the camera, otherwise its address or city is geocoded.
 * geoMarker follows forward geocoding of typed or passed text, and regeoMarker shows a passed
 * address or the address found for a pressed point. Results arrive through the geocode listener
 * callbacks.
 */
package com.ralnetia.guiren.ui.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.Logger;

public class SelectAddressActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * dataHolder may be null, in which case animateToHolder leaves the camera where it is.
	 */
	public static Intent getIntent(Context context,
			LocationDataHolder dataHolder, int type) {
		Intent intent = new Intent(context, SelectAddressActivity.class);
		intent.putExtra(LocationDataHolder.KEY_LOCATION_HOLDER, dataHolder);
		intent.putExtra("type", type);
		return intent;
	}

	@Bind(R.id.map)
	MapView mapView;

	private AMap aMap;
	private GeocodeSearch geocoderSearch;

	private Marker geoMarker;
	private Marker regeoMarker;

	/**
	 * Long-press picking and the complete button exist only for TYPE_GET_LOCATION. Any other
	 * value, including a missing extra, is view-only.
	 */
	public static final int TYPE_GET_LOCATION = 1;
	public static final int TYPE_VIEW_LOCATION = 2;
	private int type;

	@Bind(R.id.et_search)
	EditText etSearch;

	/**
	 * The point of the latest reverse-geocode request. The callback places regeoMarker and stores
	 * coordinates from this field, not from the result.
	 */
	private LatLonPoint latLonPoint;

	private LocationDataHolder holder = null;
	
	@Bind(R.id.iv_long_click_tip)
	ImageView ivTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read first because initTitleBar checks type to decide whether to add the complete
		// button.
		type = getIntent().getIntExtra("type", TYPE_VIEW_LOCATION);
		super.onCreate(savedInstanceState);
		holder = getIntent().getParcelableExtra(
				LocationDataHolder.KEY_LOCATION_HOLDER);
		initTitleBar();
		setAbContentView(R.layout.activity_select_position);
		ButterKnife.bind(this);
		mapView.onCreate(savedInstanceState);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getLocation(etSearch.getText().toString());
				}
				// Returning false leaves the key to default handling even after a search starts.
				return false;
			}
		});

		aMap = mapView.getMap();

		geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.defaultMarker(240f))
				.draggable(true));
		// Must run before animateToHolder, which can set regeoMarker's title and position.
		initAddressMarker();

		// Created before animateToHolder because that method can start a geocode query.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		if (type == TYPE_GET_LOCATION) {
			aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng latLng) {
					getAddress(AMapUtil.convertToLatLonPoint(latLng));
					hideTipCover();
				}
			});
			showTipCover();
		}
		animateToHolder();

	}

	private void showTipCover() {
		// The tip stays up until the first long press. After that, the stored flag keeps it hidden
		// on later visits.
		boolean hasShow = DamiApp.getPou().getBoolean("has_show_loc_cover", false);
		if (!hasShow) {
			ivTip.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideTipCover() {
		if (ivTip.getVisibility() == View.VISIBLE) {
			ivTip.setVisibility(View.GONE);
			DamiApp.getPou().setBoolean("has_show_loc_cover", true);
		}
	}

	private float getCurrentZoomLevel() {
		Logger.d(this, "zoom leve = " + aMap.getCameraPosition().zoom);
		return aMap.getCameraPosition().zoom;
	}

	/**
	 * 如果带过来了longitude, latitude等信息则动画滑到指定地点，并把携带的address也显示出来；否则按address或city查询位置
	 */
	private void animateToHolder() {
		// If the stored coordinates fail to parse, the exception is printed and the method falls
		// through to geocoding the address, or the city when no address is set.
		if (holder != null) {
			if (!TextUtils.isEmpty(holder.latitude)
					&& !TextUtils.isEmpty(holder.longitude)) {
				try {
					LatLng latLng = new LatLng(Float.valueOf(holder.latitude),
							Float.valueOf(holder.longitude));
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							latLng,
							15));
					if (!TextUtils.isEmpty(holder.address)) {
						regeoMarker.setTitle(holder.address);
						regeoMarker.setPosition(latLng);
						regeoMarker.showInfoWindow();
						etSearch.setText(holder.address);
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(holder.address)) {
				getLocation(holder.address);
			} else {
				getDefaultAddressByCity();
			}
		}
	}

	/**
	 * 得到city, 如果holder为空，返回空.否则返回holder的city
	 */
	private String getCity() {
		return holder == null ? null : holder.city;
	}

	private void initAddressMarker() {
		regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.defaultMarker(30f))
				.draggable(true));
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleText(getString(R.string.mark_location));
		mTitleBar.setLogo(R.drawable.titlebar_back);
		if (type == TYPE_GET_LOCATION) {
			View completeView = mTitleBar.addRightTextView(R.string.complete);
			completeView.setId(R.id.ab_complete);
			completeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty search box makes the tap do nothing. The returned holder is the
					// passed one or a new one, updated by any reverse-geocode result.
					if (etSearch.getText().length() > 0) {
						Intent intent = new Intent();
						intent.putExtra(LocationDataHolder.KEY_LOCATION_HOLDER,
								getHolder());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});
		}
	}

	private LocationDataHolder getHolder() {
		// Created lazily, so a reverse-geocode result has somewhere to go when no holder was
		// passed.
		if (holder == null) {
			holder = new LocationDataHolder();
		}
		return holder;
	}

	/**
	 * 通过地址名字来获得该地名的地址;
	 * 
	 * @param location
	 *            代表地名
	 */
	private void getLocation(String location) {
		Logger.d(this, "query = " + location + "  " + getCity());
		GeocodeQuery query = new GeocodeQuery(location, getCity());
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	private void getDefaultAddressByCity() {
		// Geocodes the city name itself as the address, with no city restriction.
		GeocodeQuery query = new GeocodeQuery(getCity(), null);
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * 根据经纬度查询地址
	 * 
	 * @param latLonPoint
	 *            经纬度信息
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		this.latLonPoint = latLonPoint;
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with a formatted address is handled. Any other outcome leaves the marker,
		// search box and holder unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress selectAddress = result.getRegeocodeAddress();
				String addressName = selectAddress.getFormatAddress();
				regeoMarker.setTitle(addressName);
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
				regeoMarker.showInfoWindow();
				LocationDataHolder holder = getHolder();
				// An empty city falls back to the province. Example: city "" and province "P" give
				// holder.city "P". Coordinates are stored as strings of the requested point.
				holder.setAddress(addressName)
						.setCity(TextUtils.isEmpty(selectAddress.getCity()) ? selectAddress
								.getProvince()
								: selectAddress.getCity())
						.setCityCode(selectAddress.getCityCode())
						.setLongitude(String.valueOf(latLonPoint.getLongitude()))
						.setLatitude(String.valueOf(latLonPoint.getLatitude()));
				etSearch.setText(addressName);
				Logger.d(
						this,
						"province="
								+ result.getRegeocodeAddress().getProvince()
								+ "  city="
								+ result.getRegeocodeAddress().getCity()
								+ " citycode = "
								+ result.getRegeocodeAddress().getCityCode());
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first match is used. The holder is not updated here, so a typed search
				// alone does not change what complete returns.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
				geoMarker.setPosition(AMapUtil.convertToLatLng(address
						.getLatLonPoint()));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle step is forwarded so the MapView follows the activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
