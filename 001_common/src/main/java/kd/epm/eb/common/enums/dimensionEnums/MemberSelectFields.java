/*
 * Builds the comma-separated field list for querying members of a given tree form: the fields
 * every query uses, followed by the extra fields of the one constant whose memberKey matches.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 每种成员查询的额外字段
 * */
public enum MemberSelectFields {
	
	common("","id,name,number,shownumber,dseq,parent,"
			+ "modifier.id,modifier.number,modifier.name,modifyTime,"
			+ "isleaf,description,disable"),
	
	Entity("epm_entitymembertree",",aggoprt,currency.id,currency.number,currency.name,isinnerorg,isouterorg,"
			+ "creator.id,creator.name,createtime,isoffsetentry"),
	
	Account("epm_accountmembertree",",aggoprt,storagetype,accounttype,drcrdirect"),
	
	Version("epm_versionmembertree",",vtype"),
	
	ChangeType("epm_changetypemembertree",",aggoprt"),
	
	BgPeriod("epm_bperiodmembertree",",aggoprt,effdate,expdate"),
	
	AuditTrail("epm_audittrialmembertree",",aggoprt"),
	
	Define("epm_userdefinedmembertree",",aggoprt"),
	
	Metric("epm_metricmembertree",",datatype,isagg,storagenodetail");
	
	private String memberKey;
	private String selectFields;
	
	private MemberSelectFields(String memberKey,String selectFields){
		this.memberKey=memberKey;
		this.selectFields=selectFields;
	}
	
	
	/**
	 * Each extra list starts with a comma, so plain appending keeps the list well formed. For
	 * example, epm_versionmembertree gives the common list ending in disable,vtype. An unknown key
	 * gives only the common list, and a null key throws NullPointerException.
	 */
	public static String getSelectFields(String memberKey){
		StringBuilder sb=new StringBuilder(common.selectFields);
		for(MemberSelectFields f:MemberSelectFields.values()){
			if(f != common && memberKey.equals(f.memberKey)){				
				sb.append(f.selectFields);
				break;
			}
		}
		return sb.toString();
	}
}
