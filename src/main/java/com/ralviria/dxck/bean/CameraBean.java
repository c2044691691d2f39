/*
 * Plain data holder for one camera terminal: its ID, name, online state, device type, channel
 * count and names, current channel, play and screenshot URLs, and a DVR flag, each with a getter
 * and setter. Extending BaseBean makes instances Serializable. No setter validates or cross-checks
 * its value.
 */
package com.ralviria.dxck.bean;

public class CameraBean extends BaseBean {

    /**
     * Until a setter runs, the Strings are null, the booleans false and the ints 0.
     */
    private String cameraID;//终端ID
    private String cameraName;//终端名字
    private boolean onlineFlag;//false 离线 true 在线
    private String deviceType;//终端类型
    /**
     * Number of channels, as distinct from channelNo below, which records the channel currently in
     * use.
     */
    private int channelNum;//通道个数
    /**
     * All channel names are held in one String.
     */
    private String channelNames;//通道名字
    private int channelNo;//当前所在的通道
    private String playUrl;//视频播放地址
    private String printScreenUrl;//截图地址
    /**
     * It has no comment; like onlineFlag it starts false. Its accessors are isDVR and setDVR.
     */
    private boolean isDVR;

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

    public boolean isOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(boolean onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public String getChannelNames() {
        return channelNames;
    }

    public void setChannelNames(String channelNames) {
        this.channelNames = channelNames;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPrintScreenUrl() {
        return printScreenUrl;
    }

    public void setPrintScreenUrl(String printScreenUrl) {
        this.printScreenUrl = printScreenUrl;
    }

    public boolean isDVR() {
        return isDVR;
    }

    public void setDVR(boolean DVR) {
        isDVR = DVR;
    }
}
