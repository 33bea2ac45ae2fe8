/*
 * Answers member lookups for one dimension, either from a per-view View or from the member
 * structure inherited from AbstractDimension, and lazily loads per-account rates from the
 * database. Most lookup overrides first check for a non-empty default view id and ask getView for
 * that view. When getView returns a View, the call is delegated to it; otherwise it falls back to
 * the superclass structure. Views are built on demand, memoized in a Hashtable keyed by view id,
 * and discarded by clearOther. The rate map is built under a lock in initRate and published
 * through a volatile field, and clearData and clearScheme drop it so the next getMemberRate
 * reloads it.
 */
package kd.epm.eb.common.cache.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dimension.DimensionUtils;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.commons.collections4.CollectionUtils;

public final class Dimension extends AbstractDimension {

    private static final long serialVersionUID = -3290820211595208979L;

    /**
     * 是否为自定义维度
     */
    private transient Boolean userDefinedDim = null;

    public boolean hasUserDefinedDim() {
        // Computed once and cached; because the field is transient it is null again after
        // deserialization, so the comparison against the member model is redone on the next call.
        if (this.userDefinedDim == null)
            this.userDefinedDim = StringUtils.equals("epm_userdefinedmembertree", getMemberModel());
        return this.userDefinedDim;
    }

    /**
     * 是否存在禁用
     */
    public static boolean hasDisable(String memberModel) {
        return DimensionUtils.hasDisable(memberModel);
    }

    /**
     * 是否存在简称
     */
    public static boolean hasSimpleName(String memberModel) {
        return DimensionUtils.hasSimpleName(memberModel);
    }

    /**
     * Zero means no default view: getView returns null when both the argument and this field are
     * empty, and the overrides below test this field with IDUtils.isNotEmptyLong before consulting
     * any view.
     */
    private Long defaultViewId = 0l;
    
    /**
     * 记录所有视图Id
     */
	private List<Long> viewList = new ArrayList<>(16);
	
	
    public List<Long> getViewList() {
		return viewList;
	}

	public void setViewList(List<Long> viewList) {
		this.viewList = viewList;
	}

    /**
     * 动态视图缓存
     */
    private Map<Long, View> views = new Hashtable<>();

    public Map<Long, View> getViews() {
        return views;
    }

    public View getView(Long viewId) {
    	
    	// Models flagged by isModelByEB never use views, so every view-aware method on them falls
    	// back to the base member structure.
    	if(getModel().isModelByEB()) {
    		return null;
    	}
    	
        // A null or zero id is replaced by the default view id; e.g. with defaultViewId 5,
        // getView(null) builds View(5) once, binds it to this model and dimension, and later calls
        // return the cached instance.
        if (viewId == null || viewId == 0l)
            viewId = getDefaultViewId();
        // 不存在默认视图
        if (viewId == 0l) {
        	return null;
        }
        final Long finalViewId = viewId;
        return this.getViews().computeIfAbsent(viewId, k -> {
            View v = new View(finalViewId);
            v.setModel(getModel());
            v.setDimension(this);
            return v;
        });
    }

    public Set<String> getLeaf(Long viewId, Set<String> numbers) {
        View view = getView(viewId);
        // The fallback getLeaf(numbers) tries the default view again before reaching the
        // superclass.
        return view != null ? view.getLeaf(numbers) : getLeaf(numbers);
    }

    @Override
    protected void clearData() {
        super.clearData();
        // Dropping the rates here makes the next getMemberRate run initRate against the current
        // members.
        if (rates != null)
            rates = null;
    }

    @Override
    protected void clearOther() {
        super.clearOther();
        // Cached views hold member data derived from this dimension, so they are discarded and
        // getView rebuilds them on next use.
        this.views.clear();
    }

    @Override
    public void clearScheme() {

        if (rates != null)
            rates = null;
    }

    /**
     * Maps account member id to (metric id to fchange value). A null or empty map both trigger a
     * reload in getMemberRate.
     */
    private volatile Map<Long, Map<Long, String>> rates = null;

    public Map<Long, String> getMemberRate(Long memberId) {
        // Reading the volatile field once into a local ensures the emptiness check and the final
        // lookup see the same map. Returns null for a member with no rate rows.
        Map<Long, Map<Long, String>> current = rates;
        if (current == null || current.isEmpty()) {
            initRate();
            current = rates;
        }
        return current == null ? null : current.get(memberId);
    }

    private synchronized void initRate() {
        // Checked again under the lock so that threads queued behind the first loader do not
        // repeat the query. If the query yields no rows the map stays empty and each later
        // getMemberRate queries again.
        if (rates == null || rates.isEmpty()) {
            init();
            // The map is filled locally and assigned only after the query completes, so readers
            // never see a partly filled map.
            Map<Long, Map<Long, String>> loaded = new HashMap<>();
            // 查询科目的默认比率
            SqlBuilder sql = new SqlBuilder();
            sql.append("select fid,fmetric,fchange from t_eb_accountmetric where ", new Object[0]);
            // The IN list is built from the keys of getRefMember(), read after init() has run.
            sql.appendIn("fid", getRefMember().keySet().toArray());

            DB.query(BgBaseConstant.epm, sql, rs -> {
                while (rs.next()) {
                    Long accountId = rs.getLong("fid");
                    Long metricId = rs.getLong("fmetric");
                    String rate = rs.getString("fchange");
                    // Several metric rows for one account are grouped into one inner map; a
                    // repeated (account, metric) pair keeps the value from the last row read.
                    loaded.computeIfAbsent(accountId, v -> new HashMap<>()).put(metricId, rate);
                }
                return null;
            });
            rates = loaded;
        }
    }

    @Override
    protected Member createMember() {
        // Factory hook used by the superclass, so members it creates are this package's Member
        // tied to this dimension.
        return new Member(this);
    }

    private transient String noneNumber = null;

    public String getNoneNumber() {
        // E.g. short number "AC" gives "ACNone"; cached in a transient field, so it is rebuilt
        // after deserialization.
        if (noneNumber == null)
            noneNumber = getShortNumber() + "None";
        return noneNumber;
    }

    @Override
    public Object clone() {
        // After the superclass copy, the scalar settings are copied explicitly and each member is
        // cloned and added through addMember, so the clone gets its own Member objects.
        Dimension dimension = (Dimension) super.clone();
        dimension.setShortNumber(getShortNumber());
        dimension.setFieldMapped(getFieldMapped());
        dimension.setMemberModel(getMemberModel());
        dimension.setPreset(isPreset());
        Date createTime = getCreateTime();
        dimension.setVersion(getVersion());
        dimension.setCreateTime(createTime);

        Member _memClone = null;
        for (Member member : getMembers().values()) {
            _memClone = (Member) member.clone();
            dimension.addMember(_memClone);
        }
        return dimension;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        // A dimension lacking an id or number equals nothing but itself; otherwise both id and
        // number must match.
        if (this.getId() == null || this.getNumber() == null)
            return false;

        if (obj instanceof Dimension) {
            Dimension _dimension = (Dimension) obj;
            if (_dimension.getId() == null || _dimension.getNumber() == null)
                return false;

            // hashCode uses only the id, which stays consistent with this test because equal
            // dimensions share an id.
            if (this.getId().compareTo(_dimension.getId()) == 0 && this.getNumber().equals(_dimension.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first walk from the member whose number equals the dimension number, looked up
     * through getMember and so through the default view when one exists. Members one level above
     * the target contribute their children directly, without queueing them. E.g. with the root at
     * level 1 and level 3, the root's children (level 2) are queued, and each of them adds its
     * children to the result. The loop stops at the first queued member deeper than the target.
     */
    public List<Member> getAllMembersOnSameLevel(int level) {

        Member rootMemb = getMember(this.getNumber());
        LinkedList<Member> membList = new LinkedList<Member>();
        List<Member> levelMemb = new LinkedList<Member>();

        membList.add(rootMemb);

        while (!membList.isEmpty()) {
            Member member = membList.removeFirst();
            int currentLevel = member.getLevel();

            if (currentLevel > level) {
                break;
            } else if (currentLevel == level) {
                levelMemb.add(member);
            } else if (currentLevel == level - 1) {
                levelMemb.addAll(member.getChildren(true));
            } else {
                membList.addAll(member.getChildren(true));
            }
        }
        return levelMemb;
    }

    public List<Member> getAllMembers(Long viewId) {
        View view = getView(viewId);
        // Like getLeaf(viewId, numbers), the fallback re-applies the default view.
        return view != null ? view.getAllMembers() : getAllMembers();
    }

    @Override
    public int hashCode() {
        if (getId() != null) {
            return getId().hashCode();
        }
        return 0;
    }

    public boolean isKeepTree() {
        return true;
    }

    public boolean hasWeight() {
        // True for the Account, ChangeType, Entity, AuditTrail and InternalCompany system
        // dimensions and for user-defined member trees.
        if (SysDimensionEnum.Account.getNumber().equals(getNumber()) || SysDimensionEnum.ChangeType.getNumber().equals(getNumber())
                || SysDimensionEnum.Entity.getNumber().equals(getNumber()) || SysDimensionEnum.AuditTrail.getNumber().equals(getNumber())
                || SysDimensionEnum.InternalCompany.getNumber().equals(getNumber()) || "epm_userdefinedmembertree".equals(getMemberModel()))
            return true;
        return false;
    }

    public boolean hasAggregate() {
        return SysDimensionEnum.Metric.getNumber().equals(getNumber());
    }

    public boolean hasProperty() {
        return SysDimensionEnum.BudgetPeriod.getNumber().equals(getNumber());
    }

    public boolean hasCustomProperty() {
        // Entity and every non-preset dimension support custom properties.
        return SysDimensionEnum.Entity.getNumber().equals(getNumber()) || !isPreset();
    }

    // 默认视图ID
    public Long getDefaultViewId() {
        return defaultViewId;
    }

    public void setDefaultViewId(Long defaultViewId) {
        this.defaultViewId = defaultViewId;
    }

    @Override
    public List<Member> getAllMembers() {
        // Pattern shared by the overrides below: use the default view when one is set and getView
        // yields it, otherwise the inherited structure.
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getAllMembers();
        }
        return super.getAllMembers();
    }

    // 获取成员个数
    @Override
    public int getMemberSize() {
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMemberSize();
        }
        return super.getMemberSize();
    }

    // 获取根节点
    @Override
    public List<Member> getRootMember() {
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getRootMember();
        }
        return super.getRootMember();
    }

    // 获取成员
    @Override
    @Deprecated
    public Member getMember(String memberNumber) {
        // The null check comes first, so a null number never reaches a view or the superclass.
        if (memberNumber == null)
            return null;
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMember(memberNumber);
        }
        return super.getMember(memberNumber);
    }

    public Member getMember(Long viewId, String member) {
        View view = getView(viewId);
        // Unlike getMembers(ids, viewId), a null view id here still resolves to the default view
        // inside getView.
        return view != null ? view.getMember(member) : getMember(member);
    }

    /**
     * 根据维度成员显示编码获取成员
     */
    @Override
    public Member getMemberByShowNumber(String memberShowNumber) {
        if (memberShowNumber == null)
            return null;
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMemberByShowNumber(memberShowNumber);
        }
        return super.getMemberByShowNumber(memberShowNumber);
    }

    // 获取成员
    @Override
    public Member getMemberByNoView(String memberNumber) {
        if (memberNumber == null)
            return null;
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMemberByNoView(memberNumber);
        }
        return super.getMemberByNoView(memberNumber);
    }

    // 根据成员代码获取列表
    @Override
    public List<Member> getMemberByNoView(Collection<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty())
            return Collections.emptyList();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMemberByNoView(memberNumbers);
        }
        return super.getMemberByNoView(memberNumbers);
    }

    /**
     * 根据成员的ID获取成员
     */
    @Override
    @Deprecated
    public Member getMember(Long memberId) {
        if (memberId == null || memberId == 0l)
            return null;
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMember(memberId);
        }
        return super.getMember(memberId);
    }

    /**
     * 根据视图ID和成员ID获取成员
     */
    public Member getMember(Long viewId, Long memberId) {
        View view = getView(viewId);
        return view != null ? view.getMember(memberId) : getMember(memberId);
    }

    /**
     * The getStructOfMember variants skip views and read the inherited structure directly; an id
     * of 0 counts as absent.
     */
    public Member getStructOfMember(Long memberId) {
        if (memberId == null || memberId == 0l)
            return null;
        else
            return super.getMember(memberId);
    }

    public Member getStructOfMember(String memberNumber) {
        return super.getMember(memberNumber);
    }

    public List<Member> getStructOfMember(Collection<Long> memberIds) {
        if (memberIds == null || memberIds.isEmpty()) {
            return Collections.emptyList();
        } else {
            return super.getMemberByIds(memberIds);
        }
    }

    // 根据成员代码获取列表
    @Override
    @Deprecated
    public List<Member> getMember(Collection<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty())
            return Collections.emptyList();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMember(memberNumbers);
        }
        return super.getMember(memberNumbers);
    }

    // 根据成员代码获取列表
    @Override
    @Deprecated
    public List<Member> getMemberByNumbers(Collection<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty())
            return Collections.emptyList();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMemberByNumbers(memberNumbers);
        }
        return super.getMemberByNumbers(memberNumbers);
    }

    public List<Member> getMemberByNumbers(Long viewId, Collection<String> memberNumbers) {
        View view = getView(viewId);
        return view != null ? view.getMemberByNumbers(memberNumbers) : getMemberByNumbers(memberNumbers);
    }

    // 根据成员Id获取列表
    @Override
    @Deprecated
    public List<Member> getMembers(Collection<Long> memberIds) {
        // Routes through getMembers(ids, viewId) with the default view id.
        return getMembers(memberIds, this.defaultViewId);
    }

    // 根据成员Id获取列表
    public List<Member> getMember(Long viewId, Collection<Long> memberIds) {
        View view = getView(viewId);
        // The fallback calls this class's getMemberByIds, which retries the default view.
        return view != null ? view.getMemberByIds(memberIds) : getMemberByIds(memberIds);
    }

    // 根据成员Id获取列表
    public List<Member> getMembers(Collection<Long> memberIds, Long viewId) {
        if (memberIds == null || memberIds.isEmpty())
            return Collections.emptyList();
        // A null or empty viewId goes straight to the superclass here, so getMembers(ids, null)
        // ignores the default view, while getMember(null, ids) uses it.
        if (IDUtils.isNotEmptyLong(viewId)) {
            View view = getView(viewId);
            if (view != null)
                return view.getMembers(memberIds);
        }
        return super.getMembers(memberIds);
    }

    // 根据成员代码获取ID列表
    @Override
    @Deprecated
    public List<Long> getMemberId(Collection<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty())
            return Collections.emptyList();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMemberId(memberNumbers);
        }
        return super.getMemberId(memberNumbers);
    }

    // 根据成员代码获取ID列表
    public List<Long> getMemberId(Long viewId, Collection<String> memberNumbers) {
        View view = getView(viewId);
        // getView already resolves a null id to the default view, so falling back to the
        // superclass skips no view that could have answered.
        if (view != null)
            return view.getMemberId(memberNumbers);
        else
            return super.getMemberId(memberNumbers);
    }

    // 根据成员ID获取成员列表
    @Override
    @Deprecated
    public List<Member> getMemberByIds(Collection<Long> memberIds) {
        if (memberIds == null || memberIds.isEmpty())
            return Collections.emptyList();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getMemberByIds(memberIds);
        }
        return super.getMemberByIds(memberIds);
    }

    // 根据视图Id获取维度成员快照
    public Map<String, Member> getAllMemberMap(Long viewId) {
        // As in getMembers(ids, viewId), an empty viewId reads the base snapshot, not the default
        // view.
        if (IDUtils.isNotEmptyLong(viewId)) {
            View view = getView(viewId);
            if (view != null)
                return view.getAllMemberMap();
        }
        return super.getAllMemberMap();
    }

    // 根据级次获取成员集合
    @Override
    public List<Member> getAllMembers(int level) {
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getAllMembers(level);
        }
        return super.getAllMembers(level);
    }

    public List<Member> getLeafMembers(Long viewId) {
        // A null viewId returns the base leaf members, without trying the default view.
        if (IDUtils.isNotEmptyLong(viewId)) {
            View view = getView(viewId);
            if (view != null)
                return view.getLeafMembers();
        }
        return super.getLeafMembers();
    }

    // 获取默认视图的叶子成员
    @Override
    public List<Member> getLeafMembers() {
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            // Delegates to the view-id overload, which itself falls back to the superclass when no
            // view exists.
            return getLeafMembers(defaultViewId);
        }
        return super.getLeafMembers();
    }

    // 根据成员ID集合获取叶子成员
    @Override
    public List<Member> getLeafMembers(Set<Long> memberIds) {
        if (memberIds == null || memberIds.isEmpty())
            return Collections.emptyList();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getLeafMembers(memberIds);
        }
        return super.getLeafMembers(memberIds);
    }

    @Override
    public Set<String> getLeaf(Set<String> numbers) {
        if (numbers == null || numbers.isEmpty())
            return Collections.emptySet();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getLeaf(numbers);
        }
        return super.getLeaf(numbers);
    }

    // 获取父级成员
    @Override
    public List<Member> getParents(String memberNumber) {
        if (memberNumber == null)
            return Collections.emptyList();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getParents(memberNumber);
        }
        return super.getParents(memberNumber);
    }

    // 获取父级成员
    @Override
    public List<Member> getParents(Long memberId) {
        // IDUtils.isNull decides emptiness here, unlike the explicit null checks used in the other
        // overrides.
        if (IDUtils.isNull(memberId))
            return Collections.emptyList();
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getParents(memberId);
        }
        return super.getParents(memberId);
    }

    @Override
    public List<Member> getAllMemberSort() {
        if (IDUtils.isNotEmptyLong(this.defaultViewId)) {
            View view = getView(this.defaultViewId);
            if (view != null)
                return view.getAllMemberSort();
        }
        return super.getAllMemberSort();
    }
    
    /**
     * 获取所有视图的成员
     */
    public Map<Long, List<Member>> getAllMemberMapByAllView() {
    	
    	// LinkedHashMap keeps the entries in viewList order.
    	Map<Long, List<Member>> allMemberMap = Maps.newLinkedHashMap();
    	
    	List<Long> viewList = this.getViewList();
    	
    	// With no view ids recorded, a single entry under key 0 holds getAllMembers(), which may
    	// still come from the default view.
    	if(CollectionUtils.isEmpty(viewList)) {
    		
    		List<Member> allMembers = this.getAllMembers();
    		
    		allMemberMap.put(0l, allMembers);
    		
    		return Collections.unmodifiableMap(allMemberMap);//只读
    	}
    	
    	
    	for(Long viewId : viewList) {
    		
    		View view = this.getView(viewId);
    		
    		// Ids for which getView returns null are left out, e.g. every id on an EB-modeled
    		// model, which yields an empty map. An id of 0 resolves to the default view but is
    		// stored under key 0.
    		if(view == null) {
    			continue;
    		}
    		
    		allMemberMap.put(viewId, view.getAllMembers());//全部成员
    	}
    	
    	// Only the map is wrapped read-only; the member lists are the ones the views returned.
    	return Collections.unmodifiableMap(allMemberMap);//只读
    }
    
    /**
     * 获取所有视图的所有成员
     */
    public List<Member> getAllMembersByAllView() {
    	
    	// Lists are concatenated in view order with no de-duplication, so a member present in two
    	// views appears twice.
    	List<Member> members = new LinkedList<>();
    	
    	Map<Long, List<Member>> allMemberMapByAllView = this.getAllMemberMapByAllView();
    	
    	if(allMemberMapByAllView.isEmpty()) {
    		return Collections.emptyList();
    	}
    	
    	for(Map.Entry<Long, List<Member>> entry : allMemberMapByAllView.entrySet()) {
    		
    		members.addAll(entry.getValue());
    	}
    	
    	return Collections.unmodifiableList(members);
    }
}
