/*
 * Holds a province name and its list of cities. The list starts empty and is filled through
 * getCityList, since nothing replaces it.
 */
package com.ralnetia.guiren.ui.location;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区－省级model
 * 
 */
public class ProvinceModel {

	// 省份名
	private String province;

	/**
	 * 所有城市的数据
	 */
	private List<CityModel> cityList;

	public ProvinceModel(String province) {
		this.province = province;
		cityList = new ArrayList<CityModel>();
	}

	public List<CityModel> getCityList() {
		return cityList;
	}
	
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

}
