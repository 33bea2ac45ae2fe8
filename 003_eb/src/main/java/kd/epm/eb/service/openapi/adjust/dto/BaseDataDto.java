/*
 * Identifies a base record or member by its number. The lookups in AdjustBillSaveService read only
 * the number, so an empty number counts as missing.
 */
package kd.epm.eb.service.openapi.adjust.dto;

import java.io.Serializable;

/**
 * 开放接口：基础资料（体系、业务模型、维度成员）的编码与名称，以编码匹配。
 */
public class BaseDataDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
