/*
 * Creates and drops cube dimensions through OLAP metadata commands and keeps a dimension's cube
 * members in step with the model cache. updateDimension gathers the members for a dataset and
 * dimension, adds those missing from the cube and can drop cube members the model no longer has.
 * It can also resync storage and factors through the dynamic or stored calculation service, and
 * finally alters the gathered members. The two analysis-view methods load the view record, require
 * it to be an analysis view of the same model, and add or drop members relative to its base view.
 */
package kd.epm.eb.common.shrek.service.impl;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.metadata.MemberStorageTypes;
import kd.bos.olap.metadata.MetadataTypes;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekServiceFactory;
import kd.epm.eb.common.shrek.service.interfaces.IShrekDimension;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ShrekDimension implements IShrekDimension{

	/**
	 * Dimensions whose numbers are already among the cube's properties are skipped. Each remaining
	 * one is checked again with existDimension before its own create command is sent. Every path
	 * that completes returns true.
	 */
	@Override
	public boolean createDimension(final OlapConnection conn,final String cubeNumber, final List<Dimension> dimensions) {
		verifyElement(conn);
		verifyCube(cubeNumber);
		verifyDimensions(dimensions);
		Set<String> dimNumbers = ShrekServiceFactory.SHREK_METADATA.getProperties(conn, cubeNumber, "", true);

		List<Dimension> collect = dimensions.stream().filter(d -> !dimNumbers.contains(d.getNumber())).collect(Collectors.toList());
		if(collect.isEmpty()){
			return true;
		}
		
		MetadataCommandInfo meta = null;
		OlapCommand command = null;
		for(Dimension dimension : collect){
			if(!existDimension(conn, cubeNumber, dimension.getNumber())){
				meta = new MetadataCommandInfo();
				meta.setAction(CommandTypes.create);
				meta.setMetadataType(MetadataTypes.Dimension);
				meta.setName(dimension.getNumber());
				meta.setOwnerUniqueName(cubeNumber);
				SysDimensionEnum sysDimensionEnum = SysDimensionEnum.getEnumByNumber(dimension.getNumber());
				// A null enum means the number matches no system dimension.
				if(sysDimensionEnum == null || sysDimensionEnum ==SysDimensionEnum.InternalCompany) {
					//内部公司、自定义维度默认成员，的number为组织模型内部公司维度下的none。
					meta.setDefaultMemberName(dimension.getNoneNumber());
				}else {
					//其余维度默认成员为维度编码
					meta.setDefaultMemberName(dimension.getNumber());
				}
				ShrekIdCodeUtils.setTraceInfo(meta, null);
				command = new OlapCommand(conn, meta);
				command.executeNonQuery();
			}
		}
		return true;
	}

	/**
	 * Sends one drop command per named dimension that exists; names not found are passed over, and
	 * the result is true.
	 */
	@Override
	public boolean dropDimension(final OlapConnection conn, final String cubeNumber, final String... dimensions) {
		verifyElement(conn);
		verifyCube(cubeNumber);
		verifyDimensions(dimensions);

		MetadataCommandInfo meta = null;
		OlapCommand command = null;
		for(String dimension : dimensions){
			if(existDimension(conn, cubeNumber, dimension)){
				meta = new MetadataCommandInfo();
				meta.setAction(CommandTypes.drop);
				meta.setMetadataType(MetadataTypes.Dimension);
				meta.setName(dimension.trim());
				meta.setOwnerUniqueName(cubeNumber);
				ShrekIdCodeUtils.setTraceInfo(meta, null);
				command = new OlapCommand(conn, meta);
				command.executeNonQuery();
			}
		}
		return true;
	}

	@Override
	public boolean existDimension(final OlapConnection conn, final String cubeNumber, final String dimension) {
		// A missing "exist" entry parses to false, because Boolean.parseBoolean(null) returns
		// false.
		return Boolean.parseBoolean(ShrekServiceFactory.SHREK_METADATA.getMetaData(conn, cubeNumber, dimension, false).get("exist"));
	}

	/**
	 * 更新维度成员
	 *
	 * @param model
	 * @param conn
	 * @param cubeNumber
	 * @param dimNumber
	 * @param isNeedUpdateAll
	 */
	@Override
	public void updateDimension(Model model,OlapConnection conn, String cubeNumber, String dimNumber, IModelCacheHelper modelCache,
								Map<String, Member> oldMembers, Dataset dataset, ShrekConfig config, LogStats stats, boolean isNeedUpdateAll) {
		// Members are read for each view group view tied to this dataset and dimension, or with a
		// null view when there are none. Lists from several views are concatenated, so the same
		// number can appear more than once.
		List<Long> viewIds = modelCache.getViewGroupViewsByDataSetAndDimNumber(dataset.getId(), dimNumber);
		List<Member> members = new ArrayList<>(16);
		boolean viewIdsEmpty = CollectionUtils.isEmpty(viewIds);
		if (viewIdsEmpty){
			members.addAll(modelCache.getMembers(null,dimNumber));
		}else{
			for (Long viewId:viewIds){
				members.addAll(modelCache.getMembers(viewId,dimNumber));
			}

		}

		if(CollectionUtils.isEmpty(members)){
			return;
		}

		//非EB模型的科目成员处理
		if(!model.isModelByEB() && SysDimensionEnum.Account.getNumber().equals(dimNumber)){
			// The root account member is found before the dataset filter, so it is kept even when
			// its own dataset differs. Its children are filtered to this dataset and set on a
			// clone, which is appended to the list.
			Optional<Member> first = members.stream().filter(m -> SysDimensionEnum.Account.getNumber().equals(m.getNumber())).findFirst();
			members = members.stream().filter(m -> dataset.getId().equals(m.getDatasetId())).collect(Collectors.toList());
			if(first.isPresent()){
				Member rootMember = first.get();
				List<Member> children = rootMember.getChildren();
				children = children.stream().filter(m -> dataset.getId().equals(m.getDatasetId())).collect(Collectors.toList());
				rootMember = (Member) rootMember.clone();
				rootMember.setChildren(children);
				members.add(rootMember);
			}
		}

		// Adding each lower-cased model number both detects new members and drops duplicates from
		// neeAdd. Afterwards the set holds the cube members plus the new ones.
		Set<String> olapExistMembers = ShrekServiceFactory.SHREK_MEMBER.getAllMembers(conn, cubeNumber, dimNumber, true);
		List<Member> neeAdd = new ArrayList<>(members.size());
		for(Member m : members){
			if(olapExistMembers.add(m.getNumber().toLowerCase())){
				neeAdd.add(m);
			}
		}

		//从olap中删除维度成员
		if(config.isDelOlapMember()){
			// Removing every model number leaves only the cube members that are absent from the
			// model. Example: cube {a,b}, model {B,C}: the loop makes the set {a,b,c} and neeAdd
			// [C]; removing {b,c} leaves {a} to drop.
			Set<String> allMembers = members.stream().map(m -> m.getNumber().toLowerCase()).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
			olapExistMembers.removeAll(allMembers);
			if(!olapExistMembers.isEmpty()){
				stats.addInfo("needDeleteMember:"+olapExistMembers);
				ShrekServiceFactory.SHREK_MEMBER.dropMembers(conn, cubeNumber, dimNumber, olapExistMembers, modelCache);
			}
		}
		stats.addInfo("needAddMember:"+neeAdd.stream().map(BaseCache::getNumber).collect(Collectors.toList()));
		if(CollectionUtils.isNotEmpty(neeAdd)){

			// With no views, all new members are created under view id 0. Otherwise each view gets
			// the subset getCreateMembersByViewId returns for it, and views with an empty subset
			// are skipped.
			if (viewIdsEmpty){
				ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model,cubeNumber, dimNumber, 0L,neeAdd,config);
			}else{
				for (Long viewId:viewIds){
					List<Member> createMembers = ShrekCubeServiceHelper.getCreateMembersByViewId(neeAdd, viewId);
					if(CollectionUtils.isEmpty(createMembers)){
						continue;
					}
					ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model,cubeNumber, dimNumber, viewId,createMembers,config);
				}
			}
		}

		// The resync covers all gathered members, not just new ones. DynamicCalc default storage
		// selects the dynamic calculation service; any other storage type selects stored
		// calculation.
		if(isNeedUpdateAll) {
			if (MemberStorageTypes.DynamicCalc.equals(config.getDefaultStorageType())) {
				ShrekServiceFactory.DYNAMIC_CALC.syncDynamicCalc(model,conn, cubeNumber, dimNumber, members);
			} else {
				ShrekServiceFactory.STOREDCALC.syncStoredCalc(conn, cubeNumber, dimNumber, members);
			}
		}
		// Runs whenever members were found, even if nothing was added or dropped, using
		// original-case numbers and skipping null members.
		Set<String> memberNumbers = members.stream().filter(Objects::nonNull).map(m->m.getNumber()).collect(Collectors.toSet());
		ShrekServiceFactory.SHREK_MEMBER.alterMember(conn, cubeNumber, dimNumber, memberNumbers);
	}

	/**
	 * A null view id fails the precondition, and a missing cube returns without changes. A view
	 * that does not load with usage "1", or that belongs to another model, raises KDBizException.
	 */
	@Override
	public void updateAnalyzeViewDimension(Model model,OlapConnection conn,Dataset dataset, String cubeNumber, String dimNumber, @NotNull Long analyzeViewId, IModelCacheHelper modelCache,ShrekConfig config,LogStats stats){
		Preconditions.checkArgument(IDUtils.isNotNull(analyzeViewId),"analyzeViewId is null.");
		//立方体不存在时不处理
		if(!ShrekOlapServiceHelper.existCube(model,dataset)){
			return;
		}

		DynamicObject doj = BusinessDataServiceHelper.loadSingle(analyzeViewId, "eb_dimensionview");
		if(doj != null && "1".equals(doj.getString("usage"))){
			if(!model.getId().equals(doj.getLong("model.id"))){
				throw new KDBizException(String.format("the viewId is not this model,view:%s,model:%s",analyzeViewId,model.getId()));
			}

			// needAdd holds the analysis-view members whose lower-cased number is not yet in the
			// cube.
			Set<String> olapExistMembers = ShrekServiceFactory.SHREK_MEMBER.getAllMembers(conn, cubeNumber, dimNumber, true);
			List<Member> analyzeMembers = modelCache.getMembers(analyzeViewId, dimNumber);
			List<Member> needAdd = new ArrayList<>(16);
			for (Member analyzeMember : analyzeMembers) {
				if (!olapExistMembers.contains(analyzeMember.getNumber().toLowerCase())) {
					needAdd.add(analyzeMember);
				}
			}

			// Deletion candidates are the cube members, minus the base view's members, minus the
			// members of each analysis view returned for that base view. Example: cube {a,b,x},
			// base {a}, views {b} leaves {x} to drop.
			long baseviewId = doj.getLong("baseview.id");
			List<Member> members = modelCache.getMembers(baseviewId, dimNumber);
			Set<String> baseViewMembers = members.stream().map(m -> m.getNumber().toLowerCase()).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
			olapExistMembers.removeAll(baseViewMembers);
			//查找基础方案关联的其他分析截面和当前分析截面的基础数据
			List<Long> analyzeViewIds = DatasetServiceHelper.getAnalyzeViewIdByBaseViewId(baseviewId);
			for (Long viewId:analyzeViewIds){
				 members = modelCache.getMembers(viewId, dimNumber);
				 Set<String> analyzeViewMembers = members.stream().map(m -> m.getNumber().toLowerCase()).collect(Collectors.toSet());
				 olapExistMembers.removeAll(analyzeViewMembers);
			}
			if(!olapExistMembers.isEmpty()){
				stats.addInfo("needDeleteMember:"+olapExistMembers);
				ShrekServiceFactory.SHREK_MEMBER.dropMembers(conn, cubeNumber, dimNumber, olapExistMembers, modelCache);
			}
			if(CollectionUtils.isNotEmpty(needAdd)){
				stats.addInfo("needAddMember:"+needAdd.stream().map(BaseCache::getNumber).collect(Collectors.toList()));
				// New members are created with the stored config, not with the config passed in.
				ShrekConfig storedConfig = ShrekConfigServiceHelper.getStoredConfig();
				ShrekServiceFactory.SHREK_MEMBER.createMember(conn,model,cubeNumber,dimNumber,analyzeViewId,needAdd,storedConfig);
			}
			// Only analysis members outside the base view get their storage and factors resynced,
			// and only under DynamicCalc default storage.
			if (MemberStorageTypes.DynamicCalc.equals(config.getDefaultStorageType())) {
				Set<Member> needUpdate = new HashSet<>(16);
				for (Member analyzeMember : analyzeMembers) {
					if (!baseViewMembers.contains(analyzeMember.getNumber().toLowerCase())) {
						needUpdate.add(analyzeMember);
					}
				}
				if(!needUpdate.isEmpty()) {
					ShrekServiceFactory.DYNAMIC_CALC.syncDynamicCalc(model, conn, cubeNumber, dimNumber, needUpdate);
				}
			}

			// The lock rules for this dimension and dataset are updated asynchronously after the
			// member changes.
			DataLockService.getInstance().updateLockRuleAsync(dimNumber, Collections.singletonList(dataset.getId()),model.getId());
		}else{
			throw new KDBizException("the viewId is not analyzeView,"+analyzeViewId);
		}
	}

	/**
	 * Applies the same view checks but no cube existence check. It drops the members that are in
	 * the analysis view and not in the base view, compared by exact number, so case counts here,
	 * unlike in updateAnalyzeViewDimension. CollectionUtils.removeAll returns a new collection and
	 * leaves both sets unchanged.
	 */
	@Override
	public void dropAnalyzeDimension(OlapConnection conn,Model model, String cubeNumber, String dimNumber, Long analyzeViewId,IModelCacheHelper modelCache,ShrekConfig config){
		Preconditions.checkArgument(IDUtils.isNotNull(analyzeViewId),"analyzeViewId is null.");
		DynamicObject doj = BusinessDataServiceHelper.loadSingle(analyzeViewId, "eb_dimensionview");
		if(doj != null && "1".equals(doj.getString("usage"))){
			if(!model.getId().equals(doj.getLong("model.id"))){
				throw new KDBizException(String.format("the viewId is not this model,view:%s,model:%s",analyzeViewId,model.getId()));
			}

			List<Member> analyzeMembers = modelCache.getMembers(analyzeViewId, dimNumber);
			Set<String> analyzeMemberNumbers = analyzeMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());

			long baseviewId = doj.getLong("baseview.id");
			List<Member> members = modelCache.getMembers(baseviewId, dimNumber);
			Set<String> baseMembers = members.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
			Collection<String> needDelete = CollectionUtils.removeAll(analyzeMemberNumbers, baseMembers);
			if(!needDelete.isEmpty()){
				ShrekServiceFactory.SHREK_MEMBER.dropMembers(conn, cubeNumber, dimNumber, needDelete, modelCache);
			}
		}else{
			throw new KDBizException("the viewId is not analyzeView,"+analyzeViewId);
		}
	}
	
}
