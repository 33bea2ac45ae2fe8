/*
 * Constants for budget control: a record-check switch read from a system property, separator
 * strings, field and registered-field names, change-type and operation codes, control-record table
 * and index names, expense and project bill numbers, message placeholders and budget-table value
 * keys. Further down are a set of base-data entity numbers and the list of columns, types and
 * defaults for the control-record table. Most values are static final strings fixed when the class
 * loads; the two collections are built with Guava factory methods.
 */
package kd.epm.eb.common.constant;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.epm.eb.common.ebcommon.common.Tuple;

public class BgControlConstant {
	
	/**
	 * Read once at class load from the JVM property budget_control_check_record;
	 * Boolean.parseBoolean gives true only for the text true in any letter case, so an absent or
	 * other value gives false.
	 */
	public static final boolean isCheckRecord = Boolean.parseBoolean(System.getProperty("budget_control_check_record", "false"));
	//符号
	public final static String SEP_EXCLAMATION_MARK = "!"; // 英文符号-符号 —— 分隔符
	public final static String SEP_DECIMAL_MARK = "."; // 英文符号-小数点
	public final static String SEP_UNDERLINE_MARK = "_"; // 英文符号-下划线
	public final static String SEP_COMMA_MARK= ","; // 英文符号-逗号
	public final static String SEP_COMMA_MARK_CHS= "，"; // 中文符号-逗号
	public final static String SEP_PERCENT_MARK = "%"; // 英文符号-百分号
	public final static String SEP_AT_MARK = "@"; // 英文符号-@
	public final static String SEP_POUND_MARK= "#"; // 英文符号-井号
	public final static String SEP_SINGLE_QUOTATION_MARK = "'";// 英文符号-单引号
	public final static String SEP_OLAP_MARK= "`"; // 英文符号-反引号
	public final static String SEP_AND_MARK = "&"; // 英文符号-“&”
	public final static String SEP_AND_MARK_CHS = "＆"; // 中文符号-＆
	public final static String SEP_SPACE_MARK = " ";// 空格
	/**
	 * Same backquote as SEP_OLAP_MARK, held as a char for char-based calls such as indexOf(char).
	 */
	public final static char SEP_OLAP_MARKCHAR = '`';// 英文符号-反引号
	public final static char COLUMN_FIELD_STR = 'f';// 列字段前缀
	/**
	 * The backslash is needed because String.split takes a regular expression, where a bare dot
	 * matches any character; "a.b".split(SPL_DECIMAL_MARK) gives a and b.
	 */
	public final static String SPL_DECIMAL_MARK = "\\.";// 分割-小数点
	/**
	 * Always carriage return plus line feed, whatever the platform's line separator is.
	 */
	public final static String NEW_LINE_MARK = "\r\n";// 换行
	public final static String EAS_BILLTYPE = "bostype";// eas下推单据bostype
	// 字段
	public static final String FIELD_ID ="id";// id
	public static final String FIELD_NUMBER="number";// number
	/**
	 * The 1-suffixed field name is billno, an alternative to number for the same role.
	 */
	public static final String FIELD_NUMBER1="billno";// number
	public static final String FIELD_SOURCE_ID="sourceid";//源单id
	public static final String FIELD_SOURCE_AMOUNTS="sourceamount";// 源单金额
	public static final String FIELD_ENTRY_ID = "entryId";
	public static final String FIELD_LOWER_ID = "lowerid";//eas下推下游分录上层单据id 如 booktype
	// 注册字段
	public static final String REGISTER_FIELD_ID =".id";// id
	public static final String REGISTER_FIELD_NUMBER=".number";// number
	public static final String REGISTER_FIELD_NUMBER1="number";// number
	public static final String REGISTER_FIELD_NAME =".name";// name
	public static final String REGISTER_FIELD_NAME1 ="name";// name
	public static final String REGISTER_FIELD_LONGNUMBER=".longnumber";// longnumber
	public static final String REGISTER_FIELD_LONGNUMBER1="longnumber";// longnumber
	//公共
	public final static String SCENARIO_NOSCENARIO = "NoScenario";
	public final static String V_ACTUAL="ACTUAL";
	/**
	 * The value is EBChanges, not ACTUAL, so match on the value rather than reading it from the
	 * name.
	 */
	public final static String CT_ACTUAL="EBChanges";
	public final static String CT_OCCUPATION="Occupation";
	public final static String CT_EXECUTE="Execute";
	public final static String CT_ACTUAL_CHANGES="ActualChanges";
	public final static String CT_DATAINTEGRATION="DataIntegration";
	public final static String USERDEFINED_DIMENSION="dim";// 自定义维度
	public final static String USERDEFINED_RECORD="userdefined";// 记录自定义维度
	public final static String USERDEFINED_RECORDID="userdefinedid";// 记录自定义维度
	public final static String USERDEFINED_DIMENSION_ID="userdefineddimid";// 记录自定义维度
	
	//预算占用，请求预算，返回预算，关闭预算
	public final static String OPRULE_REQUEST="requestBudget";//占用
	public final static String OPRULE_RETURN="returnBudget";//回写
	public final static String OPRULE_CLOSE="closeBudget";//关闭

	//预算控制记录表
	public final static String EB_CONTROL_RECORD_TABLE="t_eb_bgcontrolrecord";
	
	//预算控制上下游关系索引表
	public final static String CONTROL_INDEX_TABLE="t_eb_bgcontrolindex";
	/**
	 * Index name for CONTROL_INDEX_TABLE: the table name with t_ swapped for ix_.
	 */
	public final static String CONTROL_INDEX_TABLE_INDEX="ix_eb_bgcontrolindex";

	//预算控制记录索引
	public final static String CONTROL_RECORD_TABLE_KEY = "t_eb_cr";//预算控制实体表字段sgin
	/**
	 * t_eb_cr begins with t_eb_, so a prefix test with this key also matches names built on
	 * CONTROL_RECORD_TABLE_KEY.
	 */
	public final static String CONTROL_RECORD_TABLE_KEY_new = "t_eb_";//预算控制实体表字段sgin

	/**
	 * ix_eb_cr is itself a prefix of ix_eb_crr, ix_eb_cre, ix_eb_croa and ix_eb_crq, so a
	 * startsWith test on it matches all five keys.
	 */
	public final static String CONTROL_RECORD_INDEX_KEY = "ix_eb_cr";
	public final static String CONTROL_RECORD_INDEX_REF_KEY = "ix_eb_crr";//预算控制外源索引
	public final static String CONTROL_RECORD_INDEX_ENTITY_KEY = "ix_eb_cre";//预算控制外源entityNumber索引
	public final static String CONTROL_RECORD_INDEX_OA_KEY = "ix_eb_croa";//预算控制OA单据索引
	public final static String CONTROL_RECORD_INDEX_Q_KEY = "ix_eb_crq";

	
	/**
	 * The _NEW keys use cn where the keys above use cr, for example ix_eb_cne beside ix_eb_cre;
	 * ix_eb_cn does not prefix any cr key.
	 */
	public final static String CONTROL_RECORD_INDEX_KEY_NEW = "ix_eb_cn";
	public final static String CONTROL_RECORD_INDEX_ENTITY_KEY_NEW = "ix_eb_cne";//预算控制外源entityNumber索引
	public final static String CONTROL_RECORD_INDEX_OA_KEY_NEW = "ix_eb_cnoa";
	
	//前缀
	public final static String EXPENSE="er_";//费用系统单据
	public final static String ER_DAILYAPPLYBILL="er_dailyapplybill";//日常费用申请单
	public final static String ER_DAILYREIMBURSEBILL="er_dailyreimbursebill";//日常费用报销单 
	public final static String ER_TRIPREIMBURSEBILL="er_tripreimbursebill";//差旅费用报销单 
	public final static String ER_DAILYOANBILL="er_dailyloanbill";//日常费用借款单 
	public final static String ER_TRIPREQBILL="er_tripreqbill";//差旅费用申请单 
	public final static String ER_PUBLICREIMBURSEBILL="er_publicreimbursebill";//对公费用报销单
	
	public final static String EAS_BILL="EAS_BILL";//EAS单据前缀
	
	public final static String WRITE_OFF_MONEY="writeoffmoney";//核销不超预算，核销时待写入的金额
	public final static String WRITE_OFF_APPLY="writeoffapply";//核销不超预算，核销时待写入的记录id
	public final static String CLEAR_LOAN_ENTRY="clearloanentry";//反审核时对应的借款单id
	
	//项目
	public final static String PMAS_APPROVAL="pmas_pro_approval";//项目立项申请单
	public final static String PMAS_PROJFUNDSOURCE="pmas_projfundsource";//项目经费来源
	
	
	//维度成员
	public final static int MEMBER_BUDGET = 0;//预算
	public final static int MEMBER_ACTUAL = 1;//实际
	
	//正向依赖：总账凭证
	public final static String GL_VOUCHER="gl_voucher";//凭证
	/**
	 * The entries. values are dotted property paths under the voucher's entries;
	 * entries.account.dc goes one step further, to the dc field of the entry's account.
	 */
	public final static String GL_ASSGRP="entries.assgrp";// 凭证-辅助核算
	public final static String GL_ENTRY_DC="entries.entrydc";//核算项目借贷方向
	public final static String GL_ACCOUNT_DC="entries.account.dc";//科目借贷方向
	public final static String GL_BORROW_LOCAL="entries.debitlocal";//借方本位币
	public final static String GL_LEND_LOCAL="entries.creditlocal";//贷方本位币
	public final static String GL_BORROW="entries.debitori";//借方原币
	public final static String GL_LEND="entries.creditori";//贷方原币
	public final static String BD_ASSIST="bd_asstacttype";//核算项目
	public final static String GL_ASSIST="gl_assist";//凭证辅助
	public final static String GL_DAP="ai_daptracker";//云会计访问 集成订单追溯
	//配置约束的参数，自定义配置项的开关情况
	public static final String CUSTOM_SHOW_PARAM_JSON="{\"modelname\":1,\"rorgunit\":0,\"account\":0,\"version\":1,\"currency\":1,\"period\":0,\"changetype\":1,\"auditTrail\":1,\"allmember\":0,\"groupname\":0,\"controltype\":0,\"isgroup\":1,\"coefficient\":1,\"isbeyond\":0,\"budget\":0,\"realbudget\":1\n" +
			",\"actual\":1,\"acturechanges\":0,\"budgetoccupation\":0,\"occupation\":0,\"execute\":0,\"balane\":0}";
	/**
	 * Upper limits on user-defined dimensions: seven for a control type and six for a dimension
	 * match rule; the names are spelled as written.
	 */
	public static final int MAX_CONTROL_TYPE_USER_DINED_DIM   = 7;
	public static final int MAX_DIMMATE_RULE_USER_DIFINED_DIM = 6;

	//默认提示信息模板及占位符
	public static final String DEFAULT_MESSAGE_CONTENT    = "{entity.number} - {entity.name}，{account.number} - {account.name}，{userdefineddim.all}，{period.number} - {period.name}；";
	/**
	 * Each line declares a number key and a name key. The values are the placeholder texts that
	 * DEFAULT_MESSAGE_CONTENT puts in braces, so {entity.number} there matches ENTITY_NUMBER.
	 */
	public static final String MODEL_NUMBER = "model.number", MODEL_NAME = "model.name";
	public static final String ENTITY_NUMBER = "entity.number",ENTITY_NAME = "entity.name";
	public static final String ACCOUNT_NUMBER = "account.number", ACCOUNT_NAME = "account.name";
	public static final String VERSION_NUMBER = "version.number", VERSION_NAME = "version.name";
	public static final String CURRENCY_NUMBER = "currency.number", CURRENCY_NAME = "currency.name";
	public static final String PERIOD_NUMBER = "period.number", PERIOD_NAME = "period.name";
	public static final String CHANGE_TYPE_NUMBER = "changetype.number", CHANGE_TYPE_NAME = "changetype.name";
	public static final String AUDIT_TRAIL_NUMBER = "audittrail.number", AUDIT_TRAIL_NAME = "audittrail.name";
	/**
	 * Stands for all user-defined dimensions at once and appears in the default message as
	 * {userdefineddim.all}, unlike the per-dimension pairs above.
	 */
	public static final String USER_DEFINED_DIM_ALL = "userdefineddim.all";
	//预算表常量
	public final static String	BUDGET	= "budget";	// 预算
	public final static String	REAL_BUDGET	= "realbudget";	// 调整后预算
	/**
	 * The four actual-side keys share the prefix actual. and differ only in the segment after the
	 * dot.
	 */
	public final static String	OCCUPATION	= "actual.occupation";	// 占用
	public final static String	EXECUTE	= "actual.execute";	// 执行
	public final static String	ACTUAL_CHANGES	= "actual.actualchanges";	// 实际变动
	public final static String	BUDGET_OCCUPATION	= "actual.budgetoccupation";	// 预算占用
	public final static String	BALANCE	= "balance";	// 可用余额
	public static final String  BEYOND_MESSAGE = "beyondmessage"; // 不超预算提示
	/**
	 * Read as a java.text.DecimalFormat pattern, it groups thousands and always shows two
	 * decimals; 1234.5 is formatted as 1,234.50.
	 */
	public static final String  DECIMAL_FORMAT = "#,##0.00";//$NON-NLS-1$
	/**
	 * Regex methods such as replaceAll need the backslash, because an unescaped { would start a
	 * repetition count; these escape the braces around placeholders.
	 */
	public static 		 final String 	LEFT_BRACE_MARK_TURN	= "\\{";// 预算控制告警信息组装变量转义
	public static 		final String 	RIGHT_BRACE_MARK_TURN	= "\\}";// 预算控制告警信息组装变量转义
	/**
	 * Separate number and name forms of userdefineddim.all, for messages that show only one of the
	 * two.
	 */
	public static final String USER_DEFINED_DIM_ALL_NUMBER = "userdefineddim.all.number";
	public static final String USER_DEFINED_DIM_ALL_NAME = "userdefineddim.all.name";

	
	public static final String SUCCESS = "success";
	//针对接口层新增的变量控制记录到预算控制中
	public static final String DATATYPE = "data";
	public static final String DATATYPE_NUMBER = "datatype.number";
	public static final String DATATYPE_NAME = "datatype.name";
	/**
	 * YEAR, YEAR_NUMBER and PERIOD_NUMBER all hold period.number, and YEAR_NAME equals
	 * PERIOD_NAME, so any of them resolves the same key.
	 */
	public static final String YEAR = "period.number";
	public static final String YEAR_NUMBER = "period.number";
	public static final String YEAR_NAME = "period.name";
	//针对任务大表新增变量
	public static final String TASKTYPE = "tasktype";//任务类型
	/**
	 * Keys for task-table values, next to TASKTYPE above.
	 */
	public static final String TASKNAME= "taskname";//任务名称
	public static final String SENDID= "sendid";//下发ID
	public static final String RECEIVER = "receiver";//组织接收者
	
	/**
	 *  子表缺主组织，填报时默认赋值主组织的基础数据
	 */
	public final static Set<String> CREATEORG_BASEDATAS = Sets.newHashSet("er_expenseitemedit", "bd_project", "bd_projectkind", "bd_material", "bd_materialgroup","bd_supplier", "bd_suppliergroup", "bd_customer", "bd_customergroup");
	// 升级结构前缀
	public final static String UPGRADESIGN = "sign_cr_";
	// 升级结构前缀
	public final static String UPGRADESIGN_ENTRYID = "sign_feid";
	// 升级预算控制记录版本号
	public final static String upgradeVersion = "v6.0.2";

	// 升级预算控制记录主表分录id生成版本号
	public final static String upgradeEntryIdVersion = "1.0";
	
	// 预算控制记录表新增字段集合
	public static List<Tuple<String,String,String>>  addCRCols = Lists.newArrayList(Tuple.create("fentryid", "nvarchar(80)", "' '"),
																								
																					Tuple.create("foccperiodid", "bigint", "0"),
																								
																					Tuple.create("focctype", "nvarchar(80)", "' '"),
																					
																					Tuple.create("fbgmemberjson", "nvarchar(1000)", "' '"),
																					
																					Tuple.create("frequestid", "nvarchar(50)", "' '"),
																					
																					Tuple.create("fstatus", "char(1)", "'1'"),
																					
																					Tuple.create("fwriteofftype", "nvarchar(50)", "' '"),
																					
																					Tuple.create("frefentryid", "nvarchar(50)", "' '"),
																					
																					Tuple.create("fserialtextjson", "nvarchar(2000)", "' '"),
																					
																					Tuple.create("freqdate", "datetime", null));
}
