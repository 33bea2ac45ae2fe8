/*
 * Tests whether a rule's left-hand members can touch a given set of dimension members, checking
 * only the dimensions in the supplied list.
 */
package kd.epm.eb.business.bizrule;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 规则与维度成员的关系。
 */
public class RuleRelationService {

    private static final RuleRelationService INSTANCE = new RuleRelationService();

    public static RuleRelationService getInstance() {
        return INSTANCE;
    }

    /**
     * 规则左侧成员是否与给出的成员相关：在体系的每个维度上，两边都限定时须有相同成员；任一边未限定的维度不影响结果。
     *
     * @param memberInfo  维度 -> 成员编码
     * @param leftMembers 规则左侧成员：维度 -> 成员编码
     * @param dimNumbers  体系的维度
     */
    public boolean checkRelate(Map<String, Set<String>> memberInfo, Map<String, Set<String>> leftMembers, List<String> dimNumbers) {
        // Example: memberInfo {Entity:{E1}} with left {Entity:{E2}} gives false, but left
        // {Account:{A1}} gives true because Entity is unconstrained on the left. A null
        // leftMembers or an empty dimNumbers list also gives true.
        for (String dimNumber : dimNumbers) {
            Set<String> members = memberInfo.get(dimNumber);
            Set<String> left = leftMembers == null ? null : leftMembers.get(dimNumber);
            if (members == null || left == null || left.isEmpty()) {
                continue;
            }
            Set<String> common = new HashSet<>(members);
            common.retainAll(left);
            if (common.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
