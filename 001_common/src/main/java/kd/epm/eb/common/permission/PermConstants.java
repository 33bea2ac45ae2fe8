/*
 * Gathers shared names and limits for dimension-member permission records: two form parameter
 * keys, the main and detail table names, their columns (m_ prefix for the main table, d_ for the
 * detail table, both using fid as key), and dimension-group size limits.
 */
package kd.epm.eb.common.permission;

public class PermConstants {
	/**
	 * Parameter keys, the first for source info and the second for a model id.
	 */
	public static final String COPYFORMPARAMKEY = "sourceInfo";
	public static final String MODELPARAMKEY = "modelId";
	
	//维度成员权限主表
	public static final String mainTable = "t_eb_membpermrecord";
	//维度成员权限明细表
	public static final String detailTable = "t_eb_membpermrecorddetail";
	
	//主表
	public static final String m_fid = "fid";
	//使用对象（模型权限）
	public static final String m_fuid = "fuid";
	//修改人
	public static final String m_fmodifier = "fmodifier";
	//修改时间
	public static final String m_fmodifytime = "fmodifytime";
	//模型
	public static final String m_fmodelid = "fmodelid";
	//业务模型
	public static final String m_fbizctrlrangeid = "fbizctrlrangeid";
	//模型下维度
	public static final String m_fdimensionid = "fdimensionid";
	//维度控制范围(维度权限)
	public static final String m_fpermgroup = "fpermgroup";
	//维度组
	public static final String m_fdimshortnums = "fdimshortnums";
	
	//从表
	public static final String d_fid = "fid";
	//分录id
	public static final String d_fentryid = "fentryid";
	//成员Id
	public static final String d_fmemberid = "fmemberid";
	//权限值
	public static final String d_fpermval = "fpermval";
	//成员全局编号
	public static final String d_fseq = "fseq";
	//成员编号
	public static final String d_fmembseq = "fmembseq";
	//权限对象(权限类型)
	public static final String d_fmembtype = "fmembtype";
	//共享视图Id
	public static final String d_fviewid = "fviewid";
	
	/**
	 * An older upper bound of six and a newer one of four on group size, with two as the lower
	 * bound; nothing here chooses between the two upper bounds.
	 */
	public static final int OLD_DIMGROUPMAXSIZE = 6;
	public static final int NEW_DIMGROUPMAXSIZE = 4;
	public static final int DIMGROUPMINSIZE = 2;
	public static final int DIMGROUPROWMAXSIZE = 10000;
}
