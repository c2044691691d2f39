/*
 * Plain data holder for one alarm record: camera, type, time, picture and video locations,
 * repository and group names, and a read flag. Each field has a getter and setter with no checks
 * or conversion.
 */
package com.ralviria.dxck.bean;

public class AlarmBean extends BaseBean {

    private String alarmID;//报警ID
    private String cameraID;//终端ID
    private String cameraName;//终端名字
    private String alarmType;//报警类型
    /**
     * The time is held as text, so any ordering or comparison depends on the format chosen by
     * whoever fills it in.
     */
    private String alarmTime;//报警时间
    /**
     * Picture and video locations are stored exactly as given; nothing here checks that they are
     * well formed or non-null.
     */
    private String alarmPicUrl;//报警图片地址
    private String alarmVideoUrl;//报警视频地址
    private String repositoryName;//仓库名字
    private String groupName;//分组名字
    /**
     * Defaults to false, so a bean built without a call to setRead counts as unread.
     */
    private boolean read;//是否已读

    public String getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public String getCameraID() {
        return cameraID;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmPicUrl() {
        return alarmPicUrl;
    }

    public void setAlarmPicUrl(String alarmPicUrl) {
        this.alarmPicUrl = alarmPicUrl;
    }

    public String getAlarmVideoUrl() {
        return alarmVideoUrl;
    }

    public void setAlarmVideoUrl(String alarmVideoUrl) {
        this.alarmVideoUrl = alarmVideoUrl;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * The boolean getter uses the is-prefix, so JavaBeans-style tools see the property under the
     * name read.
     */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
