/*
 * Gives, for a member tree form sign, the ordered field keys shown for members in view mode.
 * getShowList scans values() for the sign and returns that constant's array. There is no accessor
 * for the constant itself, so callers only ever get the list.
 */
package kd.epm.eb.common.enums.dimensionEnums;

public enum ViewShowProperyEnum {
	
	/**
	 * Unlike ALL in DimShowPropertyEnum, this list has isleaf rather than isleaf1 and has no
	 * creator or createtime fields.
	 */
	ALL("all",new String[]{
			"number",//编码
			"shownumber1",
			"name",//名称
			"aggoprt",//聚合算符
			"storagetype",//存储类型
			"accounttype",//账户类型
			"drcrdirect",//借贷方向
			"datatype",//数据类型
			"currency",//币种
			"isinnerorg",//内部组织
			"effdate",//生效日期
			"expdate",//失效日期
			"formulaname",//变动类型公式名称
			"vtype",//版本类型
			"isagg",//允许聚合
			"modifier",//修改人
			"modifytime",//修改时间
			"modifydate",//修改日期
			"description",//描述
			"bizchangetype",
			"bizeffdate",
			"orgcata",
			"disable",
			"view",
			"isleaf",
			"showchildren",
			"memberref1",
			"isoffsetentry"
	}),
	
    ENTITY( "epm_entitymembertree",new String[]{
    		"number",//编码
			"shownumber1",
			"name",//名称
			"aggoprt",
			"modifier",//修改人
			"modifydate",//修改日期
			"disable",
			"view",
			"isleaf1",
			"showchildren",
			"isoffsetentry",
			"memberref1"
    		}),
    
    AUDITTRIAL( "epm_audittrialmembertree",new String[]{
    		"number",//编码
			"shownumber1",
			"name",//名称
			"aggoprt",
			"modifier",//修改人
			"modifydate",
			"description",
    		}),
    
    CHANGETYPE( "epm_changetypemembertree",new String[]{
    		"number",//编码
			"shownumber1",
			"name",//名称
			"aggoprt",
			"formulaname",
			"modifier",//修改人
			"modifydate",//修改日期
			"view",
			"isleaf1",
			"showchildren",
			"memberref1",
    		}),
    
    USERDEFINED("epm_userdefinedmembertree",new String[]{
    		"number",//编码
			"shownumber1",
			"name",//名称
			"aggoprt",
			"modifier",//修改人
			"modifydate",//修改日期
			"disable",
			"view",
			"isleaf1",
			"showchildren",
			"memberref1",
    		}),
    
    BUDGETPERIOD( "epm_bperiodmembertree",new String[]{
    		"number",//编码
			"shownumber1",
			"name",//名称
			"aggoprt",
			"effdate",
			"expdate",
			"modifier",//修改人
			"modifydate",//修改日期
    		}),
    
    INTERNALCOMPANY( "epm_icmembertree",new String[]{
    		"number",//编码
			"shownumber1",
			"name",//名称
			"aggoprt",
			"modifier",//修改人
			"modifydate",//修改日期
			"disable",
			"view",
			"isleaf1",
			"showchildren",
			"memberref1",
    		});
	
    
	
	private String sign;
	private String[] showlist;
	
	private ViewShowProperyEnum(String sign,String[] showlist){
		this.sign=sign;
		this.showlist=showlist;
	}
	
	/**
	 * A null sign throws NullPointerException. A sign with no constant here throws
	 * RuntimeException, for example epm_accountmembertree, which DimShowPropertyEnum does handle.
	 * The returned array is the constant's own, so changes made by a caller last for all later
	 * callers.
	 */
	public static String[] getShowList(String sign){
		for(ViewShowProperyEnum d:values()){
			if(sign.equals(d.sign)){
				return d.showlist;
			}
		}
		throw new RuntimeException(String.format("not found DimTypesEnum by number:%s",sign));
	}
}
