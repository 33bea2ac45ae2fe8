/*
 * A JSON bean for one member condition: identifying fields, a range code, an optional view id, a
 * property flag and a removal flag. Ids are held as text. The typed constructor converts a Long id
 * with String.valueOf, while the no-argument constructor and the setters let Jackson fill the
 * fields.
 */
package kd.epm.eb.common.dao.formula;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 成员条件：一个成员（或一个自定义属性值）加上范围，例如 "A001" 的所有下级。
 * <p>
 * range 是 RangeEnum 的值的文本形式；prop 为 true 时 longnumber 是自定义属性值的长编码；
 * removeBoolean 为 TRUE 的条件表示要排除的成员。前端和规则以 JSON 传递，未知的属性忽略。
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String number;
    private String name;
    private String longnumber;
    private String range;
    private String viewId;
    /**
     * Primitive, so it reads false whenever JSON or the constructor did not set it.
     */
    private boolean prop;
    /**
     * Boxed, so null, FALSE and TRUE are three distinct states; unboxing a null value throws
     * NullPointerException, so compare with Boolean.TRUE.
     */
    private Boolean removeBoolean;

    /**
     * Needed by JSON deserialization, which creates the object first and then calls the setters.
     */
    public MemberCondition() {
    }

    /**
     * viewId, prop and removeBoolean keep their defaults here: null, false and null.
     */
    public MemberCondition(Long id, String number, String name, String longnumber, String range) {
        // A null id stays null instead of becoming the text "null"; for example 1001 becomes
        // "1001".
        this.id = id == null ? null : String.valueOf(id);
        this.number = number;
        this.name = name;
        this.longnumber = longnumber;
        this.range = range;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getLongnumber() {
        return longnumber;
    }

    public void setLongnumber(String longnumber) {
        this.longnumber = longnumber;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public boolean isProp() {
        return prop;
    }

    public void setProp(boolean prop) {
        this.prop = prop;
    }

    public Boolean getRemoveBoolean() {
        return removeBoolean;
    }

    public void setRemoveBoolean(Boolean removeBoolean) {
        this.removeBoolean = removeBoolean;
    }
}
