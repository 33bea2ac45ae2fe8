/*
 * Keys and codes for the budget task execution pages: task status codes, form and table numbers,
 * page cache and parameter keys, default member numbers, callback event keys, and control keys for
 * panels, toolbars, buttons and icons. As an interface, every field is implicitly public static
 * final.
 */
package kd.epm.eb.common.constant;

public interface BgTaskExecuteConstant {
    // 任务状态
    String uncomplete = "1";// 未完成
    String underway = "3";// 进行中
    String complete = "5";// 已完成
    String overdueing = "6";// 延期中
    String overdue = "8";// 逾期
    String all = "9";// 全部
    String tasktree = "tasktree";// 任务树
    String DESCRIPTION_TAB = "descriptiontab";// 查看描述tab页签
    String TreeCache_KEY = "TaskTreeCache";//缓存区标识
    // 表单
    String TaskProcessForm = "eb_taskprocess";
    String TaskListForm = "eb_tasklist";
    String TaskForm = "eb_task";
    String TaskTable = "t_eb_task";

    String PreTaskTable = "t_eb_taskrely";
    // f7缓存参数
    String filterCache = "filterCache";

    // 默认参数
    String defaultPeriodNum = "M_M01";// 默认期间
    String defaultCurrencyNum = "EC";// 默认币别
    String defaultScenario = "NoScenario";// 默认情景
    String CURRENT_TASKP = "current_taskp";// 当前任务分组id
    String CURRENT_ORG = "current_org";// 当前任务组织id
    String CURRENT_TASK = "current_task";// 当前任务id
    String CURRENT_RPT = "current_rpt";// 当前报表id
    String CURRENT_VERSION_ID = "current_version_id";// 版本id
    String CURRENT_RPT_TYPE = "current_rpt_type";// 报表类型id
    String CURRENT_NODE_ID = "current_node_id";// 点击树节点id
    String CURRENT_PROCESSID = "current_processid";// 点击数据播报表单id
    String CURRENT_PROCESSTYPE = "current_processtype";// 点击操纵流程表单id
    /**
     * Unlike the snake_case current_ keys above, this value is the camel-case currentOrgViewId, so
     * match the value exactly.
     */
    String CURRENT_ORG_VIEW_ID = "currentOrgViewId";// 口径id

    String EXTRA_FILTERS="extraFilters"; // 历史数据过滤表单额外过滤条件

    String LASTSELECT = "lastselect_"; // 组织树最后一个选择的节点
    // basedata 基础信息缓存
    String TASKNUMS = "tasknums";// 待填报任务缓存key
    String REPORTNUMS = "reportnums";// 报表缓存key
    // eventkey
    String treeNodeClickCallback = "treeNodeClickCallback";
    String btncloseCallback = "btncloseCallback";
    String saveTipCallBack = "saveTipCallback";
    //面板
    // 数量
    String SUBMITTEDNUM = "submittednum";// 已递交
    String NOTSUBMITTEDNUM = "notsubmittednum";// 未递交
    String ALLNUM = "allnum";// 全部
    String OVERDUEINGNUM = "overdueingnum";// 延期中
    String OVERDUENUM = "overduenum";// 逾期

    // panel
    String SUBMITTEDPANEL = "submittedpanel";//已递交面板（首页）
    String NOTSUBMITTEDPANEL = "notsubmittedpanel";//未递交面板（首页）
    String ALLPANEL = "allpanel";//全部面板（首页）
    String OVERDUEINGPANEL = "overdueingpanel";//延期中面板（首页）
    String OVERDUEPANEL = "overduepanel";//逾期面板（首页）
    String MODELSWITCH="modelswitch";
    String TREEPANELSWITCHRPT = "treepanelswitchrpt"; // 右侧布局切换panel
    String TREEPANELSWITCH = "treepanelswitch"; // 左侧布局切换panel

	//图标
	String LOCKICON = "lockicon";//封面锁定图标
	String UNLOCKICON = "unlockicon";//封面解锁图标
	//校验
    String TASKPROCESSIDS = "taskprocessids";
    String CURRENT_RPT_TEMPLATE_TYPE = "CURRENT_RPT_TEMPLATE_TYPE";//任务报表/入库模板
    /**
     * This is current_report_id, a different key from CURRENT_RPT's current_rpt, although both
     * comments read current report id.
     */
    String CURRENT_REPORT_ID = "current_report_id";//当前报表id
	String TEMPLATE_MODEL = "TemplateModel";//模板中心标识
	//模板关键字标识
	String BGTEMPLATE_INFO = "bgtemplate_info";
    String CACHE_VARBASE = "varbaseforeb";//数据集维度Varbase
    String CACHE_DIMMAP = "replaceDimMap"; //映射维度集合key
    String  SUBTASKID = "subtaskid"; //子任务id key
    String  ISREADONLY = "isreadonly"; //只读参数
    String CURRENT_REPORT_STATUS = "current_report_status";//当前报表状态
    String TMPL_PAGEVIEW_ORGS = "tmplPageviewOrgs";//模板中心模板关联组织

    String EXAMINE_CHECK_INLIST = "examinecheck_inlist";//选中校验规则id
    String EXAMINE_REPORT_INLIST = "examinereport_inlist"; //选中勾稽关系id
    String EXAMINE_CHECK = "examine_check";  //校验规则返回结果
    String EXAMINE_REPORT = "examine_report";  //勾稽关系返回结果
    String EXAMINE_REMARK = "examine_remark";  //批注返回结果
    String EXAMINE_CHECK_RESULT  = "examineCheckResult";  //校验规则结果
    String EXAMINE_SIGN_COLOR  = "examineSignColor";  //签批页面颜色
    String CURRENCY_CONVERT  = "currency_convert";    //币种换算

    String DIM_FORM_CLOSE  = "DIM_FORM_CLOSE";    //维度表单关闭

    // 颜色
    String darkForeColor = "#999999";// 灰色字体
    String blueForeColor="#5e80eb";//蓝色字体
    String ENTRYENTITY_ORGLIST = "entryentity"; // 左侧组织树组织分录
    /**
     * flexpanelap21 and FLEXPANEL_TASKLIST's flexpanelap2 differ only in the last digit, so mixing
     * them up targets a different panel without any error.
     */
    String FLEXPANEL_REPORTLIST = "flexpanelap21";
    String FLEXPANEL_TASKLIST = "flexpanelap2"; // 左侧面板
    String FLEXPANEL_ORGLIST = "flexpanelap1"; // 左侧面板
    String FLEXPANEL_RPT = "multrptpanel"; // 右侧面板
    String FLOATMENU_HIDESHOWPAGEDIMS = "floatmenuap"; // 隐藏浮动菜单
    String TOOLBAR_RPT = "toolbaraprpt"; // 右侧工具栏按钮
    String TOOLBAR_TASK = "toolbaraptask1"; // 右侧工具栏按钮
    String TOOLBAR_TEMPLATE = "toolbaraptemplate"; // 右侧工具栏按钮
    String NAMEOFTASK = "nameoftask"; // 右侧任务名称
    String TASKORG = "taskorg"; // 右侧任务组织
    String TASKTAB_MANAGER_CACHEKEY ="TASKTAB_MANAGER_CACHEKEY";
    String CHECK_PRETASK_RESULT ="CHECK_PRETASK_RESULT";
    String IS_HAS_ROOTPERM ="isHasRootPerm";
    String NOPERM_ORGS="noPermOrgs";
    String BTN_IMPORT = "btn_import";
    String BTN_EXPORT = "btn_export";

    // 删除附件事件标识Key
    String CALLBACK_DELETE_CELL_ATTACHEMENT = "callback_delete_cell_attachement";
    String CALLBACK_DELETE_ATTACHEMENT = "callback_delete_attachement";
    String CONTEXTMENUITEMS_DEL_CELLATTACHEMENT = "ContextMenuItems_Del_CellAttachement";
    // 插入附件事件标识Key
    String CALLBACK_UPLOAD_ATTCHEMENT = "callback_upload_attchement";
    // 插入单元格附件事件标识Key
    String CALLBACK_UPLOAD_CELL_ATTCHEMENT = "callback_upload_cell_attchement";
    // 删除区域附件事件标识Key
    String CONTEXTMENUITEMS_DEL_CELLATTACHEMENT_RANGE = "ContextMenuItems_Del_CellAttachement_Range";

    String CALLBACK_FLOAT_PAGEDIM = "callback_float_pagedim"; // 浮动菜单标识Key
    String BTN_ATTACHEMENT = "btn_attachement";
    String ATTACHEMENTICON = "attachementicon";
    String HASATTACHEMENTPANEL = "hasattachementpanel";
    String HASATTACHEMENTICON = "hasattachementicon";
    String NOATTACHEMENTPANEL = "noattachementpanel";
    String VERSION_CONSTRAST_BTN = "btn_versionconstrast";
	String SOURCE = "source";//组织关联多版本
    String BTN_EXPORTDOWNLOADLIST = "btn_exportdownloadlist";
    String BTN_EXPORTDOWNLOADLIST_1 = "btn_exportdownloadlist_1";
    String BTN_SHOWHIDEDETAIL = "showhidedetail";

    // 页面维度浮动按钮
    String BTN_BTN_PAGEDIM_FLOAT = "btn_pagedim_float";
    String BTN_SHOW_SETTING = "btn_showsetting"; // 显示设置
    String BTN_RPA_EXPORT = "btn_rpa_export";//RPA程序,导出导入模型容量数据-rpa
    String BTN_SHOW_TYPE = "showtype"; // 显示设置
    String NEEDCHECKMETRICNOTNULL = "needCheckMetricNotNull";  // 保存时是否强制校验必填指标

    String LAB_TASKTRANSFER = "lab_tasktransfer";

    String CURRENT_APPROVE_BILL = "currentApproveBillId";
    String BILL_PARAM_KEY = "taskApproveBill";
    String CLOSE_TASK_NODE_IDS_CACHE = "closeTaskNodeIdsCache";
    String APPROVE_BILL_IN_PROCESS_CACHE = "inProcessApproveBill";


    /**
     * Both comments are the same, but the keys differ: remarkColpr for checks and remarkColRel for
     * relations.
     */
    String COL_REMARK_EXAMINE = "remarkColpr"; // 校验/勾稽关系 色彩信息
    String COL_REMARK_RELATION = "remarkColRel"; // 校验/勾稽关系 色彩信息
    String LOCK_REPORT_CACHE = "lockReportCache"; // 锁定报表缓存
    String RUNEXAMINEWHENOPEN_SIGN = "RUNEXAMINEWHENOPEN_SIGN";//打开立即运行标志。
	String ENUMSELECTCLOSECALLBACK = "enumSelectCloseCallBack";//任务接受表单组织选择

}
