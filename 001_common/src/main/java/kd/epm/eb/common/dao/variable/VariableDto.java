/*
 * Serializable value for one dimension variable: its number, its owning dimension number, and its
 * member values, all set and read through plain accessors.
 */
package kd.epm.eb.common.dao.variable;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 维度变量：编码、所属维度，以及变量的值（成员编码，多值变量有多个）。
 */
public class VariableDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String dimensionNumber;
    /**
     * A LinkedHashSet keeps member numbers in insertion order and drops duplicates; setValues
     * replaces the set with whatever is passed, including null.
     */
    private Set<String> values = new LinkedHashSet<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public void setDimensionNumber(String dimensionNumber) {
        this.dimensionNumber = dimensionNumber;
    }

    public Set<String> getValues() {
        return values;
    }

    public void setValues(Set<String> values) {
        this.values = values;
    }
}
