/*
 * Holds, for each member tree form sign, the ordered list of property field keys shown in the
 * member query popup, plus an ALL entry under the sign all. A caller resolves a constant from a
 * sign through getEnumBySign and then reads getShowlist, whose array order is the order in which
 * the fields are shown. The sign lookup is a linear scan of values() and throws instead of
 * returning null when nothing matches, so callers need no null check but must pass a known sign.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 成员查询弹框展示字段及顺序
 * 实体
 * 科目
 * 币种
 * 审计调整
 * 变动类型
 * 版本
 * 数据类型
 * 用户定义
 * 预算期间
 * 内部单位
 * 指标
 */
public enum DimShowPropertyEnum {
    
    
    /**
     * The sign all is matched like any other sign, so getEnumBySign("all") returns this constant.
     * Its list mixes keys used by different dimension kinds, such as type for metrics and
     * formulaname for change types.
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
            "type",//数据类型 for metric
            "currency",//币种
            "isinnerorg",//内部组织
            "effdate",//生效日期
            "expdate",//失效日期
            "formulaname",//变动类型公式名称
            "vtype",//版本类型
            "isagg",//允许聚合
            "creator",//创建人
            "createtime",//创建时间
            "modifier",//修改人
            "modifytime",//修改时间
            "modifydate",//修改日期
            "description",//描述
            "bizchangetype",
            "bizeffdate",
            "orgcata",
            "disable",
            "storagenodetail",
            "view",
            "isleaf1",
            "memberref1",
            "showchildren",
            "isoffsetentry"
    }),
    /**
     * Signs must stay unique across constants, because getEnumBySign returns the first one in
     * declaration order whose sign matches.
     */
    ENTITY( "epm_entitymembertree",new String[]{
            "number",//编码
            "shownumber1",
            "name",//名称
            "orgcata",//组织类别
            "currency",//币种
            "creator",//创建人
            "createtime",//创建时间
            "modifier",//修改人
            "modifytime",//修改时间
            "description",//描述
            "aggoprt",
            "disable",
            "isoffsetentry"
    }),
    
    ACCOUNT( "epm_accountmembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "aggoprt",
            "accounttype",
            "drcrdirect",
            "modifier",
            "modifytime",
            "description",
            "disable"
    }),
    
    CURRENCY( "epm_currencymembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "modifier",
            "modifytime",
            "description"
    }),
    
    AUDITTRIAL( "epm_audittrialmembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "modifier",
            "modifytime",
            "description",
            "aggoprt"
    }),
    
    /**
     * The trailing comma after the last key is legal in a Java array initializer and adds no
     * element.
     */
    CHANGETYPE( "epm_changetypemembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "aggoprt",
            "formulaname",
            "modifier",
            "modifytime",
            "description",
            
    }),
    
    VERSION( "epm_versionmembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "vtype",
            "modifier",
            "modifytime",
            "description",
            "disable"
    }),
    
    DATATYPE( "epm_datatypemembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "modifier",
            "modifytime",
            "description",
            "description",
            "disable"
    }),
    
    USERDEFINED("epm_userdefinedmembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "modifier",
            "modifytime",
            "description",
            "aggoprt",
            "disable"
    }),
    
    BUDGETPERIOD( "epm_bperiodmembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "effdate",
            "expdate",
            "modifier",
            "modifytime",
            "description",
            "aggoprt"
    }),
    
    INTERNALCOMPANY( "epm_icmembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "modifier",
            "modifytime",
            "description",
            "disable"
    }),
    METRIC("epm_metricmembertree",new String[]{
            "number",
            "shownumber1",
            "name",
            "type",
            "isagg",
            "modifier",
            "modifytime",
            "description",
            "disable",
            "storagenodetail"
    });
    
    
    
    private String sign;
    /**
     * The array's order is the display order, so inserting a key in the middle shifts every field
     * shown after it.
     */
    private String[] showlist;
    
    DimShowPropertyEnum(String sign,String[] showlist){
        this.sign=sign;
        this.showlist=showlist;
    }
    
    public String getSign() {
        return sign;
    }
    
    /**
     * This is the enum's own array, not a copy, so a caller that writes into it changes the list
     * for every later caller in the JVM.
     */
    public String[] getShowlist() {
        return showlist;
    }
    
    
    /**
     * The comparison is sign.equals(d.sign), so a null sign throws NullPointerException. For
     * example, epm_versionmembertree returns VERSION, whose list starts number, shownumber1, name,
     * vtype. A sign with no constant throws RuntimeException with that sign in the message.
     */
    public static DimShowPropertyEnum getEnumBySign(String sign){
        for(DimShowPropertyEnum d:DimShowPropertyEnum.values()){
            if(sign.equals(d.sign)){
                return d;
            }
        }
        throw new RuntimeException(String.format("not found DimTypesEnum by number:%s",sign));
    }
    
}
