/*
 * Works out which members of one target dimension a user's member permissions allow, reading
 * multi-dimension permission rows and single-dimension permission info supplied by the
 * DimMemberPermHandler base. initMatchDimInfo first fixes the single dimensions to check, always
 * adding the target and any reference filter dimension that is also a permission control
 * dimension. readPerm then gathers target members from each matching dimension group, dropping
 * those outside the target view's tree. It also adds members granted by single-dimension
 * permission, which any other checked dimension without permission empties. The caller's member
 * filters steer both the group parsing and the single-dimension check.
 */
package kd.epm.eb.common.permission.membPerm;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.perm.PermCheckCallBackInfo;
import kd.epm.eb.common.cache.impl.perm.RowRecord;
import kd.epm.eb.common.cache.impl.perm.SinglePermInfo;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.MemberTree;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.pojo.BooleanObj;
import kd.epm.eb.common.utils.IDUtils;

public class DimMembPermFilterReader extends DimMemberPermHandler {
	/**
	 * Only those of these dimensions that are also permission control dimensions join the
	 * single-dimension match.
	 */
	private Collection<String> refFilterDimNums;
	private String targetDimNum;
	/**
	 * When set, limits multi-dimension results to the target view's tree and picks the root from
	 * which single-dimension members are walked.
	 */
	private Long targetViewId;
	
	public DimMembPermFilterReader(Collection<String> refFilterDimNums, String targetDimNum, Long targetViewId){
		this.refFilterDimNums = refFilterDimNums;
		this.targetDimNum = targetDimNum;
		this.targetViewId = targetViewId;
	}
	
	public Set<Long> readPerm(Map<String, Set<Long>> memberFilters) {
		List<PermDimGroup> matchDimGroup = getMatchDimGroup();
		Set<String> matchSingleDim = getMatchSingleDim();
		Set<Long> filterMemberIds = new HashSet<>();
		
		String dimNum = getDimNum();
		Set<Long> memberIdsBySingleDim = new HashSet<>();
		
		// Null unless a view id is given; used below to drop multi-dimension member items that the
		// view's tree lacks.
		MemberTree targetTree = getTargetTree();
		
		//获取多维权限过滤条件
		if(matchDimGroup != null) {
			for(PermDimGroup dimGroup : matchDimGroup) {
				String dimShortNumStr = dimGroup.getDimShortNumStr();
				@SuppressWarnings("unchecked")
				Map<Long, List<RowRecord>> allRowRecords = (Map<Long, List<RowRecord>>) getMultiDimPermRowRecords().get(dimShortNumStr);
				if(allRowRecords == null || allRowRecords.isEmpty()) {
					continue;
				}
				List<MemberTree> dimTrees = DimMembPermUtil.getDimViews(dimGroup.getDimNums(), getModelCacheHelper(), getBizModelId());
				// The callback keeps the target dimension's item id unless it is a member absent
				// from the target tree, and marks the target dimension for removal through the
				// callback info; records with no target item are left alone.
				DimMembPermUtil.parsePermRecord(dimShortNumStr, allRowRecords, dimTrees, getMemberPropCache(), getPermTypes(), false, memberFilters, permInfo ->{
					//找到了多维权限记录
					MemberItem memberItem = permInfo.getMemberGroup().get(dimNum);
					if(memberItem != null) {
						//筛选出不在目标维度范围内的成员
						if(targetTree != null && memberItem.isMember() && targetTree.getMember(memberItem.getMemberId()) == null) {
							//跳过
						}else {
							filterMemberIds.add(memberItem.getMemberId());
						}
						PermCheckCallBackInfo callBackInfo = new PermCheckCallBackInfo();
						callBackInfo.setRemoveDim(dimNum);
						permInfo.setCallBackInfo(callBackInfo);
					}
				});
			}
		}
		
		//获取单维权限过滤条件
		if(matchSingleDim != null) {
			Map<String, MemberTree> dimTrees = DimMembPermUtil.getDimViewMap(matchSingleDim, getModelCacheHelper(),getBizModelId());
			Map<String, Map<Long, List<SinglePermInfo>>> singleDimMemberUPermInfo = getSingleDimMemberUPermInfo();
			// Single-dimension results are read only when every matched dimension has permission
			// info, so the lookups in iterateMember find an entry per dimension.
			if(singleDimMemberUPermInfo.keySet().containsAll(matchSingleDim)) {
				// Once initMatchDimInfo has run the set holds the target dimension, so a size of
				// one means only the target is checked.
				if(matchSingleDim.size() == 1) {//只有一个维度直接从单维权限获取过滤条件即可
					iterateMember(singleDimMemberUPermInfo, dimTrees, matchSingleDim.iterator().next(), (member, permVal) ->{
						memberIdsBySingleDim.add(member);
					});
				}else {//多个维度的，实质无权限范围的精确读取还需要结合各维度成员过滤进来的成员信息
					readMultiDimPerm(matchSingleDim, dimTrees, singleDimMemberUPermInfo, memberFilters, memberIdsBySingleDim, dimNum);
				}
			}
		}
		if(memberIdsBySingleDim.size() > 0) {
			filterMemberIds.addAll(memberIdsBySingleDim);
		}
		return filterMemberIds;
	}

	private MemberTree getTargetTree() {
        MemberTree memberTree = null;
        //指定了视图时才获取目标维度成员树
        if(IDUtils.isNotEmptyLong(targetViewId)) {
        	List<MemberTree> dimViews = DimMembPermUtil.getDimViews(Sets.newHashSet(getDimNum()), getModelCacheHelper(), getBizModelId());
        	if(dimViews.size() > 0) {
        		memberTree = dimViews.get(0);
        	}
        }
        return memberTree;
    }

    private String getDimNum(){
		return this.targetDimNum;
	}
	
	/**
	 * 初始化匹配权限配置维度范围
	 * <p>
	 *      1.扫描权限配置中存在的维度组合(多维权限)
	 *      2.扫描权限配置中存在的单维度(单维权限)
	 * </p>
	 * 
	 * @param permGroup 权限模型
	 * @param modelId 模型Id
	 * @param permCtrlDimNums 关联实体、映射实体作为控制范围的维度号集合
	 */
	@Override
	protected void initMatchDimInfo(PermGroupEnum permGroup, Long modelId,Set<String> permCtrlDimNums) {
		super.initMatchDimInfo(permGroup, modelId, permCtrlDimNums);
		
		// Extends the base match set rather than replacing it; a null set from the base becomes a
		// new empty one.
		Set<String> matchSingleDim = getMatchSingleDim();
		if(matchSingleDim == null) {
			matchSingleDim =  new HashSet<>(16);
		}
		if(refFilterDimNums != null) {
			for(String dimNum : refFilterDimNums) {
				if(permCtrlDimNums.contains(dimNum)) {
					matchSingleDim.add(dimNum);
				}
			}
		}
		
		// The target is added unconditionally, so the set is never empty afterward.
		matchSingleDim.add(targetDimNum);
		setMatchSingleDim(matchSingleDim);
	}
	
	/**
	 * 读取多维的权限
	 * @param toCheckDimNums 维度号集合
	 * @param dimTrees 各维度成员视图
	 * @param singleDimMemberUPermInfo 单维权限信息
	 * @param filterMemberMap 维度过滤条件
	 * @param memberIds 最终可访问成员集合
	 * @param dimNum 目标维度
	 */
	private void readMultiDimPerm(Set<String> toCheckDimNums, Map<String, MemberTree> dimTrees, Map<String, Map<Long, List<SinglePermInfo>>> singleDimMemberUPermInfo,
								Map<String, Set<Long>> filterMemberMap, Set<Long> memberIds, String dimNum) {
		//单维权限范围在查询察眼模块过滤条件时，实质已确定所匹配各维度范围。
		//应该按照，各单维度对应的过滤条件过滤，逐一判断目标维度是否有权限
		loopDim: for(String cDimNum : toCheckDimNums) {
			// The target dimension contributes its permitted members; loop order does not matter,
			// since a later failing dimension clears them and an earlier one stops the loop first.
			if(cDimNum.equals(dimNum)) {
				iterateMember(singleDimMemberUPermInfo, dimTrees, cDimNum, (member, permVal) ->{
					memberIds.add(member);
				});
				continue loopDim;
			}
			
			Set<Long> refMemberIds = filterMemberMap == null ? null : filterMemberMap.get(cDimNum);
			Map<Long, List<SinglePermInfo>> dimPermInfo = singleDimMemberUPermInfo.get(cDimNum);
			// With a caller filter, the dimension passes once any filtered member found in its
			// tree is granted by every permission type in any one entry's list.
			if(refMemberIds != null && dimPermInfo != null) {
				//只需要查找是否存在对应的权限信息即可，根据比对逻辑，有其中一个按最大权限，任何一个有指定成员，最大权限都是包含了指定成员的
				MemberTree memberTree = dimTrees.get(cDimNum);
				BooleanObj hasPerm = new BooleanObj();
				for(Long membId : refMemberIds) {
					Member member = memberTree.getMember(membId);
					if(member != null) {
						for(List<SinglePermInfo> permInfos : dimPermInfo.values()) {
							if(permInfos != null) {
								iteratePermTypeList(permInfos, member, (memb, permVal) ->{
									hasPerm.mark(Boolean.TRUE);
								});
								if(hasPerm.marked()) {
									continue loopDim;
								}
							}
						}
					}
				}
				
			}else {
				// Without a filter for this dimension, any entry with member values or property
				// ids lets it pass.
				if(dimPermInfo != null) {
					for(List<SinglePermInfo> permInfos : dimPermInfo.values()) {
						if(permInfos != null) {
							for(SinglePermInfo permInfo : permInfos) {
								if(permInfo != null && ((permInfo.getMemberPermVal() != null && !permInfo.getMemberPermVal().isEmpty())
										|| (permInfo.getPermPropIds() != null && permInfo.getPermPropIds().size() > 0))) { // 如果当前单维权限有不为空，则目标成员就有权限
									continue loopDim;
								}
							}
						}
					}
				}
			}
			// Reached only when this dimension grants nothing: with checked dimensions A, B and
			// target T, a failing B leaves the result empty whether T was read before or after.
			memberIds.clear();
			break loopDim;//当前维度无权限，目标维度成员均无权限
		}
	}
	
	private void iterateMember(Map<String, Map<Long, List<SinglePermInfo>>> singleDimMemberUPermInfo, Map<String, MemberTree> memberTrees, String dimNum,
			BiConsumer<Long, Byte> memberConsumer) {
		// Only the target user's list is read; its entries line up by index with getPermTypes().
		List<SinglePermInfo> permInfos = singleDimMemberUPermInfo.get(dimNum).get(getTargetUserId());
		if(permInfos == null) {
			return;
		}
		MemberTree memberTree = memberTrees.get(dimNum);
		// Walks from the tree's root for the target view; with no root, only property values can
		// be added.
		Member rootMember = memberTree.getRootMember(targetViewId);
		
		if(rootMember != null) {
			rootMember.iterate((member) -> {
				iteratePermTypeList(permInfos, member, memberConsumer);
			});
		}
		
		// Property values are added only when GIVE is among the permission types, and go to the
		// same consumer as member ids.
		if(needPropIds()) {
			Set<Long> propValIds = new HashSet<>(16);
			// Intersects property id sets across entries: {1,2,3} and {2,3,4} leave {2,3}; an
			// entry with no property ids clears the set, and an empty set stops the loop.
			for(SinglePermInfo permInfo : permInfos) {
				if(permInfo != null && permInfo.getPermPropIds() != null && permInfo.getPermPropIds().size() > 0) {
					if(propValIds.isEmpty()) {
						propValIds.addAll(permInfo.getPermPropIds());
					}else {
						propValIds.retainAll(permInfo.getPermPropIds());
					}
				}else {
					propValIds.clear();//部分属性条件不存在时，把所有的属性值权限都清掉
				}
				if(propValIds.isEmpty()) {
					break;//只要有一个权限类型的属性值全为空，则后续当前成员实质无权限
				}
			}
			// Each remaining property value gets a value with every permission type set.
			byte permVal = 0;
			for(DimMembPermType permType : getPermTypes()) {
				permVal = permType.setPermValue(permVal, true);
			}
			for(Long propValId : propValIds) {
				memberConsumer.accept(propValId, permVal);
			}
		}
	}
	
	private boolean needPropIds() {
		for(DimMembPermType permType : getPermTypes()) {
			if(permType == DimMembPermType.GIVE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A member is passed on only when each permission type's entry marks the member's global
	 * sequence; a null or unmarked entry resets the value to zero and stops the loop.
	 */
	private void iteratePermTypeList(List<SinglePermInfo> permInfos, Member member, BiConsumer<Long, Byte> memberConsumer) {
		byte permVal = 0;
		for(int index = 0; index < permInfos.size(); index++) {
			SinglePermInfo permInfo = permInfos.get(index);
			if(permInfo == null || !permInfo.getMemberPermVal().get(member.getGlobalSeq())) {
				permVal = 0;break;
			}
			DimMembPermType permType = getPermTypes().get(index);
			permVal = permType.setPermValue(permVal, true);
		}
		if(permVal > 0) {
			memberConsumer.accept(member.getId(), permVal);
		}
	}
	
	@Override
	protected Map<String, Object> getBaseInfoMap() {
		// Adds the reference and target dimensions to the base info; the view id is not added.
		Map<String, Object> baseInfoMap = super.getBaseInfoMap();
		baseInfoMap.put("refFilterDimNums", this.refFilterDimNums);
		baseInfoMap.put("targetDimNum", this.targetDimNum);
		return baseInfoMap;
	}
}
