/*
 * Holds one recorded video entry: start time, file size and file location. All three are strings
 * kept exactly as set, so any parsing of the size or time is left to callers.
 */
package com.ralviria.dxck.bean;

public class HistoryVideoBean extends BaseBean {

    private String startTime;//开始时间
    private String fileSize;//文件大小
    private String fileUrl;//文件地址

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
