/*
 * Declares three map-driven calls: relation schemes come back as maps, allowed members as a set of
 * codes, and a write as one string.
 */
package kd.epm.eb.service.openapi.member;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 维度关联关系开放接口（bgmd/relation）：查询体系的关系方案、查询关系允许的成员、写入关系成员。
 */
public interface DimensionRelationService {

    List<Map<String, Object>> queryRelation(Map<String, Object> params);

    Set<String> queryMember(Map<String, Object> params);

    String writeMember(Map<String, Object> params);
}
