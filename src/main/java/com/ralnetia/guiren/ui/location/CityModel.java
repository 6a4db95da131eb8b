/*
 * Holds a city name and its code, both set once in the constructor with the name first.
 */
package com.ralnetia.guiren.ui.location;

/**
 * 地区－市级model
 * 
 */
public class CityModel {

	private String cityCode;
	// 城市名
	private String city;

	public CityModel(String city, String cityCode) {
		this.city = city;
		this.cityCode = cityCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCity() {
		return city;
	}

}
