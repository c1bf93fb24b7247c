package com.belrimex.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * One province of the asset province_data.json, read by Gson:
 * {"name": "<province>", "city": [{"name": "<city>", "area": ["<district>", ...]}, ...]}.
 * The picker shows getPickerViewText() for it.
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return this.name;
    }

    public static class CityBean {
        private String name;
        /** Districts of the city; may be empty or missing. */
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
