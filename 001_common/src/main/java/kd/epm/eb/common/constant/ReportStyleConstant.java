package kd.epm.eb.common.constant;

/**
 * 导出报表行列单元格常数
 */
public interface ReportStyleConstant {
	//单元格边框颜色
	public static final  String BORDER_COLOR = "#4c4c4c";
	//单元格边框样式
	public static final  String BORDER_STYLE = "thin";

}
