/*
 * Caches one dimension's members as a tree of root members with children, plus lookup maps by id,
 * number, view id and show number. Subclasses supply init(), and nearly every public getter calls
 * it first, so the data is built lazily on first use. buildMemberTree clears all state, indexes
 * every member, and only then links children to parents, so a parent is found whatever the list
 * order. A version with a create time, an aggregate flag and per-language names sit beside the
 * tree. initLang queries the entity once per language and copies names onto members already
 * indexed by id. clearData and clearAll reset the maps, the loaded-language set and the init flag.
 */
package kd.epm.eb.common.cache.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 包含 模型 维度 版本 的缓存基类
 */
public abstract class AbstractTree extends BaseCache {

    /**
     * 缓存日志
     */
    public static final Log log = LogFactory.getLog(AbstractTree.class);

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -8072255163797510740L;

    /**
     * 根节点成员 (父ID 为空或0)
     */
    private final Map<Long, Member> members = Maps.newLinkedHashMap();

    /**
     * Returns the live root map, not a read-only view, so subclasses can add or remove roots
     * directly.
     */
    protected Map<Long, Member> getMembers() {
        return members;
    }

    /**
     * id 所有成员唯一标识 包括根结节成员
     */
    private Map<Long, Member> refMember = Maps.newLinkedHashMap();

    protected Map<Long, Member> getRefMember() {
        // Read-only view; writes go only through addRefMember and the other addRef methods.
        return Collections.unmodifiableMap(refMember);
    }

    /**
     * number 编码 所有成员唯一标识 包括根结节成员
     */
    private Map<String/*number*/, Member> refNumMember = Maps.newLinkedHashMap();

    protected Map<String, Member> getRefNumMember() {
        return Collections.unmodifiableMap(refNumMember);
    }

    /**
     * view 中 所有成员唯一标识 包括根结节成员
     */
    private Map<Long, Member> refViewMember = Maps.newLinkedHashMap();

    protected Map<Long, Member> getRefViewMember() {
        return Collections.unmodifiableMap(refViewMember);
    }

    /**
     * 展示编码 与编码不同的成员 (展示编码-成员)
     * */
    private Map<String/*number*/, Member> refShowNumMember = Maps.newLinkedHashMap();

    /**
     * 版本标识
     */
    private Long version = 0L;

    /**
     * 创建时间
     */
    protected Date createTime;

    /**
     * Counts root members only, not every member in the tree.
     */
    public int getMemberSize() {
        init();
        return members.size();
    }

    /**
     * 获取版本标识
     *
     * @return 版本 未设置时为 0
     */
    public final Long getVersion() {
        return version;
    }

    /**
     * 设置 版本标识
     *
     * @param version 版本
     */
    public final void setVersion(Long version) {
        // A null version is stored as 0, so this setter never leaves a null version. Each call
        // also stamps createTime with the current time, even when the version is unchanged.
        this.version = (version != null) ? version : 0L;
        this.createTime = new Date();
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Only set and read through its own accessors in this class.
     */
    private boolean hasAgg = false;

    public void setHasAgg(boolean hasAgg) {
        this.hasAgg = hasAgg;
    }

    public boolean isHasAgg() {
        return hasAgg;
    }

    /**
     * 初始化方法
     */
    protected abstract void init();

    /**
     * 初始化后 的调用
     */
    protected void afterInit() {}

    /**
     * 维度数据库编码
     *
     * @return 维度编码
     */
    public String getDimNum(){
        // Defaults to the cache's own number; subclasses may override it.
        return getNumber();
    }

    private boolean isInitData = false;

    /**
     * Only setInit and clearData change this flag.
     */
    protected boolean isInit(){
        return isInitData;
    }

    protected void setInit(boolean isInit){
        isInitData = isInit;
    }

    // 根据维度成员构建树状结构
    protected void buildMemberTree(List<Member> members, LogStats stats) {
        // 根据构建的集合重新清理数据并更加构建出来的数据 再初始化
        clearData();

        // clearData has already run, so a null or empty list leaves an empty tree, not the
        // previous one.
        if (members == null || members.isEmpty()) {
            return;
        }
        // The maps are replaced with sized hash maps, so after a build the lookup maps no longer
        // keep insertion order. The root map stays linked and ordered.
        refMember = Maps.newHashMapWithExpectedSize(members.size());
        refNumMember = Maps.newHashMapWithExpectedSize(members.size());
        refViewMember = Maps.newHashMapWithExpectedSize(members.size());
        refShowNumMember = Maps.newHashMapWithExpectedSize(members.size());
        // First pass indexes every member, so the second pass can find any parent by id even when
        // a child comes before its parent. Example: for [child(parentId=5), member(id=5)], both
        // are indexed first, then the child is linked under 5.
        for (Member member : members) {
            addRef(member);
        }
        for (Member member : members) {
            add(member, stats);
        }
    }

    /**
     * Adds one member without stats, so a member whose parent is not already indexed is dropped
     * from the tree silently.
     */
    protected void addMember(Member member) {
        if (member == null) {
            return;
        }
        addRef(member);
        add(member);
    }

    /**
     * Null members are skipped. A later member with the same id, number, vid or show number
     * overwrites the earlier entry.
     */
    private void addRef(Member member) {
        if (member == null) {
            return;
        }
        addRefMember(member);
        addRefNumMember(member);
        addRefViewMember(member);
        addRefShowNumMember(member);
    }

    // 集合缓存对象中新增一个成员
    private void add(Member member) {
        add(member, null);
    }

    // 根据维度成员构建树状集合
    private void add(Member member, LogStats stats) {
        if (member == null) {
            return;
        }
        // A null or 0 parent id marks a root. Roots are keyed by id, so a duplicate id replaces
        // the earlier root.
        if (member.getParentId() == null || member.getParentId() == 0L) {
            members.put(member.getId(), member);
        } else {
            Member parent = refMember.get(member.getParentId());
            if (parent != null) {
                parent.addChild(member);
            } else {
                // A member whose parent is unknown stays in the lookup maps, so it can still be
                // reached by id or number. It is not in the tree, so tree walks such as
                // getAllMembers and getLeafMembers never see it.
                if (stats != null){
                    stats.addInfo("add member error. parent no exists. number = " + member.getNumber() + "; parentId = " + member.getParentId());
                }
            }
        }
    }

    /**
     * 创建成员缓存对象
     *
     * @return 缓存对象
     */
    protected abstract Member createMember();

    protected void addRefMember(Member member) {
        refMember.put(member.getId(), member);
    }

    protected void addRefNumMember(Member member) {
        refNumMember.put(member.getNumber(), member);
    }

    protected void addRefViewMember(Member member) {
        // Only ViewMember instances are indexed by vid; other members are never returned by
        // getMemberByVid.
        if (member instanceof ViewMember) {
            refViewMember.put(((ViewMember) member).getVid(), member);
        }
    }

    protected void addRefShowNumMember(Member member) {
        // Stored only when the show number is non-empty and differs from the number.
        // getMemberByShowNumber falls back to the number map for the other members.
        if (StringUtils.isEmpty(member.getShowNumber())
                || StringUtils.equals(member.getNumber(), member.getShowNumber())) {
            return;
        }
        refShowNumMember.put(member.getShowNumber(), member);
    }

    /**
     * 重新初始化数据
     */
    public void reBuilder() {
        // Clears data and other state, then calls init. Whether anything is rebuilt depends on the
        // subclass's init.
        clearAll();
        init();
    }

    /**
     * 非初始化更新时调用
     *
     * @param objectMap 实体数据
     */
    public void update(Map<String, Object> objectMap) {
        // Only the fname key (String) and the fversion key (Long) are read. A value of any other
        // type is ignored, for example an Integer version.
        if (objectMap == null || objectMap.isEmpty()) {
            return;
        }
        Object value = objectMap.get("fname");
        if (value instanceof String) {
            setName((String) value);
        }
        value = objectMap.get("fversion");
        if (value instanceof Long) {
            // setVersion also refreshes createTime.
            setVersion((Long) value);
        }
    }

    protected void clearAll() {
        clearData();
        clearOther();
    }

    /**
     * langs is replaced with a new set, so initLang will query names again for each language after
     * a rebuild. The names map of the cache itself is not cleared here.
     */
    protected void clearData() {
        members.clear();
        refMember.clear();
        refNumMember.clear();
        refViewMember.clear();
        refShowNumMember.clear();

        this.langs = Sets.newHashSet();

        this.isInitData = false;
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void clearOther() {
    }

    /**
     * 获取顶层成员 顶层成员的不同层级 是其直接子层级（method lazy）
     *
     * @return 成员集合
     */
    public List<Member> getRootMember() {
        // Copies the roots into a new list, so callers cannot change the root map. The order
        // follows insertion into the root map.
        init();
        Map<Long, Member> memberMap = getMembers();
        List<Member> members = Lists.newArrayListWithExpectedSize(memberMap.size());
        members.addAll(memberMap.values());
        return Collections.unmodifiableList(members);
    }

    /**
     * 获取 成员缓存对象
     *
     * @param memberNumber 成员编码
     * @return 有则是 成员对象 无则是 null
     */
    public Member getMember(String memberNumber) {
        // A null number returns before init, so the call does not trigger a build.
        if (memberNumber == null) {
            return null;
        }
        init();
        return refNumMember.get(memberNumber);
    }
    /**
     * 获取 成员缓存对象
     * @param memberShowNumber 成员显示编码
     * @return 有则是 成员对象 无则是 null
     */
    public Member getMemberByShowNumber(String memberShowNumber) {
        if (memberShowNumber == null) {
            return null;
        }
        init();
        // Example: number A1 with show number X1 is found in the show-number map. Number B2 with
        // show number B2 is not there, so it is found by number and kept because its show number
        // matches. A member numbered C3 with an empty show number is found by number but then set
        // to null, because its show number is not "C3".
        Member member = refShowNumMember.get(memberShowNumber);
        if(member == null){
            // 编码 == 显示编码 的成员只登记在编码映射中
            member = refNumMember.get(memberShowNumber);
            if(member != null && StringUtils.notEquals(member.getShowNumber(),memberShowNumber)){
                member = null;
            }
        }
        return member;
    }

    /**
     * 使用成员编码 获取成员缓存 (method lazy)
     *
     * @param memberNumber 成员编码
     * @return 有则 成员对象 否则 null
     */
    public Member getMemberByNoView(String memberNumber) {
        // Same lookup as getMember(String); this class makes no view distinction.
        if (memberNumber == null) {
            return null;
        }
        init();
        return refNumMember.get(memberNumber);
    }

    /**
     * 获取成员的缓存则构建
     *
     * @param memberNumbers 成员编码集合
     * @return 有成员集合 否则 空集合
     */
    public List<Member> getMemberByNoView(Collection<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty()) {
            return Collections.emptyList();
        }

        init();

        // Unknown numbers are skipped, so the result can be shorter than the input and its
        // positions need not match. A repeated number yields a repeated member.
        List<Member> members = new ArrayList<>(memberNumbers.size());
        for (String memberNumber : memberNumbers) {
            final Member member = refNumMember.get(memberNumber);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * 获取成员缓存
     *
     * @param memberId 成员ID
     * @return 有则是 成员对象 无则是 null
     */
    public Member getMember(Long memberId) {
        // 0 counts as no id, the same convention the tree uses for a root's parent id.
        if (memberId == null || memberId == 0L) {
            return null;
        }
        init();
        return refMember.get(memberId);
    }

    /**
     * 获取成员缓存
     *
     * @param vId 成员VID
     * @return 有则是 成员对象 无则是 null
     */
    public Member getMemberByVid(Long vId) {
        // A null or 0 vid returns null without calling init.
        if (vId == null || vId == 0L) {
            return null;
        }
        init();
        return refViewMember.get(vId);
    }

    /**
     * 返回数据缓存成员集合
     *
     * @param memberNumbers 成员编码结合
     * @return 有->成员 如果编码-> 无成员 无结果 则返回空
     */
    public List<Member> getMember(Collection<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty()) {
            return Collections.emptyList();
        }

        init();

        List<Member> members = new ArrayList<>(memberNumbers.size());
        for (String memberNumber : memberNumbers) {
            final Member member = refNumMember.get(memberNumber);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * 获取 存有id的成员
     *
     * @param memberIds 成员id集合
     * @return 成员集合 (id-成员) 有 否则 空集合
     */
    public List<Member> getMembers(Collection<Long> memberIds) {
        // Same lookup as getMemberByIds: ids not found are skipped and input order is kept.
        if (memberIds == null || memberIds.isEmpty()) {
            return Collections.emptyList();
        }

        init();

        List<Member> members = new ArrayList<>(memberIds.size());
        for (Long memberId : memberIds) {
            final Member member = refMember.get(memberId);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * 获取成员ID
     *
     * @param memberNumbers 成员编码集合
     * @return 成员ID集合 否则 空集合
     */
    public List<Long> getMemberId(Collection<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty()) {
            return Collections.emptyList();
        }

        init();

        // Returns ids in input order; numbers with no member are skipped.
        List<Long> members = new ArrayList<>(memberNumbers.size());
        for (String memberNumber : memberNumbers) {
            final Member member = refNumMember.get(memberNumber);
            if (member != null) {
                members.add(member.getId());
            }
        }
        return members;
    }

    public List<Member> getMemberByIds(Collection<Long> memberIds) {
        if (memberIds == null || memberIds.isEmpty()) {
            return Collections.emptyList();
        }

        init();

        List<Member> members = Lists.newArrayListWithExpectedSize(memberIds.size());
        for (Long memberId : memberIds) {
            final Member member = refMember.get(memberId);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * 使用 成员编码 获取缓存
     *
     * @param memberNumbers 成员编码集合
     * @return 成员集合 有 无则 空集合
     */
    public List<Member> getMemberByNumbers(Collection<String> memberNumbers) {
        if (memberNumbers == null || memberNumbers.isEmpty()) {
            return Collections.emptyList();
        }

        init();

        List<Member> members = Lists.newArrayListWithExpectedSize(memberNumbers.size());
        for (String memberNumber : memberNumbers) {
            final Member member = refNumMember.get(memberNumber);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * 获取 成员map 方便根据编码获取数据
     *
     * @return 编码 Map
     */
    public Map<String/*number*/, Member> getAllMemberMap() {
        init();
        // Returns a view of the current number map, not a copy.
        final Map<String, Member> refNumMember = getRefNumMember();
        return Collections.unmodifiableMap(refNumMember);
    }

    /**
     * (method lazy)
     *
     * @return 成员的所有所有简直成员(无根节点)list
     */
    public List<Member> getAllMembers() {
        init();
        List<Member> members = new LinkedList<>();
        for (Member member : this.members.values()) {
            members.addAll(member.getAllMembers());
        }
        return Collections.unmodifiableList(members);
    }


    /**
     * 特殊维度方法<br/>
     * 只有科目(除公式科目)才会出现存在一个维度存在多个数据集
     *
     * @param datasetId 数据集id
     * @return  当前成员的所有简直成员(无根节点) 数据集内的成员(包括根节点)
     */
    public List<Member> getAllMembersByDataSetId(Long datasetId) {
        // A null or 0 dataset id returns an empty list before the dimension check, so a
        // non-account dimension does not throw in that case.
        if (datasetId == null || datasetId == 0L) {
            return Collections.emptyList();
        }
        init();
        List<Member> members = new LinkedList<>();
        // Only the Account dimension is handled; any other dimension throws KDBizException.
        if (SysDimensionEnum.Account.getNumber().equals(this.getNumber())) {
            for (Member member : this.members.values()) {
                // 根节点不为当前数据集时 根节点可能也是数据的父节点
                members.addAll(member.getAllMembers());
            }
            // 查找根结点
            Optional<Member> first = members.stream().filter(e -> SysDimensionEnum.Account.getNumber().equals(e.getNumber())).findFirst();
            // The root was looked up before this filter, so it is found even when its own dataset
            // differs from the requested one. The filter keeps only members whose dataset id
            // equals datasetId.
            if (!members.isEmpty()) {
                // 过滤不属于当前数据集的成员
                members.removeIf(e->!datasetId.equals(e.getDatasetId()));
            }
            // 根节点单独添加 并重新处理子节点
            if(first.isPresent()){
                // 根节点
                Member rootMember = first.get();
                // 只保留当前数据集的子节点
                List<Member> children = rootMember.getChildren();
                // Keeps only the root's direct children in this dataset. The filtered list goes
                // onto a clone, so setChildren is never called on the cached root.
                children = children.stream().filter(e -> datasetId.equals(e.getDatasetId())).collect(Collectors.toList());
                // 克隆
                rootMember = (Member) rootMember.clone();
                rootMember.setChildren(children);
                // 添加子节点及过滤后的根结点
                members.add(rootMember);
            }
        } else {
            // 暂不支持非科目维度
            throw new KDBizException("unable to support not account dimension.");
        }
        return Collections.unmodifiableList(members);
    }

    /**
     * (method lazy)
     *
     * @param level 成员的层级
     * @return 成员的所有所有简直成员(无根节点)list
     */
    public List<Member> getAllMembers(int level) {
        // Walks every indexed member, not only the roots, and collects getAllMembers(level) from
        // each.
        init();
        List<Member> members = new LinkedList<>();
        for (Member member : refMember.values()) {
            members.addAll(member.getAllMembers(level));
        }
        return Collections.unmodifiableList(members);
    }

    /**
     * (method lazy)
     *
     * @return 所有的页节点
     */
    public List<Member> getLeafMembers() {
        init();
        List<Member> members = new LinkedList<>();
        for (Member member : this.members.values()) {
            // A root that is a leaf is added itself; otherwise its leaves are added.
            if (member.isLeaf()) {
                members.add(member);
            } else {
                members.addAll(member.getLeaf());
            }
        }
        return Collections.unmodifiableList(members);
    }

    /**
     * 获取页成员 (method lazy)
     *
     * @param memberIds 成员id集合
     * @return 成员页集合 如果是页成员则添加本身 如果父成员则添加子页(深层次处理) 如果ids不存在则忽略 有结果则返回 否则 空集合
     */
    public List<Member> getLeafMembers(Set<Long> memberIds) {
        if(memberIds == null || memberIds.isEmpty()){
            return Collections.emptyList();
        }
        init();
        List<Member> members = new LinkedList<>();
        // Ids not found are ignored. The result is a list, so overlapping subtrees can add the
        // same leaf more than once.
        for (Long id : memberIds) {
            final Member member = refMember.get(id);
            if (member != null) {
                if (member.isLeaf()) {
                    members.add(member);
                } else {
                    members.addAll(member.getLeaf());
                }
            }
        }
        return members;

    }




    /**
     * 获取页成员
     * @param numbers 成员编码集合
     * @return 返回所有页编码
     */
    public Set<String> getLeaf(Set<String> numbers) {
        if(numbers == null || numbers.isEmpty()){
            return Collections.emptySet();
        }
        init();
        Set<String> leaves = new LinkedHashSet<>();
        for (String number : numbers) {
            // Leaf numbers go into a LinkedHashSet, so duplicates from overlapping subtrees
            // collapse and first-seen order is kept. Unknown numbers are skipped.
            final Member member = getMember(number);
            if (member != null) {
                List<Member> children = member.getLeaf();
                leaves.addAll(children.stream().map(BaseCache::getNumber).collect(Collectors.toList()));
            }
        }
        return leaves;
    }



    /**
     * 获取页成员
     * @param numbers 成员编码集合
     * @param datasetId 数据集id
     * @return 依据实际传入数据集id过滤成员
     */
    public Set<String> getLeaf(Set<String> numbers, Long datasetId) {
        if(numbers == null || numbers.isEmpty()){
            return Collections.emptySet();
        }
        init();
        Set<String> leaves = new LinkedHashSet<>();
        // When IDUtils.isNotEmptyLong is false for datasetId, no dataset filter applies and this
        // behaves like getLeaf(numbers).
        boolean isCheckDataset = IDUtils.isNotEmptyLong(datasetId);
        for (String number : numbers) {
            final Member member = getMember(number);
            // 对应当前传入数据集ID才获取成员 适用科目维度
            if (member != null && (!isCheckDataset || datasetId.equals(member.getDatasetId()))) {
                // Only the starting member's dataset is checked; its leaves are not filtered by
                // dataset.
                List<Member> children = member.getLeaf();
                leaves.addAll(children.stream().map(BaseCache::getNumber).collect(Collectors.toList()));
            }
        }
        return leaves;
    }

    /**
     * 获取父成员 parent... （method lazy）
     *
     * @param memberNumber 成员编码
     * @return 父成员集合 有 否则 空集合
     */
    public List<Member> getParents(String memberNumber) {
        if (memberNumber == null) {
            return Collections.emptyList();
        }
        init();
        List<Member> members = new LinkedList<>();
        final Map<String, Member> refNumMember = getRefNumMember();
        // An unknown number gives an empty list.
        final Member member = refNumMember.get(memberNumber);
        if (member != null) {
            final Map<Long, Member> refMember = getRefMember();
            getParents(member, members, refMember);
        }
        return members;
    }

    /**
     * 获取父成员 parent... （method lazy）
     *
     * @param memberId 成员id
     * @return 父成员集合 有 否则 空集合
     */
    public List<Member> getParents(Long memberId) {
        // IDUtils.isNull decides whether the id is absent, and then an empty list is returned.
        if (IDUtils.isNull(memberId)){
            return Collections.emptyList();
        }
        init();
        List<Member> parents = new LinkedList<>();
        final Member member = getRefMember().get(memberId);
        if (member != null) {
            getParents(member, parents, getRefMember());
        }
        return parents;
    }

    // 递归查询父级成员列表
    private void getParents(Member member, List<Member> members, Map<Long, Member> refMember) {
        // Parents are added nearest first, up to the root. Example: D under C under root B gives
        // [C, B]. The walk stops at a null or 0 parent id, or at a parent not indexed by id.
        if (member == null || members == null || refMember == null) {
            return;
        }
        if ((member.getParentId() != null) && (member.getParentId() != 0L)) {
            final Member parent = refMember.get(member.getParentId());
            if (parent != null) {
                members.add(parent);
                getParents(parent, members, refMember);
            }
        }
    }

    public List<Member> getAllMemberSort() {
        init();
        List<Member> members = new LinkedList<>();

        Map<Long, Member> members1 = getMembers();

        for (Member member : members1.values()) {
            members.addAll(member.getAllMembers());
        }

        // Both sorts are stable, so the final order is by level, and by seq within each level.
        // Example: (level 2, seq 1), (level 1, seq 3), (level 1, seq 2) becomes (1,2), (1,3),
        // (2,1).
        List<Member> collect = members.stream().sorted(Comparator.comparing(BaseCache::getSeq)).sorted(Comparator.comparing(Member::getLevel)).collect(Collectors.toList());

        return Collections.unmodifiableList(collect);
    }

    /**
     * 禁止使用
     *
     * @return 视图成员集合
     */
    @Deprecated
    public Collection<Member> getViewMember() {
        // Always returns an empty collection.
        return Collections.emptyList();
    }

    private Lang lang = null;

    /**
     * Holds a single language, separate from the set of loaded languages.
     */
    protected void setLang(Lang lang) {
        this.lang = lang;
    }

    protected Lang getLang() {
        return this.lang;
    }

    private Set<Lang> langs = Sets.newHashSetWithExpectedSize(16);

    protected Set<Lang> getLangs() {
        return this.langs;
    }

    /**
     * Synchronized, so concurrent calls for the same language run only one query. The language is
     * marked as loaded before the query, so a failed query is not retried until clearData resets
     * langs.
     */
    protected synchronized void initLang(Lang lang) {

        if (lang == null || getLangs().contains(lang)) {//lang是否初始化
            return;
        }
        if (!getLangs().add(lang)) {//lang初始化标识
            return;
        }
        final LogStats stats = new LogStats("member-log:");
        stats.addInfo("begin-init-dimension:" + this.getNumber() + ",lang:" + lang);
        try {
            // Queries the subclass's entity using getFields and the model and dimension filter
            // from getBuilder. Rows whose id is not indexed are skipped.
            DynamicObjectCollection members = QueryServiceHelper.query(this.getEntityNumber(), this.getFields(), this.getBuilder().toArray());
            for (DynamicObject _member : members) {
                final Member member = getRefMember().get(_member.getLong("id"));
                if (member == null) {
                    continue;
                }
                member.addName(lang, _member.getString("name"));
            }
        } catch (Throwable ex) {
            // Errors are logged and swallowed; the finally block still logs the stats.
            log.error(CommonServiceHelper.getStackTraceStr(ex));
            return;
        } finally {
            stats.add("end-init-lang.");
            log.info(stats.toString());
        }
    }

    protected abstract String getEntityNumber();

    /**
     * 获取实体字段
     * @return 字段
     */
    protected String getFields() {
        // The returned field list must contain id and name, because initLang reads both columns.
        return "id,name";
    }

    protected QFBuilder getBuilder() {
        final QFBuilder builder = new QFBuilder();
        // Filters by model and dimension; subclasses can override to add conditions.
        builder.add("model", "=", getModelId());
        builder.add("dimension", "=", getDimensionId());
        return builder;
    }

    protected abstract long getModelId();

    protected abstract long getDimensionId();

    /**
     * Sets names for the cache itself, creating the map on first use. A null language or name is
     * ignored, and a later name for the same language overwrites the earlier one.
     */
    public void addName(Lang lang, String name) {
        if (lang == null || name == null) {
            return;
        }
        if (this.names == null) {
            this.names = new HashMap<Lang, String>();
        }
        this.names.put(lang, name);
    }

    private Map<Lang, String> names = null;

    /**
     * Returns null until addName has stored a name.
     */
    protected Map<Lang, String> getNames() {
        return names;
    }

}
