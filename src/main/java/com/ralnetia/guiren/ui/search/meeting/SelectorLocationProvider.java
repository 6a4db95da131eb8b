/*
 * Supplies a two-column location filter for meeting search, with provinces on the left and the
 * tapped province's cities on the right. Two fixed entries, all locations and online, sit at
 * indexes 0 and 1. Provinces parsed from an XML asset on a background thread are appended after
 * them on the main thread. Tapping entry 0 or 1 reports a LocationModel at once. Tapping any other
 * province only fills the city column, and tapping a city reports its city, code and province.
 * Three indexes keep the browsed province apart from the chosen province and city.
 */
package com.ralnetia.guiren.ui.search.meeting;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.selector.AbstractSelectorProvider;
import com.ralnetia.guiren.support.selector.SelectorManager;
import com.ralnetia.guiren.ui.location.CityModel;
import com.ralnetia.guiren.ui.location.ProvinceModel;
import com.ralnetia.guiren.ui.location.XmlParserHandler;
import com.ralnetia.guiren.utils.MyUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 活动地点筛选
 */
public class SelectorLocationProvider extends
		AbstractSelectorProvider<Selector> {

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ListView lvProvince, lvCity;
	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;
	private int selectProvincePos = 0; // 选中的省份索引
	private int selectCityPos = 0; // 选中的城市索引
	/**
	 * Can differ from selectProvincePos while the user browses provinces without picking a city.
	 */
	private int currentProvincePos = 0; // 当前的省份索引

	public SelectorLocationProvider(LayoutInflater inflater,
			ViewGroup layoutContainer, SelectorManager.IOnSelect callback) {
		super(inflater, layoutContainer, callback);

		// The click handler relies on these fixed entries staying at indexes 0 and 1.
		provinceList.add(new ProvinceModel(context
				.getString(R.string.all_location)));
		provinceList.add(new ProvinceModel(context
				.getString(R.string.meeting_online)));
	}

	@Override
	protected View newViewInstance() {
		View v = inflater.inflate(R.layout.activity_city_select,
				layoutContainer, false);
		lvProvince = (ListView) v.findViewById(R.id.lv_province);
		lvCity = (ListView) v.findViewById(R.id.lv_city);
		provinceAdapter = new ProvinceAdapter();
		lvProvince.setAdapter(provinceAdapter);
		cityAdapter = new CityAdapter();
		lvCity.setAdapter(cityAdapter);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProvinceModel model = (ProvinceModel) lvProvince
						.getItemAtPosition(position);
				// If the tapped province has no city list, the city column shows no rows.
				cityAdapter.setProvinceModel(model, position);
				provinceAdapter.notifyDataSetChanged();
				cityAdapter.notifyDataSetChanged();

				currentProvincePos = position;
				// Only the fixed entries commit a choice here. Tapping 0 sends type 2, and tapping
				// 1 sends type 0 with the online label as the province.
				if (position == 0 || position == 1) {
					selectProvincePos = position;
					LocationModel result = new LocationModel();
					if (position == 0)
						result.type = 2;
					else
						result.type = 0;
					result.province = model.getProvince();
					callback.onSelect(result);
				}
			}
		});

		lvCity.setDivider(null);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityModel city = (CityModel) parent
						.getItemAtPosition(position);
				cityAdapter.notifyDataSetChanged();
				selectCityPos = position;
				// Commits the browsed province, so the city highlight shows only while that
				// province is displayed.
				selectProvincePos = currentProvincePos;

				LocationModel result = new LocationModel();
				result.type = 1;
				result.city = city.getCity();
				result.cityCode = city.getCityCode();
				// The province name comes from the model whose cities are currently shown.
				result.province = cityAdapter.provinceModel.getProvince();
				callback.onSelect(result);
			}
		});

		// Parsing runs off the main thread. Its result is posted back before the lists change,
		// because adapter data must change on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initProvinceData();
			}
		}).start();
		return v;
	}

	@Override
	protected boolean isSelectSelf(Selector what) {
		return Selector.Location == what;
	}

	/**
	 * Parses province_data.xml with XmlParserHandler. Any error is printed and leaves only the two
	 * fixed entries.
	 */
	protected void initProvinceData() {
		AssetManager asset = context.getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			final List<ProvinceModel> list = handler.getDataList();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// A null or empty result leaves the lists unchanged.
					if (list != null && list.size() > 0) {
						provinceList.addAll(list);
						notifyUpdate();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only from the posted runnable after provinces are appended. It points the city column
	 * back at entry 0 and redraws both columns.
	 */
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
		public Object getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_meeting_home_selector, parent, false);
				// Padding is applied only when a row view is created; recycled views keep it.
				convertView.setPadding(MyUtils.dip2px(context, 10), 0, 0, 0);
			}

			ProvinceModel provinceModel = (ProvinceModel) getItem(position);
			TextView textView = (TextView) convertView;
			textView.setText(provinceModel.getProvince());
			// Highlights the province being browsed, not the committed one.
			boolean selected = (position == currentProvincePos);
			onTextSelect(textView, selected);

			if (selected)
				textView.setBackgroundColor(Color.WHITE);
			else
				textView.setBackgroundDrawable(null);
			return convertView;
		}
	}

	private class CityAdapter extends BaseAdapter {
		private ProvinceModel provinceModel;
		/**
		 * Position of provinceModel in provinceList. It is compared with selectProvincePos to
		 * decide where the city highlight goes.
		 */
		private int provinceIndex;

		public void setProvinceModel(ProvinceModel model, int index) {
			provinceModel = model;
			provinceIndex = index;
		}

		public int getProvinceIndex() {
			return provinceIndex;
		}

		@Override
		public int getCount() {
			// Gives zero rows while no province is set or the province has no city list.
			return provinceModel != null && provinceModel.getCityList() != null ? provinceModel
					.getCityList().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return provinceModel != null && provinceModel.getCityList() != null ? provinceModel
					.getCityList().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_meeting_home_selector, parent, false);
			}
			TextView textView = (TextView) convertView;
			// The list calls getView only when getCount is positive, so provinceModel and its city
			// list are set by this point.
			CityModel city = (CityModel) provinceModel.getCityList().get(position);
			String cityName = city.getCity();
			textView.setText(cityName);

			// For example, if city 3 of province 5 is picked, row 3 is highlighted only while
			// province 5 is shown. Row 3 of any other province stays plain.
			boolean selected = (position == selectCityPos && selectProvincePos == provinceIndex);
			onTextSelect(textView, selected);
			if (selected) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_meeting_home_selector, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return convertView;
		}

	}

}
