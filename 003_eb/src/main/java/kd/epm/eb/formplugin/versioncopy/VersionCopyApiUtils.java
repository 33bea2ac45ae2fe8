/*
 * Works out which members of each dimension of each dataset take part in a version copy.
 * getDatasetDimAndMem indexes the execution's conditions by dimension and picks the source or
 * target version and audit trails. It then builds a dimension-to-member-set map for each dataset.
 * CHECK_LOCK_DIM names the dimensions used to check data locks before copying. Member sets come
 * from the model cache and are filtered per dataset for accounts and, when asked, to leaf members.
 */
package kd.epm.eb.formplugin.versioncopy;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.versioncopy.VersionCopyConditionDto;

/**
 * 版本复制的范围：每个数据集各维度复制哪些成员。
 */
public class VersionCopyApiUtils {

    /**
     * 数据锁定按这些维度锁定数据（锁定方案的组织、期间、版本、数据类型、审计线索），复制前按它们检查目标范围
     */
    public static final List<String> CHECK_LOCK_DIM = Collections.unmodifiableList(Arrays.asList(
            SysDimensionEnum.Entity.getNumber(),
            SysDimensionEnum.BudgetPeriod.getNumber(),
            SysDimensionEnum.Version.getNumber(),
            SysDimensionEnum.DataType.getNumber(),
            SysDimensionEnum.AuditTrail.getNumber()));

    private VersionCopyApiUtils() {
    }

    /**
     * 复制范围：数据集ID -> 维度编码 -> 成员。每个数据集取它的所有维度：版本为源版本（isSource）或目标版本；
     * 审计线索为源或目标线索（没有线索时同其他维度）；有成员条件的维度为条件的成员按范围展开（条件的视图中）；
     * 其他维度为维度的所有成员。科目只取属于该数据集的科目。
     *
     * @param isSource  true 取源版本、源线索，false 取目标版本、目标线索
     * @param onlyLeaf  true 时只留明细成员
     * @param datasetId 只取这个数据集；null 取执行参数的所有数据集
     */
    public static Map<Long, Map<String, Set<Member>>> getDatasetDimAndMem(IModelCacheHelper modelCache,
            VersionCopySchemeExecuteEntity executeEntity, boolean isSource, boolean onlyLeaf, Long datasetId) {
        // A later condition for the same dimension replaces an earlier one.
        Map<String, VersionCopyConditionDto> conditionMap = new HashMap<>(16);
        for (VersionCopyConditionDto dto : executeEntity.getVersionCopyConditionDtoList()) {
            conditionMap.put(dto.getDimNumber(), dto);
        }
        // A version code that is not in the model gives an empty set rather than an error.
        String version = isSource ? executeEntity.getVersion_1() : executeEntity.getVersion_2();
        List<String> trials = isSource ? executeEntity.getTrial_1() : executeEntity.getTrial_2();
        Map<Long, Map<String, Set<Member>>> result = new HashMap<>(16);
        for (Dataset dataset : executeEntity.getDateSetList()) {
            // With a datasetId that is not in the list, the result is an empty map.
            if (datasetId != null && !datasetId.equals(dataset.getId())) {
                continue;
            }
            Map<String, Set<Member>> dimMembers = new HashMap<>(16);
            // Each dataset uses its own dimension list from the cache, so datasets may have
            // different keys.
            for (String dimNumber : modelCache.getDimensionNums(dataset.getId())) {
                Set<Member> members = new HashSet<>(16);
                VersionCopyConditionDto dto = conditionMap.get(dimNumber);
                if (SysDimensionEnum.Version.getNumber().equals(dimNumber)) {
                    Member member = modelCache.getMember(dimNumber, 0L, version);
                    if (member != null) {
                        members.add(member);
                    }
                } else if (SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber) && trials != null && !trials.isEmpty()) {
                    for (String trial : trials) {
                        Member member = modelCache.getMember(dimNumber, 0L, trial);
                        if (member != null) {
                            members.add(member);
                        }
                    }
                } else if (dto != null) {
                    // Conditions add up; an unknown range value is treated as RangeEnum.ONLY.
                    for (MemberCondition condition : dto.getConditions()) {
                        RangeEnum range = RangeEnum.getRangeByVal(condition.getRange());
                        // Conditions are expanded in the condition's view, while the other
                        // branches use view 0.
                        members.addAll(modelCache.getMember(dimNumber, dto.getViewId(), condition.getNumber(),
                                (range == null ? RangeEnum.ONLY : range).getIndex()));
                    }
                } else {
                    // The dimension code is used as the starting member number, with range ALL.
                    members.addAll(modelCache.getMember(dimNumber, 0L, dimNumber, RangeEnum.ALL.getIndex()));
                }
                if (SysDimensionEnum.Account.getNumber().equals(dimNumber)) {
                    // Accounts tied to another dataset are removed; accounts without a dataset id
                    // stay.
                    members.removeIf(m -> IDUtils.isNotNull(m.getDatasetId()) && !m.getDatasetId().equals(dataset.getId()));
                }
                if (onlyLeaf) {
                    // Runs after every branch, so version and audit trail members that are not
                    // leaves are also removed.
                    members.removeIf(m -> !m.isLeaf());
                }
                // The members are held in hash sets, so no member order is kept.
                dimMembers.put(dimNumber, members);
            }
            result.put(dataset.getId(), dimMembers);
        }
        return result;
    }
}
