/*
 * Shows a two-column picker, with provinces on the left and the cities of the browsed province on
 * the right, and returns the chosen province, city and city code as a LocationDataHolder result.
 * Province data is parsed from an asset on a background thread, then handed to the UI thread,
 * where it replaces provinceList and fills both adapters. Browsing a province and choosing a city
 * are tracked separately, so a chosen city stays chosen while other provinces are browsed.
 */
package com.ralnetia.guiren.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class CitySelectActivity extends BaseActivity {

	private ListView lvProvince;
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ListView lvCity;

	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;

	/**
	 * -1 means nothing has been chosen yet, and the confirm handler checks for it.
	 * selectProvincePos is the province the city was chosen in, not the one on screen.
	 */
	private int selectProvincePos = -1, selectCityPos = -1;

	/**
	 * The province whose cities are listed and whose row is highlighted. It starts at 0 to match
	 * notifyUpdate, which lists province 0 after loading.
	 */
	private int currentProvincePos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setTitleText(R.string.select_area);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		setAbContentView(R.layout.activity_city_select);
		View nextStep = mTitleBar.addRightTextView(R.string.confirm);
		nextStep.setId(R.id.ab_more);
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectCityPos >= 0
						&& selectProvincePos >= 0) {
					Intent intent = new Intent();
					// the city is taken from the province it was picked in, which may not be the
					// one browsed now
					ProvinceModel selectProvince = provinceAdapter.getItem(selectProvincePos);
					CityModel selectCity = selectProvince.getCityList().get(selectCityPos);
					String city = selectCity.getCity();
					String province = selectProvince.getProvince();
					String cityCode = selectCity.getCityCode();
					LocationDataHolder holder = new LocationDataHolder();
					holder.setCity(city).setProvince(province)
							.setCityCode(cityCode);
					intent.putExtra(
							LocationDataHolder.KEY_LOCATION_HOLDER, holder);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					showToast(R.string.please_select_city);
				}
			}
		});

		lvProvince = (ListView) findViewById(R.id.lv_province);
		lvCity = (ListView) findViewById(R.id.lv_city);

		provinceAdapter = new ProvinceAdapter();
		lvProvince.setAdapter(provinceAdapter);
		cityAdapter = new CityAdapter();
		lvCity.setAdapter(cityAdapter);

		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only changes what is browsed. The chosen city is kept, so it is still returned
				// if the user confirms after browsing elsewhere.
				currentProvincePos = position;
				ProvinceModel model = (ProvinceModel) lvProvince
						.getItemAtPosition(position);
				cityAdapter.setProvinceModel(model, position);
				provinceAdapter.notifyDataSetChanged();
				cityAdapter.notifyDataSetChanged();
			}

		});

		lvCity.setDivider(null);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectCityPos = position;
				// Pins the choice to the browsed province. Example: choosing row 2 while province
				// 5 is shown stores 2 and 5. Browsing province 1 then highlights no row, because
				// CityAdapter also needs its province index to equal 5.
				selectProvincePos = currentProvincePos;
				cityAdapter.notifyDataSetChanged();
			}
		});
		
		// Until parsing finishes, provinceList is empty and both lists show nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initProvinceData();
			}
		}).start();
	}

	/**
	 * Every row drawn passes through here, so recycled rows never keep a stale color.
	 */
	protected void onTextSelect(TextView textView, boolean isSelect) {
		if (isSelect) {
			textView.setTextColor(getResources().getColor(R.color.blue));
		} else {
			textView.setTextColor(getResources().getColor(
					R.color.text_primary_light));
		}
	}

	/**
	 * 解析资源文件得到城市信息
	 */
	protected void initProvinceData() {
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			// The handler collects provinces while the SAX parser walks the document. Its list is
			// read only after parse returns.
			parser.parse(input, handler);
			input.close();
			final List<ProvinceModel> dataList = handler.getDataList();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// An empty or null result keeps the old empty list, so notifyUpdate never
					// calls get(0) on an empty list.
					if (dataList != null && dataList.size() > 0) {
						provinceList = dataList;
						notifyUpdate();
					}
				}
			});
		} catch (Throwable e) {
			// Any failure, such as a missing asset or malformed XML, is only printed. The picker
			// stays empty and confirm just shows the toast.
			e.printStackTrace();
		}
	}

	private void notifyUpdate() {
		cityAdapter.setProvinceModel(provinceList.get(0), 0);
		cityAdapter.notifyDataSetChanged();
		provinceAdapter.notifyDataSetChanged();
	}
	
	private class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return provinceList.size();
		}

		@Override
		public ProvinceModel getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflated root is cast to TextView, so the row layout must stay a single
			// TextView. Padding is set only on newly inflated rows, and recycled rows already have
			// it.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_meeting_home_selector, parent, false);
				convertView.setPadding(
						MyUtils.dip2px(mContext, 10), 0, 0, 0);
			}
			ProvinceModel provinceModel = getItem(position);
			TextView textView = (TextView) convertView;
			textView.setText(provinceModel.getProvince());
			boolean isSelect = position == currentProvincePos;
			
			onTextSelect(textView, isSelect);
			// The background is cleared on rows that are not highlighted, because a recycled row
			// may still carry white.
			if (isSelect) {
				textView.setBackgroundColor(Color.WHITE);
			} else {
				textView.setBackgroundDrawable(null);
			}

			return convertView;
		}
	}

	private class CityAdapter extends BaseAdapter {

		private ProvinceModel provinceModel;
		private int provinceIndex;

		public void setProvinceModel(ProvinceModel provinceModel,
				int provinceIndex) {
			this.provinceModel = provinceModel;
			this.provinceIndex = provinceIndex;
		}

		@Override
		public int getCount() {
			// Before data loads, provinceModel is null and the count is 0. That is why getView,
			// which does not check for null, is never reached.
			if (provinceModel == null || provinceModel.getCityList() == null) {
				return 0;
			}
			return provinceModel.getCityList().size();
		}
		
		@Override
		public CityModel getItem(int position) {
			if (provinceModel == null || provinceModel.getCityList() == null) {
				return null;
			}
			return provinceModel.getCityList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_meeting_home_selector, parent, false);
			}
			TextView textView = (TextView) convertView;
			String city = provinceModel.getCityList().get(position).getCity();
			textView.setText(city);
			// A row is marked only when both its position and this adapter's province index match
			// the stored choice.
			boolean isSelect = position == selectCityPos
					&& selectProvincePos == provinceIndex;
			onTextSelect(textView, isSelect);
			if (isSelect) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_meeting_home_selector, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return convertView;
		}
	}
}
