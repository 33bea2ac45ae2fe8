/*
 * Base constants shared across the budget system: separator and bracket characters, line-break
 * characters, the epm and bcm database routes, field-path suffixes, colour strings and a few
 * limits. All are static final and set once when the class loads.
 */
package kd.epm.eb.common.constant;

import java.math.BigDecimal;

import kd.bos.db.DBRoute;

/**
 * 预算系统基础常量
 */
public class BgBaseConstant {

	// basedata
	public final static int MAX_DATASET_DIMS = 17;

	// common
	public final static char SEP_EXCLAMATION_MARK = '!'; // 英文符号-符号 —— 分隔符
	public final static char SEP_DECIMAL_MARK = '.'; // 英文符号-小数点
	public final static char SEP_UNDERLINE_MARK = '_'; // 英文符号-下划线
	public final static char SEP_ABSTRACT_MARK = '-'; // 英文符号-抽象
	public final static char SEP_COMMA_MARK= ','; // 英文符号-逗号
	public final static char SEP_COMMA_MARK_CHS= '，'; // 中文符号-逗号
	public final static char SEP_PERCENT_MARK = '%'; // 英文符号-百分号
	public final static char SEP_AT_MARK = '@'; // 英文符号-@
	public final static char SEP_POUND_MARK= '#'; // 英文符号-井号
	public final static char SEP_SINGLE_QUOTATION_MARK = '\'';// 英文符号-单引号
	public final static char SEP_OLAP_MARK= '`'; // 英文符号-反引号
	public final static char SEP_SPACE_MARK = ' ';// 空格
	public final static char SEP_SEMICOLON_MARK = ';';// 英文符号;
	public final static char LEFT_PARENTHESIS = '(';// 英文符号(左
	public final static char RIGHT_PARENTHESIS = ')';// 英文符号)右
	public final static char LEFT_BRACKET = '[';// 英文符号[左
	public final static char RIGHT_BRACKET = ']';// 英文符号]右
	public final static char LEFT_BRACE = '{';// 英文符号{左
	public final static char RIGHT_BRACE = '}';// 英文符号}右

	public final static char ENTER = '\r';// ENTER
	public final static char LINE_FEED = '\n';// 换行符
	/**
	 * Taken once from the JVM property line.separator at class load, and set to \n only when that
	 * property is absent.
	 */
	public final static String LINE_SEPARATOR = System.getProperty("line.separator", "\n");// 换行符
	// dbroute and schema
	public static final DBRoute epm = DBRoute.of("epm");
	/**
	 * Routes are passed as the target of DB queries; ModelCacheNoCleanupUtils passes epm this way
	 * for both of its queries.
	 */
	public static final DBRoute bcm = DBRoute.of("bcm");
	// 空字符
	public static final String NULL_STR = "";
	// id
	public static final String FIELD_ID =".id";
	// number
	public static final String FIELD_NUMBER=".number";
	// name
	public static final String FIELD_NAME =".name";
	// 逗号
	public static final String COMMA_STR = ",";
	
	/**
	 * One shared BigDecimal of -1 built from its string form; BigDecimal is immutable, so the
	 * single instance can be reused by every caller.
	 */
	public static final BigDecimal NEG_ONE = new BigDecimal("-1");
	
	public static final String ZERO_STR = "0";
	public static final String ONE_STR = "1";
	
	//超长编码用“!”分隔
	
	public static final String LONGNUM_SPLIT_SIGN= "!";
	public static final int TEMPLATE_FILE_EXPIRE_TIME = 43200;//模板导入文件缓存文件失效时间12小时（秒)
	public static final String PREFIX_COSMIC = "._inv";//审计追踪维度前缀
	public static final String RED_STR = "red";
	public static final String GREEN_STR = "green";
	public static final String BLUE_STR = "blue";
	public static final String GRAY_STR = "#999999";	//灰色字体
	public static final String FUN_VIRTUAL_SUFFIX ="._fvm";//函数返回虚拟维度后缀
	public static final int NUMBER_FIELD_LENGTH = 50;//日志：实体编码长度
	/**
	 * The four-letter text null, not the empty string held in NULL_STR.
	 */
	public static final String NULL = "null";
	
	
}
