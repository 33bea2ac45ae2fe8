/*
 * Holds setting keys and numeric limits for Excel export and import. Times are in seconds: 1800 is
 * 30 minutes, 15 * 60 is 900 (15 minutes), and 6 * 60 * 60 is 21600 (6 hours). The SYS_ limits are
 * system-wide maxima, set above the import defaults: for example, 100 sheets against a default of
 * 20, and 5000000 cells against 500000.
 */
package kd.epm.eb.common.report.excel.constants;

public class ExportExcelConstants {
    public static final String Kingdee = "Kingdee";
    public static final String Kingdee_1 = "Kingdee_1";

    /**
     * These lower-case string keys are spelled exactly as used, including exporttimout, and are
     * separate from the numeric defaults below.
     */
    public static final String MAXEXPORTSIZE = "maxexportsize";
    public static final String MAXEXPORTSHEET = "maxexportsheet";
    public static final String MAXEXPORTENTITY = "maxexportentity";
    public static final String EXPORTTIMOUT = "exporttimout";

    /**
     * 导出超时时间，默认30分钟
     */
    public static final int EXPORT_TIMEOUT = 1800;

    /**
     * 导出允许最大sheet数
     */
    public static final int EXPORT_MAX_SHEET = 255;
    /**
     * 导出允许的最大维度数
     */
    public static final int EXPORT_MAX_ENTITY = 255;
    /**
     * 导出允许的最大单元格数
     */
    public static final int EXPORT_MAX_CELL_SIZE = 500000;


    /**
     * 导入超时时间，默认15分钟
     */
    public static final long IMPORT_TIMEOUT = 15 * 60;
    /**
     * 导入允许的最大sheet页签数量
     */
    public static final int IMPORT_MAX_SHEET =  20;
    /**
     * 导入允许的最大单元格数
     */
    public static final int IMPORT_MAX_CELL_SIZE = 500000;



    /**
     * 系統認為導入超時的最大值
     */
    public static final long SYS_MAX_IMPORT_TIMEOUT = 6 * 60 * 60;
    /**
     * 系統中配置文件允許的最大數量
     */
    public static final int SYS_IMPORT_MAX_FILE =  100;
    /**
     * 系統中配置文件 sheet 允許的最大數量
     */
    public static final int SYS_IMPORT_MAX_SHEET =  100;
    /**
     * 系統中配置文件最大的單元格數
     */
    public static final int SYS_IMPORT_MAX_CELL_SIZE = 5000000;
}
