/*
 * Node of a region tree: value and label identify one entry, and children of the same type hold
 * the next level down.
 */
package com.nortatra.xidi.entity;

import java.util.List;

public class CityBean {
    private String label;
    private String value;
    private List<CityBean> children;

    public CityBean(String value, String label, List<CityBean> children) {
        this.value = value;
        this.label = label;
        this.children = children;
    }public CityBean(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setChildList(List<CityBean> childList) {
        this.children = childList;
    }

    public List<CityBean> getChildList() {
        return children;
    }



}
