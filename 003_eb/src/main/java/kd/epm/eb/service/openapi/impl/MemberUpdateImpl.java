/*
 * Handles an open API request that updates dimension members and returns a map holding a "success"
 * set and an "errors" map. update runs $update and then calls destory in a finally block, so
 * cleanup happens whether $update returns or throws. $update checks the required keys, then the
 * dataset key for the account dimension, then rejects excluded dimensions before handing the
 * members to dealOpenApi. queryRefNumberParent widens the inherited set of referenced numbers with
 * the numbers of their parents.
 */
package kd.epm.eb.service.openapi.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

public class MemberUpdateImpl extends AbstractImpl {
    /**
     * The constructor is private, so each call here is the only way to get an instance, and every
     * call builds a new one.
     */
    public static MemberUpdateImpl get(@NotNull LogStats stats) {
        return new MemberUpdateImpl(stats);
    }

    private MemberUpdateImpl(@NotNull LogStats stats) {
        super(stats);
    }

    public Map<String, Object> update(@NotNull Map<String, Object> params) {
        Map<String, Object> result;
        try {
            result = $update(params);
        } finally {
            destory();
        }
        return result;
    }

    /**
     * Every one of these keys must pass verify before anything else is checked.
     */
    private static final String[] compelKeys = {"modelNumber", "dimNumber", "viewNumber", "members"};

    /**
     * For the account dimension a second verify adds the datasetNumber requirement and reuses the
     * first ApiObject.
     */
    public Map<String, Object> $update(@NotNull Map<String, Object> params) {
        //公共参数校验
        ApiObject apiObject = verify(params, compelKeys, Type.UPDATE, true);
        //科目体系校验
        if (SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber))
            apiObject = verify(params, new String[]{"datasetNumber"}, apiObject, Type.UPDATE, true);
        // Dimensions in getEXCLUDE fail with an exception before any result is built.
        if (getEXCLUDE().contains(apiObject.dimNumber))
            throw new KDBizException(ResManager.loadKDString("维度成员修改不支持预算期间、版本、度量、线索、变动类型、数据类型等维度。", "MemberUpdateImpl_0", "epm-eb-mservice", new Object[0]));
        // The success set and errors map are placed in the result before dealOpenApi fills them,
        // so its additions show in the returned map. The linked collections keep insertion order,
        // and empty or null members return both collections empty.
        Map<String, Object> result = new HashMap<>();
        Set<String> success = Sets.newLinkedHashSet();
        Map<String, String> errors = Maps.newLinkedHashMap();
        result.put("success", success);
        result.put("errors", errors);
        //起初校验
        if (apiObject.members == null || apiObject.members.isEmpty())
            return result;
        //处理数据
        dealOpenApi(apiObject, success, errors, Type.UPDATE);
        return result;
    }

    @Override
    protected Set<String> queryRefNumberParent(ApiObject apiObject, Set<String> refNumbers) {
        Set<String> _refNumbers = super.queryRefNumberParent(apiObject, refNumbers);
        boolean hasAccount = SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber);
        Long modelId = apiObject.model.getLong("id");
        Long dimensionId = apiObject.dimension.getLong("id");
        Long viewId = apiObject.view == null ? null : apiObject.view.getLong("id");
        Long datasetId = null;
        // Only the account dimension filters by dataset: the id is 0 when hasEbModel is true,
        // otherwise it is taken from datasetMap by datasetNumber.
        if (hasAccount) {
            if (apiObject.hasEbModel())
                datasetId = 0L;
            else
                datasetId = apiObject.datasetMap.get(apiObject.datasetNumber).getLong("id");
        }
        SqlBuilder sql = new SqlBuilder();
        // The inner select gets the fparentid of each row whose fnumber is among refNumbers, and
        // the outer select turns those ids into numbers. For example, refNumbers {A1} with parent
        // A adds A. With a view, t_eb_viewmember is filtered by view; without one, getMemberTable
        // is used.
        if (IDUtils.isNotNull(viewId)) {
            sql.append("select fnumber from t_eb_viewmember where fid in (select fparentid from t_eb_viewmember where fmodelid = ? and fviewid = ? and fdimensionid = ?", new Object[]{modelId, viewId, dimensionId});
            sql.append(" and ").appendIn("fnumber", refNumbers.toArray());
            sql.append(")");
        } else {
            sql.append("select fnumber from " + apiObject.getMemberTable() + " where fid in (select fparentid from " + apiObject.getMemberTable() + " where fmodelid = ? and fdimensionid = ?", new Object[]{modelId, dimensionId});
            sql.append(" and ").appendIn("fnumber", refNumbers.toArray());
            if (hasAccount)
                sql.append(" and fdataset = ?", new Object[]{datasetId});
            sql.append(")");
        }
        // try-with-resources closes the DataSet, and a null result adds nothing.
        try (DataSet ds = DB.queryDataSet("queryParentNumber", BgBaseConstant.epm, sql)) {
            if (ds != null)
                for (Row row : ds)
                    _refNumbers.add(row.getString("fnumber"));
        }
        return _refNumbers;
    }
}
