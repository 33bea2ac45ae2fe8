/*
 * Holds one dimension member as a serializable value: its id, name, number, long number, show
 * number, level, leaf flag, range and several query flags, plus the dimension it belongs to.
 * Instances come from the constructors or from static factories that read a DynamicObject, a plain
 * property map or a cache member. Each factory returns null when its source is null, and each
 * copies a different subset of fields. Fields a factory does not set keep their declared defaults,
 * so range stays at RangeEnum.ONLY's index unless set later. copy() duplicates the identity and
 * hierarchy fields, and toString() yields only the number.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * 成员对象
 */
public class Member implements Serializable {
    /**
     * Fixed so that serialized members stay readable as long as the field layout is compatible.
     */
    private static final long serialVersionUID = -539993600615079023L;

    public Member() {
    }

    /**
     * 成员id
     */
    private Long id = null;

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getId() {
        return id;
    }

    private String part = null;

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    /**
     * 成员名称
     */
    private String name = null;

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * 成员简称
     */
    private String simpleName = null;

    public final String getSimpleName() {
        return simpleName;
    }

    public final void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    /**
     * 成员类型
     */
    private String type = null;

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    private boolean exclude = false;

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public boolean isExclude() {
        return this.exclude;
    }

    /**
     * Reads only the properties that the object's entity type declares, so an object loaded with a
     * partial field set can still be converted. The id is always read, and level and range are
     * never read here. When getDataEntityType() is null the lookup map stays empty, and only the
     * id is set.
     */
    public static Member loadFromDynamicObject(DynamicObject object) {
        if (object == null) {
            return null;
        }
        // Built once from the declared property names so each optional field below costs one
        // containsKey check.
        Map<String, IDataEntityProperty> propMap = new HashMap<String, IDataEntityProperty>();
        if (object.getDataEntityType() != null) {
            DataEntityPropertyCollection props = object.getDataEntityType().getProperties();
            for (IDataEntityProperty prop : props) {
                propMap.put(prop.getName(), prop);
            }
        }

        // The id is read unconditionally, unlike the optional fields that follow.
        Member member = new Member(object.getLong("id"));
        if (propMap.containsKey("name")) {
            member.name = object.getString("name");
        }
        if (propMap.containsKey("number")) {
            member.number = object.getString("number");
        }
        // The key is matched exactly as written, so an entity whose property has different casing
        // leaves simpleName null.
        if (propMap.containsKey("simpleName")) {
            member.simpleName = object.getString("simpleName");
        }
        if (propMap.containsKey("longnumber")) {
            member.longNumber = object.getString("longnumber");
        }
        if (propMap.containsKey("isleaf")) {
            member.isLeaf = object.getBoolean("isleaf");
        }
        if (propMap.containsKey("shownumber")) {
            member.showNumber = object.getString("shownumber");
        }
        // The dimension is converted only when the property is declared and its value is non-null;
        // otherwise it stays null.
        if (propMap.containsKey("dimension")) {
            DynamicObject dimensionObject = object.getDynamicObject("dimension");
            if (dimensionObject != null) {
                member.dimension = Dimension.loadFromDynamicobject(dimensionObject);
            }
        }

        return member;
    }

    /**
     * 构建成员
     * 
     * @param object 缓存成员
     * @return 成员，缓存成员为空时返回null
     */
    public static Member loadFormCache(kd.epm.eb.common.cache.impl.Member object) {
        // Copies the full descriptive set from a cache member: name, simple name, number, long
        // number, leaf flag, level and show number. It also copies the dimension, converted
        // through Dimension.loadFormCache only when the cache member has one. Range, flags and
        // view id keep their defaults.
        if (object == null) {
            return null;
        }
        Member member = new Member(object.getId());
        member.name = object.getName();
        member.simpleName = object.getSimpleName();
        member.number = object.getNumber();
        member.longNumber = object.getLongNumber();
        member.isLeaf = object.isLeaf();
        member.level = object.getLevel();
        member.showNumber = object.getShowNumber();

        if (object.getDimension() != null) {
            member.setDimension(Dimension.loadFormCache(object.getDimension()));
        }

        return member;
    }

    /**
     * 成员编码
     */
    private String number = null;

    public final void setNumber(String number) {
        this.number = number;
    }

    public final String getNumber() {
        return number;
    }

    /**
     * 维度范围成员转译号码
     */
    private String showNumber = null;

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    public String getShowNumber() {
        return showNumber;
    }

    /**
     * 成员长编码
     */
    private String longNumber = null;

    public final void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public final String getLongNumber() {
        return longNumber;
    }

    /**
     * 成员层次
     */
    private int level = 0;

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    private boolean isLeaf = false;// 是否明细成员

    public final void setLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public final boolean isLeaf() {
        return isLeaf;
    }

    /**
     * Defaults to the ONLY range index; none of the static factories change it, so only the
     * four-argument constructor, setRange or copy() gives another value.
     */
    private int range = RangeEnum.ONLY.getIndex();// 维度范围

    public final void setRange(int range) {
        this.range = range;
    }

    public final int getRange() {
        return this.range;
    }

    /**
     * 所在维度
     */
    private Dimension dimension = null;

    public final void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public final Dimension getDimension() {
        return this.dimension;
    }

    /**
     * Transient, so it is not serialized and reads false after deserialization; copy() does carry
     * it over.
     */
    private transient boolean ignore = false;// 非同一维度成员

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public boolean isIgnore() {
        return this.ignore;
    }

    private boolean isMapping = false;// 是否是映射查询

    public void setMapping(boolean isMapping) {
        this.isMapping = isMapping;
    }

    public boolean isMapping() {
        return this.isMapping;
    }

    private Long viewId = null;// 视图id

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Long getViewId() {
        return this.viewId;
    }

    /**
     * Boxed, so it can hold null when null is passed to the setter or the four-argument
     * constructor; the getter returns it unchanged.
     */
    private Boolean isProperty = false;// 是否是属性

    public void setIsProperty(Boolean isProperty) {
        this.isProperty = isProperty;
    }

    public Boolean isProperty() {
        return this.isProperty;
    }

    /**
     * 构造器
     * 
     * @param id 成员id
     * @param name 成员名称
     * @param number 成员编码
     */
    public Member(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    /**
     * 构造器
     * 
     * @param id 成员id
     * @param name 成员名称
     * @param number 成员编码
     * @param range 维度范围
     */
    public Member(Long id, String name, String number, int range) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.range = range;
    }

    /**
     * 构造器
     * 
     * @param id 成员id
     * @param name 成员名称
     * @param number 成员编码
     * @param isProperty 是否属性
     */
    public Member(Long id, String name, String number, Boolean isProperty) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.isProperty = isProperty;
    }

    public Member(Long id) {
        this.id = id;
    }

    public Member(Dimension dimension) {
        this.dimension = dimension;
    }

    /**
     * 构造成员
     * 
     * @param object 缓存成员
     * @return 成员，缓存成员为空时返回null
     */
    public static Member loadFromCacheMember(kd.epm.eb.common.cache.impl.Member object) {
        // Lighter than loadFormCache: it copies only the id, name, number, long number and leaf
        // flag. Dimension, level, simple name and show number stay null or zero.
        if (object == null) {
            return null;
        }

        Member member = new Member(object.getId());
        member.name = object.getName();
        member.number = object.getNumber();
        member.longNumber = object.getLongNumber();
        member.isLeaf = object.isLeaf();

        return member;
    }

    /**
     * Expects the id under "id" as a Long, the text fields as Strings and "isleaf" as a Boolean. A
     * value of another type fails with ClassCastException. A missing "isleaf" entry fails when it
     * is unboxed into the primitive field. A null or empty map returns null before any cast.
     */
    public static Member loadFromDynamicObject(Map<String, Object> object) {
        if (object == null || object.isEmpty()) {
            return null;
        }

        Member member = new Member((Long) object.get("id"));
        member.name = (String) object.get("name");
        member.number = (String) object.get("number");
        member.longNumber = (String) object.get("longnumber");
        member.isLeaf = (Boolean) object.get("isleaf");

        return member;
    }

    /**
     * 拷贝
     */
    public Member copy() {
        // Starts from the three-argument constructor and copies simple name, long number, level,
        // leaf flag, range, ignore and show number. Dimension, part, type, exclude, mapping, view
        // id and property flag are left at their defaults in the clone.
        Member clone = new Member(this.getId(), this.getName(), this.getNumber());
        clone.setSimpleName(this.getSimpleName());
        clone.setLongNumber(this.getLongNumber());
        clone.setLevel(this.getLevel());
        clone.setLeaf(this.isLeaf());
        clone.setRange(this.getRange());
        clone.setIgnore(this.isIgnore());
        clone.setShowNumber(getShowNumber());
        return clone;
    }

    /**
     * Keeps only the number and name; the id stays null and range stays at its default, so the
     * result does not identify the member by id.
     */
    public static Member of(kd.epm.eb.common.cache.impl.Member member) {
        Member result = null;
        if (null != member) {
            result = new Member();
            result.setNumber(member.getNumber());
            result.setName(member.getName());
        }
        return result;
    }

    @Override
    public String toString() {
        // Returns the number as is, so a member without a number prints as null.
        return getNumber();
    }

}
