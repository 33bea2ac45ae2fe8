/*
 * Builds the field list for querying view members: the common view fields, with
 * isinnerorg,isouterorg appended only for epm_entitymembertree.
 */
package kd.epm.eb.common.enums.dimensionEnums;

public enum ViewMemberSelectFieldsEnum {
	
	common("","id,name,number,shownumber,dseq,parent,aggoprt,modifier"
			+ ".name,modifydate,isleaf,level,disable,refview.name,view.name,"
			+ "showchildren,isoffsetentry"),
	Entity_V("epm_entitymembertree",",isinnerorg,isouterorg");
	
	
	private String memberKey;
	private String selectFileds;
	
	private ViewMemberSelectFieldsEnum(String memberKey,String selectFileds){
		this.memberKey=memberKey;
		this.selectFileds=selectFileds;
	}

	
	public static String getSelectFields(String memberKey){
		StringBuilder sb=new StringBuilder(common.selectFileds);
		for(ViewMemberSelectFieldsEnum vs:ViewMemberSelectFieldsEnum.values()){
			// Because vs.memberKey is on the left, a null key matches nothing and returns only the
			// common fields instead of throwing.
			if(vs != common && vs.memberKey.equals(memberKey)){
				sb.append(vs.selectFileds);
				return sb.toString();
			}
		}
		return sb.toString();
	}
	
}
