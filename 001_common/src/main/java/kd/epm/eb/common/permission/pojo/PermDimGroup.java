/*
 * Mutable description of a dimension permission group. Id, name and short-number string are set
 * through setters, while the dimension list starts empty and is filled through the live list that
 * getDimGroup returns.
 */
package kd.epm.eb.common.permission.pojo;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.pojo.BasedataPojo;

/**
 * 维度授权组：多个维度组合授权，维度按模型维度顺序排列，简码串格式为!shortNum1!!shortNum2!
 */
public class PermDimGroup {

    private Long id;

    private String name;

    private String dimShortNumStr;

    private final List<BasedataPojo> dimGroup = new ArrayList<>(4);

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDimShortNumStr() {
        return dimShortNumStr;
    }

    public void setDimShortNumStr(String dimShortNumStr) {
        this.dimShortNumStr = dimShortNumStr;
    }

    public List<BasedataPojo> getDimGroup() {
        return dimGroup;
    }

    /**
     * 组内维度编码，顺序同维度简码串
     */
    public List<String> getDimNums() {
        // A new list is built on each call, so changing it leaves dimGroup untouched; an empty
        // group gives an empty list.
        List<String> dimNums = new ArrayList<>(dimGroup.size());
        dimGroup.forEach(dim -> dimNums.add(dim.getNumber()));
        return dimNums;
    }
}
