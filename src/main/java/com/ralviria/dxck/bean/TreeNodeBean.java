/*
 * Data holder for one node in a selectable tree: its id, name, parent group id, type and child
 * count, plus a selection flag that starts false. Every field is stored exactly as set, with no
 * validation.
 */
package com.ralviria.dxck.bean;

public class TreeNodeBean extends BaseBean {

    private String nodeID;//节点ID
    private String nodeName;//节点名字
    private String groupID;//上级分组ID
    /**
     * A free string; the bean defines no set of allowed values.
     */
    private String nodeType;//节点类型
    /**
     * An int that stays 0 until setSubCount is called.
     */
    private int subCount;//下级分组个数
    private boolean select;//是否选中

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
