/*
 * Loads one dimension view and builds its member tree. The constructor reads the view header (id,
 * name, number, source, usage, group, version) from eb_dimensionview, but the model and dimension
 * must be set through their setters before init runs. Initialization then queries the view's
 * eb_viewmember rows and converts each parent reference from a view-row id to a member id. For
 * change-type dimensions it also reads period-distribution flags from the dimension's member
 * model. Finally it hands the members to buildMemberTree, marks the view initialized and calls
 * afterInit. The overrides at the end give the superclass its entity, fields and a filter limited
 * to this view.
 */
package kd.epm.eb.common.cache.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractView extends AbstractTree {

    private static final Log log = LogFactory.getLog(AbstractView.class);

    /**
     * 所属模型
     */
    private Model model = null;

    public void setModel(Model model) {
        this.model = model;
    }

    public Model getModel() {
        return this.model;
    }

    /**
     * 维度
     */
    private Dimension dimension = null;

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public Dimension getDimension() {
        return this.dimension;
    }

    private String source = null;

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    private String usage = null;

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }

    private Long viewGroupId = null;

    public void setViewGroupId(Long viewGroupId) {
        this.viewGroupId = viewGroupId;
    }

    public Long getViewGroupId() {
        return this.viewGroupId;
    }

    /**
     * Field list loaded by the id constructor; viewgroup.id is read back as the view group id.
     */
    final public static String VIEW_FIELDS = "id,number,name,source,usage,version,viewgroup.id";

    public AbstractView() {

    }

    /**
     * Fills only the header fields from the cached view record and throws a KDBizException naming
     * the id when no record exists; model and dimension stay null until set.
     */
    public AbstractView(Long viewId) {
        DynamicObject view = BusinessDataServiceHelper.loadSingleFromCache(
                viewId, "eb_dimensionview", VIEW_FIELDS);
        if (view == null) {
            throw new KDBizException(ResManager.loadResFormat("视图不存在，视图id为：%1", "AbstractView_0",
                    "epm-eb-common", viewId));
        }

        setId(view.getLong("id"));
        setName(view.getString("name"));
        setNumber(view.getString("number"));
        this.source = view.getString("source");
        this.usage = view.getString("usage");
        this.viewGroupId = view.getLong("viewgroup.id");
        setVersion(view.getLong("version"));
    }

    /**
     * 初始化视图及其成员数据
     */
    @Override
    protected void init() {
        // The lock is on the class, so initialization of every view of any subclass runs one at a
        // time; initData checks isInit again so a thread that waited on the lock does not reload.
        if (!isInit()) {
            synchronized (AbstractView.class) {
                initData();
            }
        }
    }

    /**
     * 初始化视图及其成员数据
     */
    protected void initData() {
        // Preconditions: view id, model id and dimension id must all be present, or init fails
        // before any query runs.
        if (getId() == null) {
            throw new KDBizException("view init error. viewId is null.");
        }
        if (getModel() == null || getModel().getId() == null) {
            throw new KDBizException("view init error. model is null.");
        }

        Dimension dimension = getDimension();

        if (dimension == null || dimension.getId() == null) {
            throw new KDBizException("view init error. dimension is null.");
        }

        LogStats stats = new LogStats("budget-data-log : ");
        stats.addInfo("begin buildMembers.");
        stats.addInfo("model number = " + getModel().getNumber());
        stats.addInfo("dimension number = " + dimension.getNumber());
        stats.addInfo("view id = " + getId());

        // Second check inside the lock: another thread may have finished loading while this one
        // waited, so only the log is written.
        if (isInit()) {
            stats.addInfo("initData is end.");
            log.info(stats.toString());
            return;
        }

        // 成员模型含简称字段时一并查询simplename
        boolean hasSimpleName = false;
        if (Dimension.hasSimpleName(dimension.getMemberModel())) {
            hasSimpleName = true;
        }

        List<Member> members = Lists.newLinkedList();
        ObjectCache objCache = ObjectCache.get();

        Map<Long, Member> viewMemberMap = Maps.newLinkedHashMap();
        Map<Long, Long> viewIdMap = Maps.newLinkedHashMap();

        setLang(RequestContext.get().getLang());

        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", getModel().getId());
        builder.add("dimension", "=", dimension.getId());
        builder.add("view", "=", getId());

        // Only for the internal-company dimension are view rows limited to enabled ones.
        if (SysDimensionEnum.InternalCompany.getNumber().equals(dimension.getNumber())) {
            builder.add("enable", "=", "1");
        }

        String fields = "id,memberid,refview,number,name,shownumber,level,parent.id,aggoprt,dseq,disable,membersource";

        if (hasSimpleName) {
            fields = fields + ",simplename";
        }

        try (DataSet ds = QueryServiceHelper.queryDataSet("queryViewMember", "eb_viewmember", fields,
                builder.toArray(), null)) {
            if (ds != null) {
                Long id;
                Member member;
                Long memberId;
                Long parentId;
                for (Row obj : ds) {
                    id = objCache.valueOf(obj.getLong("id"));
                    memberId = obj.getLong("memberid");
                    // parent.id points at the parent's view row, not at its member, so it is kept
                    // raw here and converted after all rows are read.
                    parentId = objCache.valueOf(obj.getLong("parent.id"));

                    // Maps the view-row id to its member id, e.g. row 11 with memberid 500 gives
                    // 11 → 500, which later turns a child's parent.id of 11 into 500.
                    viewIdMap.put(id, memberId);

                    member = createMember();
                    member.setId(memberId);
                    member.setName(obj.getString("name"));
                    member.setNumber(objCache.valueOf(obj.getString("number")));
                    member.setShowNumber(objCache.valueOf(obj.getString("shownumber")));
                    member.setLevel(obj.getInteger("level"));
                    member.setParentId(objCache.valueOf(parentId));
                    member.setAggType(objCache.valueOf(obj.getString("aggoprt")));
                    member.setSeq(obj.getInteger("dseq"));
                    member.setDisable(obj.getBoolean("disable"));
                    member.setSource(objCache.valueOf(obj.getString("membersource")));

                    if (hasSimpleName) {
                        member.setSimpleName(objCache.valueOf(obj.getString("simplename")));
                    }

                    Long refViewId = obj.getLong("refview");
                    if (IDUtils.isNotEmptyLong(refViewId)) {
                        member.setRefViewId(refViewId);
                    }

                    // View members also keep their view-row id, which setId above replaces with
                    // the member id.
                    if (member instanceof ViewMember) {
                        ((ViewMember) member).setVId(id);
                    }

                    members.add(member);
                    // Keyed by member id, so if a member appears on two rows of the view, the map
                    // keeps the last one while the list keeps both.
                    viewMemberMap.put(member.getId(), member);
                }
            }
        }

        // 处理parentId
        if (CollectionUtils.isNotEmpty(members)) {
            for (Member _member : members) {
                // A parent row that is not in this view, or a parent id of 0, becomes parent 0, so
                // the member is treated as having no parent in the view.
                _member.setParentId(viewIdMap.getOrDefault(_member.getParentId(), 0L));
            }
        }

        // The member model is queried only for change-type dimensions, and only when the view has
        // members.
        if (dimension.isChangeType()) {

            if (!viewMemberMap.isEmpty()) {
                handleMemberSpecialField(viewMemberMap);
            }

        }

        // 构建树结构
        buildMemberTree(members, stats);

        stats.addInfo("member size = " + getRefMember().size());
        stats.addInfo("end buildMembers.");
        log.info(stats.toString());

        // The init flag is set only after the tree is built, so a failure above leaves the view
        // uninitialized and a later init call retries.
        setInit(true);

        afterInit();
    }

    /**
     * Looks up this view's members in the dimension's member model by member id and copies each
     * one's period-distribution flag onto it. It also turns on hasAgg once any changed member uses
     * the subtract or skip aggregation sign.
     */
    private void handleMemberSpecialField(Map<Long, Member> viewMemberMap) {

        Dimension dimension = getDimension();
        boolean isChangeType = dimension.isChangeType();

        // 查询成员模型中的期间分配标识
        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model", "=", getModel().getId()));
        builder.add(new QFilter("dimension", "=", dimension.getId()));
        // The id list is made distinct because the same member id can come from more than one view
        // row.
        builder.add(new QFilter("id", "in", viewMemberMap.values().stream().map(BaseCache::getId)
                .distinct().toArray()));

        StringBuilder selectField = new StringBuilder("id");
        if (isChangeType) {
            selectField.append(", isPeriodDistribution");
        }

        Set<String> aggOprts = new HashSet<>();
        aggOprts.add(AggOprtEnum.SUBSTRACT.getSign());
        aggOprts.add(AggOprtEnum.SKIP.getSign());

        // 变动成员
        Long id;
        Member member;
        try (DataSet ds = QueryServiceHelper.queryDataSet("loadMember", this.dimension.getMemberModel(),
                selectField.toString(), builder.toArrays(), null)) {
            if (ds != null) {
                for (Row obj : ds) {
                    id = obj.getLong("id");

                    // Guards against member-model rows whose id has no matching view member.
                    if (!viewMemberMap.containsKey(id)) {
                        continue;
                    }

                    member = viewMemberMap.get(id);

                    if (isChangeType) {

                        // hasAgg is only ever set to true here, never reset, so one subtract or
                        // skip member is enough.
                        if (!isHasAgg() && aggOprts.contains(member.getAggType())) {
                            setHasAgg(true);
                        }

                        // 设置是否分配期间
                        member.setHasPeriodDistribution(obj.getBoolean("isPeriodDistribution"));
                    }

                }
            }
        }

    }

    @Override
    public String getDimNum() {
        return getDimension().getDimNum();
    }

    @Override
    protected String getEntityNumber() {
        return "eb_viewmember";
    }

    @Override
    protected String getFields() {
        // Aliases memberid as id so that rows the superclass reads are identified by member id,
        // matching the ids used in the tree, not by view-row id.
        return "memberid as id,name";
    }

    @Override
    protected QFBuilder getBuilder() {
        // Adds a view filter on top of the superclass conditions so those queries return only this
        // view's members.
        QFBuilder builder = super.getBuilder();
        builder.add("view", "=", getId());
        return builder;
    }

    @Override
    protected long getModelId() {
        // Takes the model id from the dimension's model rather than from the model set on this
        // view.
        return getDimension().getModel().getId();
    }

    @Override
    protected long getDimensionId() {
        return getDimension().getId();
    }
}
