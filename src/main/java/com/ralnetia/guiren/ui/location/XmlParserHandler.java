/*
 * Builds a list of provinces from SAX events. Each province element starts a new model and appends
 * it to the list, and each city element inside that province is added to its city list. The result
 * is read with getDataList once parsing ends.
 */
package com.ralnetia.guiren.ui.location;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler of assets/province_data.xml:
 * &lt;province name="..."&gt;&lt;city name="..." code="..."/&gt;...&lt;/province&gt;
 */
public class XmlParserHandler extends DefaultHandler {

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel currentProvince;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ("province".equals(qName)) {
			currentProvince = new ProvinceModel(attributes.getValue("name"));
			provinceList.add(currentProvince);
		} else if ("city".equals(qName) && currentProvince != null) {
			currentProvince.getCityList().add(
					new CityModel(attributes.getValue("name"), attributes.getValue("code")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Clearing the current province makes a city element outside any province get skipped
		// rather than attached to the previous province.
		if ("province".equals(qName)) {
			currentProvince = null;
		}
	}
}
