/*
 * Gathers the string keys, row and batch limits and fixed lists shared by the execution analysis
 * code. Every member is a public static final constant, so nothing here holds state. The row
 * limits are plain int values, from 1000 rows per calculation window up to 7000000 list entries.
 * Several keys nest: PERIOD_RANGE_PRE is a prefix of four period keys, and COL_MEMBER_CHANGE and
 * NEED_TOTAL_CHANGE are their base keys followed by "_change". AMOUNT_RANGE_LOW equals the number
 * of AnalysePreColType.AMOUNT_RANGE and differs from AMOUNT_RANGE only by letter case, so the two
 * keys stay distinct only under case-sensitive comparison.
 */
package kd.epm.eb.common.execanalyse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.epm.eb.common.enums.SysDimensionEnum;

public class ExecAnalyseConstant {

    public static final String Special_Member_Map = "specialMemberMap";
    public static final String Replace_Name_Map = "replaceNameMap";

    /**
     * Exact entry key that is not covered by ENTITY_PREFIX:
     * "entryentity1".startsWith("entryentity_") is false because the prefix ends in an underscore.
     */
    public static final String ENTITY_KEY = "entryentity1";
    //查询显示的最大行数
    public static final int maxShowRow = 10000;
    //多线程处理条数
    public static final int threadExecute = 5000;
    //查询列表的最大条数
    public static final int maxShowEntry = 7000000;
    //查询导出的最大条数
    public static final int maxExportRow = 500000;
    //单次计算的最大行数
    public static final int maxWindowRow = 1000;

    /**
     * 基础查询参数，无范围维度的查询参数
     */
    public static final String BASE_QUERY_PARAM = "baseQueryParam";

    /**
     * 按月累计时，每个版本的当前最大的月份
     */
    public static final String MAX_MONTH_MAP = "maxMonthMap";

    public static final String INIT_QUERY_PARAM = "initQueryParam";

    /**
     * 当前查询参数
     */
    public static final String CUR_QUERY_PARAM = "curQueryParam";

    /**
     * 范围期间
     */
    public static final String AMOUNT_PERIODS = "amountPeriods";

    /**
     * 分析默认存储此key
     */
    public static final String AMOUNT_RANGE = "amountRange";

    /**
     * 分析范围查询列数据
     */
    public static final String AMOUNT_RANGE_LOW = "amountrange";

    /**
     * 过程维是否需要展示合计列
     */
    public static final String NEED_TOTAL = "needTotal";

    /**
     * 选择期间时使用
     */
    public static final String PERIOD_RANGE = "periodRange";
    public static final String PERIOD_PRE = "range_pre";
    public static final String PERIOD_AFTER = "range_after";
    public static final String PERIOD_PRE_MEMBER = "range_pre_member";
    public static final String PERIOD_AFTER_MEMBER = "range_after_member";
    /**
     * A startsWith test on this value also matches the four keys above; for example
     * "range_pre_member".startsWith("range_") is true. Likewise "range_pre" is itself a prefix of
     * "range_pre_member", so a prefix test for PERIOD_PRE also matches PERIOD_PRE_MEMBER.
     */
    public static final String PERIOD_RANGE_PRE = "range_";


    /**
     * 分录展示时，字段标识集合前缀
     */
    public static final String ENTITY_PREFIX = "entryentity_";

    /**
     * 面板展示字段集合前缀
     */
    public static final String PANEL_PREFIX = "panel_";

    public static final String DIM_KEY_MAP = "dimKeyMap";

    /**
     * 当前查询的所有列的数据标识映射
     */
    public static final String COL_KEY_MAP = "curColKeyMap";
    /**
     * 标识是否是方案参数加载的
     */
    public static final String IS_LOAD_SCHEME = "loadScheme";

    /**
     * 过程、审计、数据类型
     */
    public static final String FILTER_AP_KEY = "reportfilterap";

    public static final String QUERY_PANEL_KEY = "querypanel";
    //总计行的面板
    public static final String TOTAL_PANEL_KEY = "totalpanel";

    public static final String SCHEME_FILTER_TAG = "schemefilter_tag";

    public static final String PATH_SUFFIX = "_path";

    /**
     * ComboProp的行维度
     */
    public static final String ROW_DIM_PROP_PRE = "rowdimprop_";

    public static final String COL_MEMBER_CHANGE = "colMembers_change";
    /**
     * 列编码
     */
    public static final String COL_MEMBER = "colMembers";
    /**
     * 最小期间对应的维度成员
     */
    public static final String MIN_PERIOD_MEMBER = "minPeriodMember";

    public static final String NEED_TOTAL_CHANGE = "needTotal_change";

    /**
     * 是否条件重置，标识
     */
    public static final String IS_RESET = "isReset";

    /**
     * 分批查询标识
     */
    public static final String SPLIT_QUERY = "splitquery";

    /**
     * 是否进行数据权限的查询
     */
    public static final String CHECK_DIM_PERM = "checkdimperm";


    public static final String BASE_PERM_KEY = "#";

    /**
     * 可点击的行
     */
    public static final List<AnalysePreColType> canClickRows = Arrays.asList(
            AnalysePreColType.CONTROL_OCCUPY,
            AnalysePreColType.CONTROL_EXECUTE,
            AnalysePreColType.CONTROL_ACTUAL,
            AnalysePreColType.BUD_OCCUPY);


    /**
     * Fixed-size list from Arrays.asList holding the numbers of four system dimensions, read from
     * SysDimensionEnum when the class is initialized. Add or remove throws
     * UnsupportedOperationException, while set would change the shared list for every caller;
     * canClickRows above is built the same way.
     */
    public static final List<String> NOT_REMOVE_PAGE_DIMS = Arrays.asList(
            SysDimensionEnum.Version.getNumber(),
            SysDimensionEnum.ChangeType.getNumber(),
            SysDimensionEnum.DataType.getNumber(),
            SysDimensionEnum.AuditTrail.getNumber());

    /**
     * 前一次点击的展开维度
     */
    public static final String PRE_EXPAND_DIM = "preExpandDim";

    public static final String NEXT_PAGE_START_ROW = "nextPageStartRow";

    public static final String PAGE_INDEX = "pageIndex";

    public static final String CUR_EXPAND_KEY = "curExpandKey";

    public static final String EXPAND_KEYS = "expandKeys";

    /**
     * path树型控件面板
     */
    public static final String PATH_PANEL = "pathpanel";
    /**
     * 当前行展开的维度
     */
    public static final String EXPAND_ROWS = "expandRows";
    /**
     * 已展开的维度
     */
    public static final String REL_EXPAND_ROWS = "relExpandRows";

    /**
     * 当前行展开后，需要插入的行数
     */
    public static final String INSERT_MAX_LIMIT_ROW = "insertMaxLimitRow";
    /**
     * 特殊行标识
     */
    public static final String SPEC_LEVEL_COUNT = "spec_level_count";
    /**
     * Immutable one-element list holding SPEC_LEVEL_COUNT; add, remove or set throws
     * UnsupportedOperationException, so callers must copy it before changing it.
     */
    public static final List<String> FIX_ROWS = Collections.singletonList(SPEC_LEVEL_COUNT);

    /**
     * 层级展开
     */
    public static final String SHOW_LEVEL = "showlevel";
    /***
     * 翻页时展开成员
     */
    public static final String BASE_ROW = "baseRow";

    /***
     * 关系的显示的行数据
     */
    public static final String REL_ROW = "relRow";

    public static final String EXPAND_MEMBER = "expandMember";

    public static final String EXPAND_FOCUS_ROW = "expandFocusRow";

    public static final String NOT_PERM_CELL = "notPermCell";
}
