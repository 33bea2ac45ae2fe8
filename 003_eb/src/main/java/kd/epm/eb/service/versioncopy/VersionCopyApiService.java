package kd.epm.eb.service.versioncopy;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

/**
 * 版本复制开放接口：把一个版本的预算数据按期间、数据类型、组织和成员条件复制到另一个版本（后台执行，
 * 返回执行记录ID），并查询一次执行的进度。
 */
public interface VersionCopyApiService {

    /**
     * 执行版本复制
     */
    ApiResult copyExecute(VersionCopyExecuteRequestEntry requestEntry);

    /**
     * 执行版本复制，参数为请求对象的字段（modelNumber、businessModelNumber、srcVersion...）
     */
    ApiResult copyExecuteV1(Map<String, Object> params);

    /**
     * 一次执行（复制记录）的状态和进度
     */
    ApiResult getVersionExecuteProgress(String modelNumber, String recordId);

    /**
     * 同 getVersionExecuteProgress，参数为 modelNumber、recordId
     */
    ApiResult getVersionExecuteProgressV1(Map<String, Object> params);
}
