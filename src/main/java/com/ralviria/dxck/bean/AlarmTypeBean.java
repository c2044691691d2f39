/*
 * Holds one entry of an alarm-type picker: its index in the list, its display name and a selection
 * flag that starts false.
 */
package com.ralviria.dxck.bean;

public class AlarmTypeBean extends BaseBean {

    /**
     * Set by whoever builds the list; nothing here keeps it in step with the entry's real index.
     */
    private int position;//在报警类型列表中的位置
    private String alarmTypeName;//报警类型名字
    private boolean select;//是否选中

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAlarmTypeName() {
        return alarmTypeName;
    }

    public void setAlarmTypeName(String alarmTypeName) {
        this.alarmTypeName = alarmTypeName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
