/*
 * Stores one node of a tree kept as a flat list. Each node records its depth, its own id and its
 * parent's id, so the hierarchy can be rebuilt by following parendId. Only expanded can change
 * after construction, which lets a list open or close a node without rebuilding it.
 */
package com.bramebex.gridsplus.bean;

/**
 * 部门树的一个节点 (DepartmentActivity): departmentId/contentText from core/organ/queryByTree,
 * id = sequence number in the tree, parendId = id of the parent node.
 */
public class Element {

    private String departmentId;
    private String contentText;
    private int level;
    private int id;
    private int parendId;
    /**
     * hasChildren is fixed at construction, so a node whose children change must be replaced with
     * a new Element.
     */
    private boolean hasChildren;
    private boolean expanded;

    public Element(String departmentId, String contentText, int level, int id, int parendId, boolean hasChildren, boolean expanded) {
        this.departmentId = departmentId;
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parendId = parendId;
        this.hasChildren = hasChildren;
        this.expanded = expanded;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getContentText() {
        return contentText;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
        return id;
    }

    public int getParendId() {
        return parendId;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
