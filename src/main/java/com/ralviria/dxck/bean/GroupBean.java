/*
 * Data holder for one group-tree node: its own id, its parent's id, a name and the number of child
 * groups. toString prints all four fields for logging.
 */
package com.ralviria.dxck.bean;

public class GroupBean extends BaseBean {

    private String id;//节点ID
    private String groupID;//上级分组ID
    private String groupName;//分组名字
    /**
     * Held as given; nothing here checks it against the child groups actually loaded.
     */
    private int subCount;//下级分组个数

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    @Override
    public String toString() {
        return "GroupBean{id=" + id + ", groupID=" + groupID + ", groupName=" + groupName + ", subCount=" + subCount + "}";
    }

}
