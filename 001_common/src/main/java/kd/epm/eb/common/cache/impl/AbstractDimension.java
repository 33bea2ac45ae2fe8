/*
 * Holds the members of one dimension of a Model and loads them lazily. The first init call takes a
 * class-wide lock and runs initData. initData queries the member entity, choosing fields and
 * filters by which system dimension this is and whether the model's report type is EB, maps each
 * row to a Member and passes the list to buildMemberTree. Afterwards the account dimension calls
 * clearScheme, and the dimension marks itself initialized and runs afterInit. getName uses the
 * per-language name map when the request language differs from the model's.
 */
package kd.epm.eb.common.cache.impl;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.StorageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * 抽象维度<br>
 * 按需初始化维度成员。
 */

public abstract class AbstractDimension extends AbstractTree {
    private static final long serialVersionUID = -5680999268783046322L;

    //维度所属模型
    private Model model = null;

    /**
     * Must be set before init: initData and getModelId dereference the model, while getName also
     * works when it is null.
     */
    public void setModel(Model model) {
        this.model = model;
    }

    public Model getModel() {
        return model;
    }

    // 是否预置
    private boolean preset = false;

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public boolean isPreset() {
        return preset;
    }

    // 维度编码简写
    private String shortNumber = null;

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    // 维度对模型的字段映射
    private String fieldMapped = null;

    public void setFieldMapped(String fieldMapped) {
        this.fieldMapped = fieldMapped;
    }

    public String getFieldMapped() {
        return fieldMapped;
    }

    // 维度成员基础模型
    private String memberModel = null;

    /**
     * Entity queried for this dimension's members, also returned by getEntityNumber and used to
     * pick the tree table.
     */
    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }

    public String getMemberModel() {
        return memberModel;
    }

    /**
     * A member model that matches no SysDimensionEnum entry, such as a user-defined dimension's,
     * falls back to "t_eb_structofdefined".
     */
    public String getMemberTable() {
        SysDimensionEnum dimensionEnum = SysDimensionEnum.getEnumByMemberTreemodel(getMemberModel());
        if (null != dimensionEnum) {
            return dimensionEnum.getMemberTreetable();
        } else {
            return "t_eb_structofdefined";
        }
    }

    private transient boolean treeModel = true;

    public void setTreeModel(boolean treeModel) {
        this.treeModel = treeModel;
    }

    public boolean isTreeModel() {
        return treeModel;
    }

    /**
     * True only for the budget period dimension, which is also the only one whose members are
     * loaded sorted by longnumber.
     */
    public boolean isOrder() {
        return SysDimensionEnum.BudgetPeriod.getNumber().equals(getNumber());
    }

    /**
     * The isInit check outside the lock avoids locking once loaded. The lock is on
     * AbstractDimension.class, so loads of every dimension of every model run one at a time.
     * initData checks isInit again inside it so a second waiting thread does not load twice.
     */
    @Override
    protected void init() {
        if (isInit()) {
            return;
        }

        //这个锁不能去掉
        synchronized (AbstractDimension.class) {
            initData();
        }
    }

    /**
     * 维度初始化<br>
     * 初始化当前维度的所有成员
     */
    protected void initData() {
        // Stats are collected throughout and written to the log once, at the end or at the early
        // return.
        LogStats stats = new LogStats("budget-model-init-log : ");
        stats.addInfo("begin buildMembers.");
        stats.addInfo("model number = " + getModel().getNumber());
        stats.addInfo("dimension number = " + getNumber());
        stats.addInfo("version = " + getVersion());

        if (isInit()) {
            stats.addInfo("initData is end.");
            log.info(stats.toString());
            return;
        }

        // Members keep the query's row order until buildMemberTree arranges them.
        List<Member> members = new LinkedList<>();

        // Values that repeat across members, such as numbers, parent ids and aggregation signs, go
        // through objCache.valueOf.
        ObjectCache objCache = ObjectCache.get();

        // isOrgUnit and isExchangeRateOrg both test the Entity number, so both are true for the
        // same dimension.
        boolean isOrgUnit = isOrgUnit();
        boolean isAccount = isAccount();
        boolean isDataType = isDataType();
        boolean isChangeType = isChangeType();

        boolean isBudgetPeriod = isBudgetPeriod();
        boolean isExchangeRateOrg = isExchangeRateOrg();
        boolean isMetric = isMetric();
        boolean isAuditTrail = isAuditTrail();
        boolean isUserDefined = isUserDefined();
        boolean isEb = ApplicationTypeEnum.isEB(ApplicationTypeEnum.getEnumByIndex(getModel().getReportType()));

        QFBuilder builder = new QFBuilder();
        builder.add(new QFilter("model", "=", getModel().getId()));
        builder.add(new QFilter("dimension", "=", getId()));

        // The internal company dimension loads only enabled members; every other dimension also
        // loads disabled ones.
        if (isInternalCompany()) {
            builder.add(new QFilter("enable", "=", "1"));
        }

        //字段动态赋值
        StringBuilder selectField =
                new StringBuilder("id, name, number, shownumber, parent, aggoprt, level,"
                        + " dseq, creator, membersource, disable, enable");
        // Only one dimension-specific group is added. For example, an EB account dimension selects
        // the base fields plus drcrdirect, datatype and storagetype, while a non-EB one adds
        // drcrdirect, dataset and simplename; data type and change type add fields only outside
        // EB.
        if (isAccount) {
            selectField.append(", drcrdirect");
            if (isEb) {
                selectField.append(", datatype");
            } else {
                selectField.append(", dataset, simplename");
            }
        } else if (isMetric) {
            selectField.append(", datatype, isagg, use, storagenodetail");
        } else if (isDataType && !isEb) {
            selectField.append(", datestart");
        } else if (isChangeType && !isEb) {
            selectField.append(", isPeriodDistribution");
        } else if (isAuditTrail) {
            selectField.append(", use");
        } else if (isUserDefined) {
            selectField.append(", simplename");
        }

        // Every EB dimension also reads storagetype, and the Entity dimension excludes
        // exchange-rate members; outside EB only Entity adds simplename and offsetsource.
        if (isEb) {
            selectField.append(", storagetype");
            if (isExchangeRateOrg) {
                builder.add(new QFilter("isexchangerate", "=", "0"));
            }
        } else {
            if (isOrgUnit) {
                selectField.append(", simplename, offsetsource");
            }
        }

        //时间维度的排序
        String orderBy = null;
        // Budget period members are sorted by longnumber; other dimensions pass a null orderBy.
        if (isBudgetPeriod) {
            orderBy = "longnumber";
        }

        // Signs of the subtract and skip operators; outside EB, the first account or change-type
        // member carrying one of them sets the dimension's hasAgg flag.
        Set<String> aggOprts = new HashSet<>();
        aggOprts.add(AggOprtEnum.SUBSTRACT.getSign());
        aggOprts.add(AggOprtEnum.SKIP.getSign());

        // Outside EB no storagetype is selected, so every member gets this default instead.
        String defaultStorageType = StorageTypeEnum.DEFAULT.getOIndex();

        // The dimension takes the language of the request that loads it.
        setLang(RequestContext.get().getLang());

        // try-with-resources closes the DataSet, including when mapping a row throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryMember", getMemberModel(),
                selectField.toString(), builder.toArrays(), orderBy)
        ) {
            if (ds != null) {
                if (isEb) {
                    for (Row obj : ds) {
                        Member member = createMember();
                        member.setId(obj.getLong("id"));
                        member.setName(obj.getString("name"));
                        member.setNumber(objCache.valueOf(obj.getString("number")));
                        member.setShowNumber(objCache.valueOf(obj.getString("shownumber")));

                        member.setParentId(objCache.valueOf(obj.getLong("parent")));
                        member.setAggType(objCache.valueOf(obj.getString("aggoprt")));
                        member.setStorageType(objCache.valueOf(obj.getString("storagetype")));

                        member.setLevel(obj.getInteger("level"));
                        member.setSeq(obj.getInteger("dseq"));

                        member.setCreator(objCache.valueOf(obj.getLong("creator")));
                        member.setSource(objCache.valueOf(obj.getString("membersource")));
                        member.setDisable(obj.getBoolean("disable"));
                        member.setEnable(obj.getBoolean("enable"));

                        // In EB the account dimension reads datatype from the row, while budget
                        // periods derive it from the member level.
                        if (isAccount) {
                            member.setAccountDirection(obj.getString("drcrdirect"));
                            member.setDatatype(obj.getString("datatype"));
                        } else if (isMetric) {
                            member.setDatatype(obj.getString("datatype"));
                            member.setHasAgg(obj.getBoolean("isagg"));
                            member.setUse(obj.getString("use"));
                            member.setNoLeafStorage(obj.getBoolean("storagenodetail"));
                        } else if (isBudgetPeriod) {
                            // Example: a period member at level 3 gets datatype "3"; a member
                            // without a number gets null.
                            member.setDatatype(getPeriodType(member));
                        } else if (isAuditTrail) {
                            member.setAuditTrailUse(obj.getString("use"));
                        }
                        members.add(member);
                    }
                } else {
                    for (Row obj : ds) {
                        Member member = createMember();
                        member.setId(obj.getLong("id"));
                        member.setName(obj.getString("name"));
                        member.setNumber(objCache.valueOf(obj.getString("number")));
                        member.setShowNumber(objCache.valueOf(obj.getString("shownumber")));

                        member.setParentId(objCache.valueOf(obj.getLong("parent")));
                        member.setAggType(objCache.valueOf(obj.getString("aggoprt")));
                        member.setStorageType(defaultStorageType);

                        member.setLevel(obj.getInteger("level"));
                        member.setSeq(obj.getInteger("dseq"));

                        member.setCreator(objCache.valueOf(obj.getLong("creator")));
                        member.setSource(objCache.valueOf(obj.getString("membersource")));
                        member.setDisable(obj.getBoolean("disable"));
                        member.setEnable(obj.getBoolean("enable"));

                        if (isMetric) {
                            member.setDatatype(obj.getString("datatype"));
                            member.setHasAgg(obj.getBoolean("isagg"));
                            member.setUse(obj.getString("use"));
                            member.setNoLeafStorage(obj.getBoolean("storagenodetail"));
                        } else if (isAccount) {
                            // The flag only goes from false to true; one member whose sign is in
                            // aggOprts is enough.
                            if (!isHasAgg() && aggOprts.contains(member.getAggType())) {
                                setHasAgg(true);
                            }
                            member.setAccountDirection(objCache.valueOf(obj.getString("drcrdirect")));
                            member.setSimpleName(objCache.valueOf(obj.getString("simplename")));
                            member.setDatasetId(objCache.valueOf(obj.getLong("dataset")));
                        } else if (isBudgetPeriod) {
                            member.setDatatype(getPeriodType(member));
                        } else if (isChangeType) {
                            if (!isHasAgg() && aggOprts.contains(member.getAggType())) {
                                setHasAgg(true);
                            }
                            member.setHasPeriodDistribution(obj.getBoolean("isPeriodDistribution"));
                        } else if (isAuditTrail) {
                            member.setAuditTrailUse(obj.getString("use"));
                        } else if (isExchangeRateOrg || isUserDefined) {
                            member.setSimpleName(objCache.valueOf(obj.getString("simplename")));
                        }
                        members.add(member);
                    }
                }
            }
        }

        // The tree is built only after all rows are read, so a child row may come before its
        // parent in query order.
        buildMemberTree(members, stats);

        // clearScheme runs only for the account dimension, after its tree exists.
        if (isAccount) {
            clearScheme();
        }
        stats.addInfo("member size = " + members.size());
        stats.addInfo("end buildMembers.");
        log.info(stats.toString());

        // Marked initialized before afterInit, so any init call made from afterInit returns at
        // once instead of loading again under the reentrant lock.
        setInit(true);

        afterInit();
    }

    @Override
    protected String getEntityNumber() {
        return getMemberModel();
    }

    @Override
    protected long getModelId() {
        return getModel().getId();
    }

    @Override
    protected long getDimensionId() {
        return getId();
    }

    protected abstract void clearScheme();


    /**
     * Null members and members with SHARE storage type are not registered; all others go to
     * AbstractTree.
     */
    @Override
    protected void addRefNumMember(Member member) {
        if (member == null || StorageTypeEnum.SHARE.getOIndex().equals(member.getStorageType())) {
            return;
        }

        super.addRefNumMember(member);
    }

    /**
     * 组织维度
     *
     * @return 是否为组织维度
     */
    protected boolean isOrgUnit() {
        return SysDimensionEnum.Entity.getNumber().equals(getNumber());
    }

    /**
     * 内部公司
     *
     * @return 是否是内部公司
     */
    protected boolean isInternalCompany() {
        return SysDimensionEnum.InternalCompany.getNumber().equals(getNumber());
    }

    /**
     * 科目
     *
     * @return 是否是科目维度
     */
    private boolean isAccount() {
        return SysDimensionEnum.Account.getNumber().equals(getNumber());
    }

    /**
     * 数据类型
     *
     * @return 是否是数据类型维度
     */
    private boolean isDataType() {
        return SysDimensionEnum.DataType.getNumber().equals(getNumber());
    }

    /**
     * 变动方式维度
     *
     * @return 是否是变动方式维度
     */
    protected boolean isChangeType() {
        return SysDimensionEnum.ChangeType.getNumber().equals(getNumber());
    }

    /**
     * 预算期间
     *
     * @return 是否为预算期间
     */
    private boolean isBudgetPeriod() {
        return SysDimensionEnum.BudgetPeriod.getNumber().equals(getNumber());
    }

    /**
     * 汇率组织
     *
     * @return 是否是汇率组织维度
     */
    protected boolean isExchangeRateOrg() {
        // Tests the Entity number, so it is true for exactly the same dimension as isOrgUnit.
        return SysDimensionEnum.Entity.getNumber().equals(getNumber());
    }

    /**
     * 指标维度
     *
     * @return 是否是指标维度
     */
    private boolean isMetric() {
        return SysDimensionEnum.Metric.getNumber().equals(getNumber());
    }

    /**
     * 审计线索
     *
     * @return 是否是审计线索维度
     */
    private boolean isAuditTrail() {
        return SysDimensionEnum.AuditTrail.getNumber().equals(getNumber());
    }

    protected boolean isUserDefined() {
        return !SysDimensionEnum.include(getNumber(), true);
    }


    /**
     * The period type is the member level as text, or null when the member or its number is
     * missing.
     */
    private String getPeriodType(Member member) {
        return (member == null || member.getNumber() == null) ? null : String.valueOf(member.getLevel());
    }


    /**
     * 获取维度的名称<br>
     * 支持多语言
     *
     * @return 维度名称
     */
    @Override
    public String getName() {
        // With no model, or when the request language is the model's, the base name is returned.
        // Otherwise the model first loads that language if it lacks it, and the name comes from
        // the per-language map; if that map is absent, the result is an empty string.
        Lang currLang = RequestContext.get().getLang();
        if (getModel() == null || getModel().getLang() == currLang) {
            return super.getName();
        } else {
            if (!getModel().getLangs().contains(currLang)) {
                getModel().initLang(currLang);
            }
            return getNames() != null ? getNames().get(currLang) : "";
        }
    }
}
