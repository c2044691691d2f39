/*
 * Holds one selectable city: its name, and a selected flag that stays false until setSelect(true)
 * is called.
 */
package com.ralviria.dxck.bean;

public class CityBean extends BaseBean {

    private String cityName;//城市名字
    private boolean select;//是否选中

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
