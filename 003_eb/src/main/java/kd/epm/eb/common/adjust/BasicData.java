/*
 * Holds an id, number and name as serializable data, for references on adjustment bills. There are
 * only getters and setters, with no validation, so any of the three fields may be null.
 */
package kd.epm.eb.common.adjust;

import java.io.Serializable;

/**
 * 预算调整单上的基础资料（体系、业务模型、维度成员）：以编码标识，名称随行。
 */
public class BasicData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

    /**
     * Leaves all three fields null, for serialization or for filling through the setters.
     */
    public BasicData() {
    }

    public BasicData(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
