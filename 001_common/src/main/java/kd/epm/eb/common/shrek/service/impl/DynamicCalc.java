/*
 * Builds one OLAP alter command that sets the storage type and aggregation factors of a
 * dimension's members, and sends it. The collection overload checks its inputs and prepares the
 * metadata command, marking it dynamic-store enabled when the cube parameters call for it. It then
 * reads the member numbers already in the cube and passes each member to the per-member overload,
 * which appends one MemberMetadataItem to the command's shared item list. For non-leaf members,
 * the factor overload turns each eligible child into a factor, with an operator chosen from the
 * child's aggregation type.
 */
package kd.epm.eb.common.shrek.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.dataSources.AggFactorMetadataItem;
import kd.bos.olap.dataSources.AggOperators;
import kd.bos.olap.dataSources.MemberMetadataItem;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.MetadataItem;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.metadata.MemberStorageTypes;
import kd.bos.olap.metadata.MetadataTypes;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.shrek.service.ShrekServiceFactory;
import kd.epm.eb.common.shrek.service.interfaces.IDynamicCalc;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.shrek.util.ShrekParamUtils;

public class DynamicCalc implements IDynamicCalc {


	private static final Log log=LogFactory.getLog(DynamicCalc.class);

	@Override
	public void syncDynamicCalc(Model model, OlapConnection conn, String cubeNumber, String dimension,
			Collection<Member> members) {
		verifyElement(conn);
		verifyDimensions(dimension);
		verifyMembers(members);
		// An empty collection returns after the checks but before any cube-parameter lookup or
		// OLAP read, so no command is built.
		if(members.size() == 0){
			return;
		}
		MetadataCommandInfo meta;
		
		meta=new MetadataCommandInfo();
		meta.setAction(CommandTypes.alter);
		meta.setMetadataType(MetadataTypes.Member);
		// The owner is the cube and dimension joined by a dot, so cube "C1" and dimension "D1"
		// give "C1.D1".
		meta.setOwnerUniqueName(cubeNumber + "." + dimension);
		ShrekParamUtils.CubeParams cubeParams = ShrekParamUtils.getCubeParamsByCache(model.getId());
		if(null != cubeParams){
			// The entity dimension qualifies when the cube as a whole has dynamic store; any
			// dimension also qualifies through its own per-dimension flag.
			boolean entHasDs= SysDimensionEnum.Entity.getNumber().equals(dimension) && cubeParams.hasDynamicStore();
			if(entHasDs || cubeParams.hasDynamicStore(dimension)) {
				meta.getProperties().set("enabledDS","true");
			}
		}
		// The factor overload checks each child against this set by its lower-cased number.
		Set<String> existMember = ShrekServiceFactory.SHREK_MEMBER.getAllMembers(conn, cubeNumber, dimension, true);
		List<MetadataItem> items = meta.getItems();
		// Passed on as needCheckDataset: for the account dimension of a non-EB model, children
		// whose dataset differs from their parent's are left out of the factors.
		boolean isAccount = !model.isModelByEB() && SysDimensionEnum.Account.getNumber().equals(dimension);
		for(Member member : members){
			syncDynamicCalc(dimension,member,isAccount, existMember, items, cubeParams);		
		}
		// Nothing is sent when every member was skipped. A failed command is logged and rethrown
		// to the caller.
		if(!items.isEmpty()){
			ShrekIdCodeUtils.setTraceInfo(meta, null);
			OlapCommand command;
			try {
				command = new OlapCommand(conn,meta);
				command.executeNonQuery();
			} catch (Exception e) {
				log.error(e);
				throw e;
			}

		}

	}
	/**
	 * A null member or null list adds nothing. A leaf becomes Stored with no factors. A parent
	 * becomes DynamicCalcAndStored when the cube parameters mark its dimension level for dynamic
	 * store, otherwise DynamicCalc, and either way gets factors from its children.
	 */
	@Override
	public void syncDynamicCalc(String dimension, Member member,boolean needCheckDataset, Set<String> existMember, List<MetadataItem> items, ShrekParamUtils.CubeParams cubeParams) {
		if(null == member || null == items){
    		return;
    	}
    	MemberMetadataItem item =  new MemberMetadataItem(member.getNumber());
    	if(member.isLeaf()){
    		item.setStorageType(MemberStorageTypes.Stored);
    		item.setFactors(Collections.emptyList());
    	}else{
			boolean checkFlag=(null != cubeParams &&  cubeParams.checkMemHasDynamicStore(dimension,member.getLevel()));
			if(checkFlag) {
				item.setStorageType(MemberStorageTypes.DynamicCalcAndStored);
				item = syncDynamicCalc(dimension, member, item, existMember, needCheckDataset);
			}else {
				item.setStorageType(MemberStorageTypes.DynamicCalc);
				item = syncDynamicCalc(dimension, member, item, existMember, needCheckDataset);
			}
    	}
    	items.add(item);
	}
	
	/**
	 * A child is skipped when the existence set is given and lacks its lower-cased number, or when
	 * the dataset check applies and its dataset differs from the parent's. The root, whose number
	 * equals the dimension, is exempt from that check. A child is also skipped when its exact
	 * number was already seen or its aggregation type is skip. A null member or item is returned
	 * unchanged.
	 */
	@Override
	public MemberMetadataItem syncDynamicCalc(String dimension, Member member,
			MemberMetadataItem item,Set<String> existMembers, boolean needCheckDataset) {
		if(null == member || null == item) return item;
		boolean isRoot = dimension.equals(member.getNumber());
		List<AggFactorMetadataItem> aggItems = Lists.newArrayListWithCapacity(member.getChildren().size());
		Set<String> existChild = Sets.newHashSetWithExpectedSize(member.getChildren().size());
		for(Member child : member.getChildren()){
			if(existMembers != null && !existMembers.contains(child.getNumber().toLowerCase())) continue;
			if(!isRoot && needCheckDataset && !child.getDatasetId().equals(member.getDatasetId()))continue;
			if(!existChild.add(child.getNumber())) continue;
			AggOperators operator = getOperator(child);

    		if(operator.equals(AggOperators.NoConsolidationInCurrentDimension))
    			continue;
    		
    		aggItems.add(new AggFactorMetadataItem(child.getNumber(),operator));
    	}
    	// Only a non-empty list goes through repairFactors; when every child was skipped, the item
    	// gets an empty factor list.
    	if(!aggItems.isEmpty()){
    		item.repairFactors(aggItems);
    	}else{
    		item.setFactors(aggItems);
    	}
    	return item;
	}

	/**
	 * Add maps to PLUS, subtract to SUBTRACT, and skip to NoConsolidationInCurrentDimension; a
	 * null member or any other sign, including null, falls back to PLUS.
	 */
	private AggOperators getOperator(Member member){
		if(member == null){
			return AggOperators.PLUS;
		}

		String aggType = member.getAggType();
		if(AggOprtEnum.ADD.getSign().equals(aggType)){
			return AggOperators.PLUS;
		}else if(AggOprtEnum.SUBSTRACT.getSign().equals(aggType)){
			return AggOperators.SUBTRACT;
		}else if(AggOprtEnum.SKIP.getSign().equals(aggType)){
			return AggOperators.NoConsolidationInCurrentDimension;
		}
		return AggOperators.PLUS;
	}
}
