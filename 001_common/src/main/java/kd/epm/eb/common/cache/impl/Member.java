/*
 * Represents one cached member of a dimension tree, with identity from BaseCache, a parent id, a
 * child list, a level and a small string property map that backs several typed accessors. Derived
 * values are computed lazily and then cached on the instance: the long number walks parent ids
 * through the tree returned by getViewOrDim(), the descendant count sums child counts, the sorted
 * flag records one in-place child sort, and the period date is parsed from the number. Because
 * those caches are not cleared when children or parents change, callers should finish building the
 * tree before reading them. The static of() factories turn DynamicObject rows into members and
 * link children by parent id. The recursive helpers (leaves, level filters, iterate variants) all
 * walk the children lists depth-first, parent before child.
 */
package kd.epm.eb.common.cache.impl;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.lang.Lang;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.ModelCacheServiceHelper;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 维度成员
 *
 */
public class Member extends BaseCache {

    private static final long serialVersionUID = 7958018515876602322L;

    public Member() {

    }

    /**
     * Binds the member to its dimension at creation, so getViewOrDim() has a tree for parent
     * lookups and language loading.
     */
    public Member(Dimension dimension) {
        setDimension(dimension);
    }

    @Deprecated
    public boolean isAnalyzeMember() {
        // Always reports false, whatever the member's data.
        return false;
    }

    /**
     * Stays null until the first accepted addName call, so getNames() can return null.
     */
    private Map<Lang, String> names = null;

    /**
     * Calls with a null language or null name are ignored; a second name for the same language
     * replaces the first.
     */
    public void addName(Lang lang, String name) {
        if (lang != null && name != null) {
            if (names == null) {
                names = new HashMap<>();
            }
            names.put(lang, name);
        }
    }

    protected Map<Lang, String> getNames() {
        return names;
    }

    @Override
    public String getName() {
        Lang currLang = RequestContext.get().getLang();
        // When the tree's loaded language differs from the request language, the name comes from
        // the per-language map instead of BaseCache. initLang runs only if that language is not
        // yet in getLangs(). The result is "" when no names were ever added and null when the map
        // lacks that language.
        if (getViewOrDim() != null && getViewOrDim().getLang() != currLang) {
            if (!getViewOrDim().getLangs().contains(currLang)) {
                getViewOrDim().initLang(currLang);
            }
            return this.getNames() != null ? this.getNames().get(currLang) : "";
        }
        return super.getName();
    }

    /**
     * Defaults to "" and the setter ignores empty input, so once set the simple name cannot be
     * cleared back to empty.
     */
    private String simpleName = "";

    public final String getSimpleName() {
        return simpleName;
    }

    public final void setSimpleName(String simpleName) {
        if (StringUtils.isNotEmpty(simpleName)) {
            this.simpleName = simpleName;
        }
    }

    /**
     * Same rule as simpleName: empty input is ignored, so the value can only be replaced by
     * another non-empty string.
     */
    private String showNumber = "";

    public final String getShowNumber() {
        return showNumber;
    }

    public final void setShowNumber(String showNumber) {
        if (StringUtils.isNotEmpty(showNumber)) {
            this.showNumber = showNumber;
        }
    }

    /**
     * Defaults to 0 and is only set explicitly; the list form of of() never assigns it, while
     * getAllMembers(int) and getLevelMembers rely on it.
     */
    private int level = 0;

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * Null means not yet computed; calling setLongNumber(null) makes the next getLongNumber()
     * rebuild it.
     */
    private String longNumber = null;

    public final void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public final String getLongNumber() {
        // Built once and cached, so a later change of parent or tree is not reflected until the
        // cache is reset.
        if (this.longNumber == null) {
            this.longNumber = $buildLongNumber(this);
        }
        return this.longNumber;
    }

    private String $buildLongNumber(Member current) {
        // With no tree to look parents up in, the result is "" and that empty string is cached by
        // the caller.
        if (current == null || getViewOrDim() == null) {
            return "";
        }
        List<String> parentNumbers = Lists.newArrayListWithExpectedSize(10);
        // Numbers are collected root-first and joined with '!'. For example, root "A", child "B"
        // and this member "C" give "A!B!C".
        $buildLongNumber(current, parentNumbers);
        return StringUtils.join(parentNumbers, '!');
    }

    private void $buildLongNumber(Member current, @NotNull List<String> parentNumbers) {
        if (current == null) {
            return;
        }
        // Parents are always resolved in this member's own tree, even while walking up from an
        // ancestor. The walk stops at the first parent id the tree cannot find.
        Member parent = getViewOrDim().getMember(current.getParentId());
        if (parent != null) {
            // Recursion happens before the add, so ancestors land in the list ahead of the current
            // number.
            $buildLongNumber(parent, parentNumbers);
        }
        parentNumbers.add(current.getNumber());
    }

    /************ business Element ********************/

    private Long creator = null;

    public final Long getCreator() {
        return creator;
    }

    public final void setCreator(Long creator) {
        this.creator = creator;
    }

    private Long parentId = null;

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final Long getParentId() {
        return this.parentId;
    }
    
    private String parentNumber = null;
    public void setParentNumber(String parentNumber) {
    	this.parentNumber = parentNumber;
    }
    
    public String getParentNumber() {
    	// Without an explicit parent number, the parent is looked up in the dimension, using the
    	// view id for a ViewMember. Its number is returned without being stored. If no parent is
    	// found, the stored value (possibly null) is returned.
    	if(this.parentNumber == null && this.getDimension() != null) {
    		Member member = null;
    		if(this instanceof ViewMember) {
    			member = this.getDimension().getMember(((ViewMember)this).getViewId(), this.getParentId());
    		} else {
    			member = this.getDimension().getMember(this.getParentId());
    		}
    		if(member != null) {
    			return member.getNumber();
    		}
    	}
    	return this.parentNumber;
    }
    
    private String source = null;

    public void setSource(String source) {
    	this.source = source;
    }

    public String getSource() {
        return source;
    }

    public int getGlobalSeq() {
        return ModelCacheServiceHelper.getMemberGlobalSeq(this);
    }

    /**
     * Zero means not computed; every computed value is at least 1.
     */
    private int allChildCount = 0;

    public int getAllChildCount() {
        // Counts this member plus all descendants. The counter starts at 1 for itself and adds
        // each child's own total, so a node with two leaf children gives 1 + 1 + 1 = 3. The result
        // is cached, so children added afterwards are not counted; cloneNoChild resets it.
        if (this.allChildCount == 0) {
            this.allChildCount++;
            List<Member> children = getChildren();
            if (children != null) {
                for (Member c : children) {
                    this.allChildCount += c.getAllChildCount();
                }
            }
        }
        return this.allChildCount;
    }

    /**
     * Keys under which typed values are kept in the properties map.
     */
    private static final String PROP_KEY_AGG = "aggType";
    private static final String PROP_KEY_AGG_DEFAULT = AggOprtEnum.ADD.getSign();
    private static final String PROP_KEY_HASAGG = "hasAgg";
    private static final String PROP_KEY_HASPERIODDISTRIBUTION = "hasPeriodDistribution";

    public final void setAggType(String aggType) {
        // The default sign is never stored, and getAggType() supplies it when the key is absent.
        // Passing the default returns before touching the map, so a non-default type stored
        // earlier stays in place. Null or empty input removes the key through setPropertyValue.
        if (StringUtils.equals(aggType, PROP_KEY_AGG_DEFAULT)) {
            return;
        }
        setPropertyValue(PROP_KEY_AGG, aggType);
    }

    public final String getAggType() {
        String aggType = getPropertyValue(PROP_KEY_AGG);
        return aggType == null ? PROP_KEY_AGG_DEFAULT : aggType;
    }

    public final void setHasAgg(Boolean hasAgg) {
        // Null leaves any stored flag untouched; otherwise "true" or "false" is stored, and
        // hasAgg() reads an absent key as false.
        if (hasAgg != null) {
            setPropertyValue(PROP_KEY_HASAGG, String.valueOf(hasAgg));
        }
    }

    public final boolean hasAgg() {
        return Boolean.parseBoolean(getPropertyValue(PROP_KEY_HASAGG));
    }

    public final void setHasPeriodDistribution(Boolean hasPeriodDistribution) {
        // Stored as text like hasAgg; an absent key reads back as false.
        if (hasPeriodDistribution != null) {
            setPropertyValue(PROP_KEY_HASPERIODDISTRIBUTION, String.valueOf(hasPeriodDistribution));
        }
    }

    public final boolean hasPeriodDistribution() {
        return Boolean.parseBoolean(getPropertyValue(PROP_KEY_HASPERIODDISTRIBUTION));
    }

    private Dimension dimension = null;

    public final void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public final Dimension getDimension() {
        return this.dimension;
    }

    /**
     * The tree used for parent lookups in getLongNumber and for language loading in getName; in
     * this class it is the dimension.
     */
    public AbstractTree getViewOrDim() {
        return getDimension();
    }

    /************ 层级元素 ********************/

    private List<Member> children = Collections.emptyList();

    /**
     * Set after the first sort and never reset by setChildren or addChild, so a list replaced or
     * extended after sorting is not sorted again.
     */
    private boolean isSorted = false;

    public final void setChildren(List<Member> children) {
        // Keeps the given list itself, not a copy, so getChildrenBySort sorts the caller's list in
        // place and addChild appends to it.
        this.children = children;
    }

    /************ 基础资料 ********************/
    private Long datasetId = null;
    public Long refViewId;

    private static final String PROP_KEY_DATATYPE = "datatype";
    private static final String PROP_KEY_STORAGE = "storagetype";
    private static final String PROP_KEY_PRESET = "preset";
    private static final String PROP_KEY_METRIC_USE = "metric_use";

    public void setDatasetId(Long datasetId) {
        // Ids that IDUtils treats as null are ignored, leaving the previous dataset id in place.
        if (IDUtils.isNotNull(datasetId)) {
            this.datasetId = datasetId;
        }
    }

    public Long getDatasetId() {
        return this.datasetId;
    }

    public Long getRefViewId() {
        return refViewId;
    }

    public void setRefViewId(Long refViewId) {
        this.refViewId = refViewId;
    }

    public final String getDatatype() {
        return getPropertyValue(PROP_KEY_DATATYPE);
    }

    public final void setDatatype(String datatype) {
        setPropertyValue(PROP_KEY_DATATYPE, datatype);
    }

    public final String getStorageType() {
        return getPropertyValue(PROP_KEY_STORAGE);
    }

    public final void setStorageType(String storageType) {
        setPropertyValue(PROP_KEY_STORAGE, storageType);
    }

    public final boolean isPreset() {
        // An absent key reads as false; setPreset always stores "true" or "false".
        return Boolean.parseBoolean(getPropertyValue(PROP_KEY_PRESET));
    }

    public final void setPreset(boolean preset) {
        setPropertyValue(PROP_KEY_PRESET, String.valueOf(preset));
    }

    public String getUse() {
        return getPropertyValue(PROP_KEY_METRIC_USE);
    }

    public void setUse(String use) {
        setPropertyValue(PROP_KEY_METRIC_USE, use);
    }

    @JSONField(serialize = false, deserialize = false)
    private Date periodDate = null;

    /**
     * 获取区间对应的日期
     */
    @JSONField(serialize = false, deserialize = false)
    public Date getPeriodDate() {
        // Only members of the budget period dimension get a date, and the member must have a
        // dimension. The first day of the period is derived from the level and the digit runs in
        // the number. A null result is not cached, so the parse is retried on later calls.
        if (this.periodDate == null && SysDimensionEnum.BudgetPeriod.getNumber().equals(this.getDimension().getNumber())) {
            try {
                String number = getNumber();
                int level = getLevel();
                if (level == 1) {    //L1
                    // Level 1 maps to year offset 0, month 0, day 1 of the deprecated Date
                    // constructor, whose year argument counts from 1900.
                    this.periodDate = new Date(0, 0, 1);
                } else {    //L2-L5
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(number);
                    // Only the first two digit runs are kept. A number with a third run overflows
                    // this array, and the exception is caught and logged below, leaving the date
                    // null.
                    int[] numbers = new int[2];
                    int index = 0;
                    while (matcher.find()) {
                        numbers[index++] = Integer.parseInt(matcher.group());
                    }
                    if (level == 2) {    //L2 only year
                        this.periodDate = new Date(numbers[0] - 1900, 0, 1);
                    } else if (level == 3) {    //L3 half years
                        // The second run is the half-year index. For example, runs 2024 and 2 give
                        // year offset 124 and month index (2 - 1) * 6 = 6.
                        this.periodDate = new Date(numbers[0] - 1900, (numbers[1] - 1) * 6, 1);
                    } else if (level == 4) {    //L4 quarters
                        // The second run is the quarter. For example, runs 2024 and 3 give month
                        // index (3 - 1) * 3 = 6, the first month of that quarter.
                        this.periodDate = new Date(numbers[0] - 1900, (numbers[1] - 1) * 3, 1);
                    } else if (level == 5) {    //L5 months
                        // The second run is the month itself, shifted to the zero-based month
                        // index Date expects. Levels above 5 match no branch and keep a null date.
                        this.periodDate = new Date(numbers[0] - 1900, numbers[1] - 1, 1);
                    }
                }
            } catch (Exception e) {
                // Parse failures are logged, not thrown, so callers receive null for a malformed
                // number.
                ModelCacheContext.log.error("getPeriodDate", e);
            }
        }
        return this.periodDate;
    }

    //是否可查询穿透
    private String auditTrailUse;
    //科目方向
    private String accountDirection;
    //是否不存数
    private boolean noLeafStorage;

    public String getAuditTrailUse() {
        return auditTrailUse;
    }

    public void setAuditTrailUse(String auditTrailUse) {
        this.auditTrailUse = auditTrailUse;
    }

    public String getAccountDirection() {
        return accountDirection;
    }

    public void setAccountDirection(String accountDirection) {
        this.accountDirection = accountDirection;
    }

    public boolean isNoLeafStorage() {
        return noLeafStorage;
    }

    public void setNoLeafStorage(boolean noLeafStorage) {
        this.noLeafStorage = noLeafStorage;
    }

    /************ 属性存储 ********************/

    private Map<String, String> properties = null;

    /**
     * Independent of the enable field declared below; both flags are stored and set separately.
     */
    private boolean disable;

    public Map<String, String> getProperties() {
        return this.properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getPropertyValue(String propKey) {
        // Null when the map was never created or the key is absent.
        if (properties == null) {
            return null;
        }
        return properties.get(propKey);
    }

    public void setPropertyValue(String propKey, String propValue) {
        // A null key is ignored. A null or empty value deletes the key, so properties cannot hold
        // empty strings. The map is created lazily with a small capacity.
        if (propKey == null) {
            return;
        }
        if (StringUtils.isEmpty(propValue)) {
            if (properties != null) {
                properties.remove(propKey);
            }
        } else {
            if (properties == null) {
                properties = new HashMap<>(2);
            }
            properties.put(propKey, propValue);
        }
    }

    public int disableToInt() {
        // Integer form of the disable flag: 1 when disabled, 0 otherwise.
        if (disable) {
            return 1;
        }
        return 0;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    /************ 层级元素 ********************/

    public final List<Member> getChildrenBySort() {
        // Sorts the live child list in place by seq ascending, breaking ties by case-insensitive
        // number. For example, (seq 2 "b", seq 1 "Z", seq 1 "a") becomes "a", "Z", "b". Because
        // the list is shared, plain getChildren() also sees the new order afterwards.
        if (!this.isSorted) {
            this.children.sort((o1, o2) -> {
                int seq = o1.getSeq() - o2.getSeq();
                if (seq == 0) {
                    return o1.getNumber().compareToIgnoreCase(o2.getNumber());
                }
                return seq;
            });
            this.isSorted = true;
        }
        return this.children;
    }

    public final List<Member> getChildren(boolean needSort) {
        if (needSort) {
            return getChildrenBySort();
        }
        return this.children;
    }

    public final List<Member> getChildren() {
        return this.children;
    }

    /**
     * 获取下级成员，过滤掉编码以 ._inv 结尾的成员。
     */
    public final List<Member> getChildrenNotWithCosmic() {
        if (this.children != null) {
            // Returns a new filtered list, so changes to it do not affect the member; a null child
            // list is returned as null.
            return this.children.stream().filter(e -> !e.getNumber().endsWith("._inv")).collect(Collectors.toList());
        }
        return this.children;
    }
    
    /**
     * 获取下级成员，过滤掉编码以 ._inv 结尾的成员。
     */
    public final List<Member> getChildrenNotWithCosmic(boolean needSort) {
        // Applies the optional one-time sort to the live list first, then filters into a new list.
        List<Member> children = this .getChildren(needSort);
        if (children != null) {
            return children.stream().filter(e -> !e.getNumber().endsWith("._inv")).collect(Collectors.toList());
        }
        return children;
    }

    public final List<Member> getLeaf() {
        // Collects leaves depth-first in current child order; a leaf member returns a list holding
        // only itself. The result is read-only.
        List<Member> members = new LinkedList<>();
        if (isLeaf()) {
            members.add(this);
        } else {
            for (Member child : getChildren()) {
                getLeaf(child, members);
            }
        }
        return Collections.unmodifiableList(members);
    }

    private void getLeaf(Member member, List<Member> members) {
        // Null member or target list is skipped, so a null entry in a child list contributes
        // nothing.
        if (member == null || members == null) {
            return;
        }
        if (member.isLeaf()) {
            members.add(member);
        } else {
            for (Member child : member.getChildren()) {
                getLeaf(child, members);
            }
        }
    }

    public void addChild(Member member) {
        // A member is appended only when its parent id equals this member's id (compared by
        // value); any other member is silently ignored. Neither the sort flag nor the cached
        // descendant count is reset.
        if (member != null && member.getParentId() != null) {
            if (getId().compareTo(member.getParentId()) == 0) {
                // The default child list is the immutable shared empty list, which the identity
                // check detects and replaces with a LinkedList before the first add, because
                // adding to it would throw.
                if (this.children == null || this.children == Collections.EMPTY_LIST) {
                    this.children = new LinkedList<>();
                }
                this.children .add(member);
            }
        }
    }

    public boolean isLeaf() {
        // A null or empty child list both count as a leaf.
        return this.children == null || this.children.isEmpty();
    }

    public List<Member> getAllMembers() {
        // Pre-order walk returning this member followed by every descendant. The result is
        // read-only.
        List<Member> members = new LinkedList<>();
        members.add(this);
        if (this.children != null && !this.children.isEmpty()) {
            for (Member member : this.children) {
                members.addAll(member.getAllMembers());
            }
        }
        return Collections.unmodifiableList(members);
    }

    public List<Member> getAllMembers(int level) {
        List<Member> members = new LinkedList<>();
        // Keeps members whose stored level is below or equal to the limit and does not descend
        // past the limit. For example, from a level-0 root with limit 2 it returns the root, its
        // level-1 children and their level-2 children. Unlike the no-argument form, the returned
        // list is modifiable.
        if (getLevel() < level) {
            members.add(this);
            if (this.children != null && !this.children.isEmpty()) {
                for (Member member : this.children) {
                    members.addAll(member.getAllMembers(level));
                }
            }
        } else if (getLevel() == level) {
            members.add(this);
        }
        return members;
    }

    public List<Member> getLevelMembers(int level) {
        List<Member> members = new ArrayList<>(128);
        // Returns only members exactly at the given level; members above it are skipped but walked
        // through. A start member already deeper than the level yields an empty list.
        if (getLevel() < level) {
            if (this.children != null && !this.children.isEmpty()) {
                for (Member member : this.children) {
                    members.addAll(member.getLevelMembers(level));
                }
            }
        } else if (getLevel() == level) {
            members.add(this);
        }
        return members;
    }

    @Override
    public Object clone() {
        // 默认浅拷贝
        Member clone = (Member) super.clone();
        // super.clone() copies field references, so the properties map is replaced with a copy to
        // keep property edits on the clone from reaching the original. Reading getLongNumber()
        // here may compute and cache it on the original first.
        clone.setLongNumber(getLongNumber());
        clone.setParentId(getParentId());
        clone.setAggType(getAggType());
        if (getProperties() != null) {
            clone.setProperties(new HashMap<>(getProperties()));
        }
        clone.setDimension(getDimension());

        // Non-empty children are cloned recursively into a new list. An empty child list is left
        // shared with the original rather than copied.
        if (this.getChildren() != null && !this.getChildren().isEmpty()) {
            List<Member> children = new LinkedList<>();
            for (Member child : getChildren()) {
                children.add((Member) child.clone());
            }
            clone.setChildren(children);
        }

        return clone;
    }

    public Member cloneNoChild() {
        // 默认浅拷贝
        Member clone = (Member) super.clone();
        clone.setLongNumber(getLongNumber());
        clone.setParentId(getParentId());
        clone.setAggType(getAggType());
        if (getProperties() != null) {
            clone.setProperties(new HashMap<>(getProperties()));
        }
        // Gives the copy its own empty mutable list and clears the cached count, so the copy
        // counts only itself until children are added.
        clone.setChildren(new LinkedList<>());
        clone.allChildCount = 0;
        clone.setDimension(getDimension());
        return clone;
    }

    @Override
    public int hashCode() {
        // Uses the same three values that equals compares: id, number and dimension id. The
        // dimension must be set.
        return Objects.hash(getId(), getNumber(), getDimension().getId());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof Member) {
            Member member = (Member) obj;
            // Ids are compared by value; numbers and dimension ids must also match, and any Member
            // subclass instance can be equal to a plain Member.
            if (getId().compareTo(member.getId()) == 0) {
                if (getNumber().equals(member.getNumber())) {
                    if (getDimension().getId().equals(member.getDimension().getId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static List<Member> of(List<DynamicObject> memberObjs, boolean isAccount) {
        // Empty or null input returns the immutable empty list.
        if (CollectionUtils.isEmpty(memberObjs)) {
            return Collections.emptyList();
        }
        // Builds every row as a flat member, then links children by parent id. The returned list
        // contains all members, not only roots. Dimension and level are not set, so getLongNumber
        // on these members returns "".
        List<Member> members = new ArrayList<>(memberObjs.size());
        Map<Long, List<Member>> childrenMap = Maps.newLinkedHashMap();
        for (DynamicObject memberObj : memberObjs) {
            Member member = new Member();
            member.setId(memberObj.getLong("id"));
            member.setNumber(memberObj.getString("number"));
            member.setSeq(memberObj.getInt("dseq"));
            member.setAggType(memberObj.getString("aggoprt"));
            // The parent may arrive as a referenced object or a plain id; any other form leaves
            // the parent id null.
            Object parent = memberObj.get("parent");
            if (parent instanceof DynamicObject) {
                member.setParentId(((DynamicObject) parent).getLong("id"));
            } else if (parent instanceof Long) {
                member.setParentId((Long) parent);
            }
            if (isAccount) {
                member.setStorageType(memberObj.getString("storagetype"));
            }
            members.add(member);
            // Members are grouped per parent id in input order; rows with no parent share the null
            // key. The groups are LinkedLists, so addChild can extend them later.
            List<Member> children = childrenMap.computeIfAbsent(member.getParentId(), f -> Lists.newLinkedList());
            children.add(member);
        }
        for (Member member : members) {
            // For example, rows A(id 1, no parent), B(id 2, parent 1) and C(id 3, parent 1) give A
            // the children [B, C], while B and C keep the default empty list.
            List<Member> children = childrenMap.get(member.getId());
            if (children != null) {
                member.setChildren(children);
            }
        }
        return members;
    }

    public static Member of(DynamicObject memberObj, Collection<DynamicObject> children) {
        // Builds one member and, unless the row is marked as a leaf, its direct children from the
        // given rows. The children get no parent id, dimension or grandchildren. The collection
        // must be non-null when the row is not a leaf.
        if (memberObj == null) {
            return null;
        }
        Member member = new Member();
        member.setId(memberObj.getLong("id"));
        member.setNumber(memberObj.getString("number"));
        member.setSeq(memberObj.getInt("dseq"));
        if (memberObj.getDynamicObjectType().getProperties().containsKey("aggoprt")) {
            member.setAggType(memberObj.getString("aggoprt"));
        } else {
            member.setAggType(AggOprtEnum.ADD.getSign());
        }
        DataEntityPropertyCollection property = memberObj.getDynamicObjectType().getProperties();
        if (property.containsKey("level")) {
            member.setLevel(memberObj.getInt("level"));
        }
        // The storage type is copied only when the field exists and is not blank.
        if (property.containsKey("storagetype") && org.apache.commons.lang.StringUtils.isNotBlank(memberObj.getString("storagetype"))) {
            member.setStorageType(memberObj.getString("storagetype"));
        }
        if (!memberObj.getBoolean("isleaf")) {
            List<Member> mems = new ArrayList<>(children.size());
            boolean hasAggoprt = false;
            boolean hasLevel = false;
            if (!children.isEmpty()) {
                // The first child's type decides whether level and aggregation fields are read for
                // every child, so all rows are expected to share one type.
                property = children.iterator().next().getDynamicObjectType().getProperties();
                hasAggoprt = property.containsKey("aggoprt");
                hasLevel = property.containsKey("level");
            }
            for (DynamicObject dynamicObject : children) {
                Member mem = new Member();
                mem.setId(dynamicObject.getLong("id"));
                mem.setNumber(dynamicObject.getString("number"));
                mem.setSeq(dynamicObject.getInt("dseq"));
                if (hasLevel) {
                    mem.setLevel(dynamicObject.getInt("level"));
                }
                if (hasAggoprt) {
                    mem.setAggType(dynamicObject.getString("aggoprt"));
                } else {
                    mem.setAggType(AggOprtEnum.ADD.getSign());
                }
                mems.add(mem);
            }
            member.setChildren(mems);
        }
        return member;
    }

    // 从当前成员开始遍历，且遍历自身这棵树中的全部成员
    public boolean iterateAll(Function<Member, Boolean> callback) {
        // Pre-order walk that stops everywhere as soon as the callback returns false, and that
        // false is passed back up to the caller. True means every visited member returned true.
        if (callback.apply(this)) {
            if (!this.getChildren().isEmpty()) {
                for (Member child : this.getChildren()) {
                    if (!child.iterateAll(callback)) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    // 从当前成员开始遍历，且遍历自身这棵树中的全部成员
    public void iterate(Consumer<Member> callback) {
        // Pre-order walk over this member and all descendants with no way to stop early.
        callback.accept(this);
        if (!this.getChildren().isEmpty()) {
            for (Member child : this.getChildren()) {
                child.iterate(callback);
            }
        }
    }

    @JSONField(serialize = false, deserialize = false)
    public String getLongName(List<Member> parents) {
        // Joins the parents' names with '_' in the order given, then appends this member's name.
        // For example, parents [A, B] and this member C give "A_B_C". A null name is appended as
        // the text "null".
        StringBuilder lna = new StringBuilder();
        if (parents != null && !parents.isEmpty()) {
            for (Member parent : parents) {
                lna.append(parent.getName()).append('_');
            }
        }
        lna.append(getName());
        return lna.toString();
    }

    // 从当前成员开始遍历，但不遍历自身
    public void iterateNoRoot(Consumer<Member> callback) {
        // Same pre-order as iterate but the starting member itself is never passed to the
        // callback.
        if (!this.getChildren().isEmpty()) {
            for (Member child : this.getChildren()) {
                callback.accept(child);
                child.iterateNoRoot(callback);
            }
        }
    }
    //枚举是否可用
    private boolean enable=true;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
