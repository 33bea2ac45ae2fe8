/*
 * Defines the catalogue of system parameter keys that the budget modules read. Each constant
 * bundles a value type, a multi-language display text and the name of the getter meant to fetch
 * its value, and the enum only stores and returns these three values without reading any parameter
 * itself. Every constant pairs its type with the matching getter name: JSON with "getJSON",
 * Boolean with "getBoolean", Integer with "getInt" and String with "getString". Constants are
 * grouped under the section comments above them, and the prefixes BG, EB, BGC, EPM and P mark
 * those groups.
 */
package kd.epm.eb.common.params;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * Display texts repeat across constants, for example BG002 and BG005, or BG062 and BG064, so it is
 * the constant and not its text that identifies a parameter.
 */
public enum  ParamEnum {

    /*** 调整单 ***/
    BG001(ParamDataType.JSON, new MultiLangEnumBridge("调整单调整数和显示数线索设置", "", "epm-eb-common"),"getJSON"),
    BG002(ParamDataType.Boolean, new MultiLangEnumBridge("分录显示预算余额", "", "epm-eb-common"),"getBoolean"),
    BG003(ParamDataType.Boolean, new MultiLangEnumBridge("调整后预算数允许为负数", "", "epm-eb-common"),"getBoolean"),

    /*** 调剂单 ***/
    BG004(ParamDataType.JSON, new MultiLangEnumBridge("调剂单调整数和显示数线索设置", "", "epm-eb-common"),"getJSON"),
    BG005(ParamDataType.Boolean, new MultiLangEnumBridge("分录显示预算余额", "", "epm-eb-common"),"getBoolean"),
    BG006(ParamDataType.Boolean, new MultiLangEnumBridge("调剂后预算数允许为负数", "", "epm-eb-common"),"getBoolean"),

    /*** 驳回配置 ***/
    BG007(ParamDataType.Boolean, new MultiLangEnumBridge("驳回意见", "", "epm-eb-common"),"getBoolean"),
    BG008(ParamDataType.Boolean, new MultiLangEnumBridge("默认收起右侧处理栏", "", "epm-eb-common"),"getBoolean"),

    BG009(ParamDataType.Boolean, new MultiLangEnumBridge("显示审核报表列表", "", "epm-eb-common"),"getBoolean"),
            // 报表审批调整
    BG010(ParamDataType.JSON, new MultiLangEnumBridge("报表审批调整", "", "epm-eb-common"),"getJSON"),
    BG011(ParamDataType.JSON,new MultiLangEnumBridge("按组织提交数据锁定", "", "epm-eb-common"),"getJSON"),
    BG012(ParamDataType.JSON,new MultiLangEnumBridge("报表标题", "", "epm-eb-common"),"getJSON"),
    BG013(ParamDataType.Boolean, new MultiLangEnumBridge("报表页签显示状态", "", "epm-eb-common"),"getBoolean"),
        //设计参数-允许保存非明细不聚合的数据
    BG014(ParamDataType.Boolean, new MultiLangEnumBridge("允许编辑非明细不聚合数据", "", "epm-eb-common"),"getBoolean"),

    BG015(ParamDataType.JSON,new MultiLangEnumBridge("报表单元格颜色显示", "", "epm-eb-common"),"getJSON"),

    //未编制数据状态报表数据提交时提示提交确认
    BG016(ParamDataType.Boolean, new MultiLangEnumBridge("未编制状态报表提交确认", "", "epm-eb-common"),"getBoolean"),

    BG017(ParamDataType.Boolean, new MultiLangEnumBridge("重新计算功能", "", "epm-eb-common"),"getBoolean"),
    BG018(ParamDataType.Boolean, new MultiLangEnumBridge("导出模板不含页面维", "", "epm-eb-common"),"getBoolean"),

    BG019(ParamDataType.Boolean, new MultiLangEnumBridge("保存规则部分构图", "", "epm-eb-common"),"getBoolean"),
    BG020(ParamDataType.Boolean, new MultiLangEnumBridge("打开报表执行明细规则", "", "epm-eb-common"),"getBoolean"),
    BG021(ParamDataType.JSON, new MultiLangEnumBridge("计算中断短信通知", "", "epm-eb-common"),"getJSON"),
    /**
     * BG022, BG023 and BG026 are numeric limits for rule publishing and execution, typed Integer
     * and fetched through "getInt".
     */
    BG022(ParamDataType.Integer, new MultiLangEnumBridge("规则发布时允许范围放大的最大倍数", "", "epm-eb-common"),"getInt"),
    BG023(ParamDataType.Integer, new MultiLangEnumBridge("批量规则方案最大支持单元格数", "", "epm-eb-common"),"getInt"),
    /**
     * BG024 and the later BG046 carry the same display text but differ in type, JSON against
     * String, so a lookup by text alone cannot tell which value form to expect.
     */
    BG024(ParamDataType.JSON, new MultiLangEnumBridge("适用范围维度成员和自定义属性关系", "", "epm-eb-common"),"getJSON"),
    BG025(ParamDataType.Boolean, new MultiLangEnumBridge("手工执行规则下推依赖计算", "", "epm-eb-common"),"getBoolean"),
    BG026(ParamDataType.Integer, new MultiLangEnumBridge("每条规则最大执行次数", "", "epm-eb-common"),"getInt"),
    BG027(ParamDataType.Boolean, new MultiLangEnumBridge("日志中是否收集结果", "", "epm-eb-common"),"getBoolean"),
    //计划是否按集成-采集组织取数来过滤数据
    BG028(ParamDataType.Boolean,new MultiLangEnumBridge("集成采集组织写入权限过滤", "", "epm-eb-common"),"getBoolean"),
    BG029(ParamDataType.JSON,new MultiLangEnumBridge("F7左树展示明细", "", "epm-eb-common"),"getJSON"),
    // 主数据长名称长编码展示参数设置
    BG030(ParamDataType.JSON,new MultiLangEnumBridge("长名称长编码展示", "", "epm-eb-common"),"getJSON"),
    BG031(ParamDataType.JSON,new MultiLangEnumBridge("组织维度存储且计算级次", "", "epm-eb-common"),"getJSON"),
    //任务配置列表，过滤有权限的
    BG032(ParamDataType.Boolean,new MultiLangEnumBridge("任务配置列表权限隔离", "", "epm-eb-common"),"getBoolean"),
    //非标财年模式控制
    BG033(ParamDataType.Boolean,new MultiLangEnumBridge("启用非标财年模式控制", "", "epm-eb-common"),"getBoolean"),
    // 按表驳回
    BG034(ParamDataType.Boolean,new MultiLangEnumBridge("按表驳回", "", "epm-eb-common"),"getBoolean"),

    // 校验数据锁定
    BG035(ParamDataType.Boolean,new MultiLangEnumBridge("校验数据锁定", "", "epm-eb-common"),"getBoolean"),

    /**
     * BG036 and BG045 are page sizes kept as Integer, while BG039 and BG040 describe paging as
     * JSON and String, so paging settings do not share one value form.
     */
    BG036(ParamDataType.Integer,new MultiLangEnumBridge("数据集成输出参数-按组织取数分页大小", "", "epm-eb-common"),"getInt"),
    BG037(ParamDataType.Boolean,new MultiLangEnumBridge("合并报表BUD公式参数-VBUD公式配置过滤成员数据权限", "", "epm-eb-common"),"getBoolean"),
    BG038(ParamDataType.Boolean,new MultiLangEnumBridge("合并报表BUD公式参数-VBUD公式读取数据过滤成员数据权限", "", "epm-eb-common"),"getBoolean"),

    BG039(ParamDataType.JSON,new MultiLangEnumBridge("多维计算分页方式", "", "epm-eb-common"),"getJSON"),

    //算法大查询分页
    BG040(ParamDataType.String,new MultiLangEnumBridge("algo计算分页", "", "epm-eb-common"),"getString"),

    //打开报表执行失败的依赖计算
    BG041(ParamDataType.Boolean,new MultiLangEnumBridge("打开报表执行失败的依赖计算", "", "epm-eb-common"),"getBoolean"),
    BG042(ParamDataType.Boolean,new MultiLangEnumBridge("预算申报单维度数据计算使用业务规则", "", "epm-eb-common"),"getBoolean"),

    //报表导出数据分批执行
    BG043(ParamDataType.JSON,new MultiLangEnumBridge("报表导出数据分批执行", "", "epm-eb-common"),"getJSON"),

    BG044(ParamDataType.String,new MultiLangEnumBridge("右式实数校验笛卡尔积", "", "epm-eb-common"),"getString"),

    //描述：勾稽查询多维库每次查询行数
    BG045(ParamDataType.Integer,new MultiLangEnumBridge("勾稽查询多维库分页大小", "", "epm-eb-common"),"getInt"),
    BG046(ParamDataType.String,new MultiLangEnumBridge("适用范围维度成员和自定义属性关系", "", "epm-eb-common"),"getString"),
    // 采集合并过滤权限参数
    BG047(ParamDataType.Boolean,new MultiLangEnumBridge("采集合并数据配置时过滤成员数据权限", "", "epm-eb-common"),"getBoolean"),
    BG048(ParamDataType.Boolean,new MultiLangEnumBridge("采集合并数据执行时过滤成员数据权限", "", "epm-eb-common"),"getBoolean"),

    /** 是否记住操作人选过的数据*/
    BG049(ParamDataType.Boolean,new MultiLangEnumBridge("页面维成员切换带用户记忆", "", "epm-eb-common"),"getBoolean"),
    //按表驳回重走审核流程
    BG050(ParamDataType.Boolean,new MultiLangEnumBridge("按表驳回是否重走审核流程", "", "epm-eb-common"),"getBoolean"),

    //同一单据重复调整
    BG051(ParamDataType.Boolean,new MultiLangEnumBridge("同一单据允许调整相同维度组合", "", "epm-eb-common"),"getBoolean"),
    /**
     * BG053 and BG054 reuse the texts of BG051 and BG052 word for word, and only the preceding
     * comments, adjustment against transfer, tell the two pairs apart.
     */
    BG052(ParamDataType.Boolean,new MultiLangEnumBridge("同一维度组合只允许唯一在途单据", "", "epm-eb-common"),"getBoolean"),
    //同一单据重复调剂
    BG053(ParamDataType.Boolean,new MultiLangEnumBridge("同一单据允许调整相同维度组合", "", "epm-eb-common"),"getBoolean"),
    BG054(ParamDataType.Boolean,new MultiLangEnumBridge("同一维度组合只允许唯一在途单据", "", "epm-eb-common"),"getBoolean"),
    //下级组织报表在审核中禁止提交上级组织报表
    BG055(ParamDataType.Boolean,new MultiLangEnumBridge("下级组织报表在审核中禁止提交上级组织报表", "", "epm-eb-common"),"getBoolean"),

   BG056(ParamDataType.Boolean,new MultiLangEnumBridge("按界面显示截断导出数据", "", "epm-eb-common"),"getBoolean"),

    //报表版本对比-高亮颜色参数设置
    BG057(ParamDataType.JSON,new MultiLangEnumBridge("版本对比差异标记颜色", "", "epm-eb-common"),"getJSON"),
    //报表版本对比-智能分析参数设置
    BG058(ParamDataType.JSON,new MultiLangEnumBridge("版本对比智能分析参数", "", "epm-eb-common"),"getJSON"),

    /**
     * BG060 and BG061 share one text, as BG062 and BG064 do below, so choosing the wrong constant
     * of a pair still compiles and shows the same label.
     */
    BG060(ParamDataType.Boolean,new MultiLangEnumBridge("分录显示可调减限额", "", "epm-eb-common"),"getBoolean"),
    BG061(ParamDataType.Boolean,new MultiLangEnumBridge("分录显示可调减限额", "", "epm-eb-common"),"getBoolean"),
    /** 提交过程校验维度成员名称的重复性*/
    BG062(ParamDataType.Boolean,new MultiLangEnumBridge("维度成员名称重复性校验","","epm-eb-common"),"getBoolean"),
    BG064(ParamDataType.Boolean,new MultiLangEnumBridge("维度成员名称重复性校验","","epm-eb-common"),"getBoolean"),
    /**
     * Constant names skip numbers, for example BG059, BG063, BG067 and BG068, so a name's
     * position in the sequence is no guide to its order in the enum. BG066 is a JSON parameter
     * whose child "storedefineddim" is read.
     */
    BG065(ParamDataType.JSON,new MultiLangEnumBridge("报表调优参数","","epm-eb-common"),"getJSON"),
    BG066(ParamDataType.JSON,new MultiLangEnumBridge("自定义维度存储且计算","","epm-eb-common"),"getJSON"),


    /** 审核单据列表的当前处理人字段显示所有审核节点和对应节点的处理人员*/
    BG069(ParamDataType.Boolean,new MultiLangEnumBridge("审核单据列表的当前处理人字段显示所有审核节点和对应节点的处理人员","","epm-eb-common"),"getBoolean"),
    BG070(ParamDataType.Boolean,new MultiLangEnumBridge("相同申报组织允许填报多张单据","","epm-eb-common"),"getBoolean"),
    BG071(ParamDataType.Boolean,new MultiLangEnumBridge("报表执行业务规则时仅计算模板范围","","epm-eb-common"),"getBoolean"),
    BG072(ParamDataType.Boolean,new MultiLangEnumBridge("规则执行方案执行时仅计算模板范围","","epm-eb-common"),"getBoolean"),
    /**
     * From BG073 to BG078, the second bridge argument is the constant's own name, where earlier
     * constants pass an empty string. The ten minutes mentioned in BG073's text is only text,
     * because no default value is held here.
     */
    BG073(ParamDataType.Integer,new MultiLangEnumBridge("业务规则执行超时时间（默认10分钟）","BG073","epm-eb-common"),"getInt"),
    BG075(ParamDataType.Integer,new MultiLangEnumBridge("业务规则执行成员关系数量","BG075","epm-eb-common"),"getInt"),
    BG076(ParamDataType.Boolean,new MultiLangEnumBridge("规则正在发布时，不允许打开报表","BG076","epm-eb-common"),"getBoolean"),
    BG077(ParamDataType.Boolean,new MultiLangEnumBridge("维度成员多语言统一导入","BG077","epm-eb-common"),"getBoolean"),
    //预算多维数据查询限制
    BG078(ParamDataType.Integer,new MultiLangEnumBridge("预算多维数据查询限制","BG078","epm-eb-common"),"getInt"),

    /*****************EB模块参数表委托*****************/
    //报表调整联查参数
    EB001(ParamDataType.Boolean,new MultiLangEnumBridge("调整过程影响单据数据(调整单)","","epm-eb-common"),"getBoolean"),
    //报表调整联查参数
    EB002(ParamDataType.Boolean,new MultiLangEnumBridge("调整过程影响单据数据(调剂单)","","epm-eb-common"),"getBoolean"),


    /*****************BGC模块参数表委托*****************/
    BGC001(ParamDataType.Boolean,new MultiLangEnumBridge("调整单调减数参与余额计算(调整单)","","epm-eb-common"),"getBoolean"),
    /**
     * BGC001 and BGC002 differ only by the bill named in parentheses, adjustment or transfer, in
     * the same way EB001 and EB002 do.
     */
    BGC002(ParamDataType.Boolean,new MultiLangEnumBridge("调整单调减数参与余额计算(调剂单)","","epm-eb-common"),"getBoolean"),
    /**
     * This precision is typed String and fetched through "getString", so any conversion to a
     * number is left to the caller.
     */
    BGC003(ParamDataType.String,new MultiLangEnumBridge("预算可用余额校验精度","","epm-eb-common"),"getString"),
    // 单据冲销校验可用余额
    BGC004(ParamDataType.Boolean,new MultiLangEnumBridge("单据冲销校验可用余额","","epm-eb-common"),"getBoolean"),
    BGC005(ParamDataType.Boolean,new MultiLangEnumBridge("启用多组织控制锁","","epm-eb-common"),"getBoolean"),


    //审计日志
    EPM001(ParamDataType.JSON,new MultiLangEnumBridge("审计日志","","epm-eb-common"),"getJSON"),
    //轴维度最大成员数量
    P007(ParamDataType.Integer,new MultiLangEnumBridge("轴维度成员上限","","epm-eb-common"),"getInt"),
    //系列维度最大成员数量
    P008(ParamDataType.Integer,new MultiLangEnumBridge("系列维度成员上限","","epm-eb-common"),"getInt"),
    /**
     * The semicolon closes the constant list. The comma after P008 is legal in Java, so a new
     * constant can be added above this line without editing the previous one.
     */
    ;

    /**
     * This bridge holds the display text. Its third argument is "epm-eb-common" in every constant.
     */
    private final MultiLangEnumBridge name;

    /**
     * The declared type decides which getter name a constant is paired with, so the two should
     * change together.
     */
    private final ParamDataType type;

    //参数取值方法
    private final String method;


    /**
     * Parameters come in the order type, name, method, which differs from the field order.
     * Swapping type and name in a constant fails to compile because their types differ, but
     * nothing checks the method string against the type.
     */
    ParamEnum(ParamDataType type, MultiLangEnumBridge name, String method) {
        this.type = type;
        this.name = name;
        this.method = method;
    }

    /**
     * Returns the bridge object itself rather than text resolved for a language.
     */
    public MultiLangEnumBridge getName() {
        return name;
    }

    public ParamDataType getType() {
        return type;
    }

    /**
     * Returns the getter name as plain text. Nothing here checks that a method with this name
     * exists, so a misspelt value only shows up where the name is used.
     */
    public String getMethod() {
        return method;
    }

}
