/*
 * Checks whether a name is already taken, either as a record name in an entity or as a member name
 * in a dimension. The dimension checks gate on model type and a model parameter, test the given
 * view first, and then look up the other views holding the same member through eb_viewmember,
 * testing the name in each of them. Callers get a boolean, a message string, or a KDBizException
 * from checkViewExistNameBoolean.
 */
package kd.epm.eb.common.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;

public class NameCheckUtils {

	/**
	 * 判断同名标识
	 * <p>
     * 判断是否跟其他名字相同
     * </p>
     *
     * @param entityNumber
     * @param id
     * @param name
     * @return
	 */
	public static boolean checkNameExist(String entityNumber, Long id, String name) {
		return checkNameExist(entityNumber, id, name, null);
	}

    /**
     * 判断同名标识
     * <p>
     * 判断是否跟其他名字相同
     * </p>
     *
     * @param entityNumber
     * @param id
     * @param name
     * @param filters
     * @return
     */
    public static boolean checkNameExist(String entityNumber, Long id, String name, List<QFilter> filters) {
        if (StringUtils.isEmpty(entityNumber)) {
			throw new KDBizException("entityNumber is null.");
		}
        if (StringUtils.isEmpty(name)) {
			throw new KDBizException("name is null.");
		}
        QFBuilder builder = new QFBuilder();
        // A non-zero id means an existing record is being checked: zero matches give false, one
        // match gives true unless it is the record itself, and two or more give true; for example
        // id 5 with a single match of id 5 returns false.
        if (id != null && id != 0) {
            builder.add(new QFilter("name", "=", name));
            if (filters != null && !filters.isEmpty()) {
                builder.add(filters);
            }
        	DynamicObjectCollection result = QueryServiceHelper.query(entityNumber, "id", builder.toArrays());
            if (result == null || result.size() == 0) {
                return false;
            }
	       	if (result != null && result.size() == 1) {
			    long fid = result.get(0).getLong("id");
			    return id != fid;
			}
            return true;
        }

        // A null or zero id means a new record, so any record with that name counts as a conflict.
        builder.add(new QFilter("name", "=", name));
        if (filters != null && !filters.isEmpty()) {
            builder.add(filters);
        }
        return QueryServiceHelper.exists(entityNumber, builder.toArrays());
    }
	
	
	/**
	 * 获取维度在方案下 名称是否已经存在
	 * 
	 * @param dimension 维度
	 * @param viewIdLong 方案id
	 * @param memberIdLong 成员id
	 * @param memberNameString 成员名称
	 * @param dataSetId 科目类型必须填，其他传null
	 * @return boolean
	 */
	public static boolean getViewExistNameBoolean(Dimension dimension, Long viewIdLong, Long memberIdLong, String memberNameString, Long dataSetId) {
		List<Member> memberList;
		// Account members are taken per data set rather than per view, and a null dataSetId skips
		// the check by returning false.
		if (SysDimensionEnum.Account.getNumber().equals(dimension.getNumber())) {
			if(dataSetId == null) {
				return false;
			}
			memberList = dimension.getAllMembersByDataSetId(dataSetId);
		} else {
			memberList = dimension.getAllMembers(viewIdLong);
		}
		if (CollectionUtils.isEmpty(memberList)) {
			return false;
		}
		for (Member member : memberList) {
			// The member being edited is skipped so it does not clash with its own name; names are
			// compared exactly and case-sensitively.
			if (memberIdLong != null && memberIdLong.equals(member.getId())) {
				continue;
			}
			String nameString = member.getName();
			if (nameString != null && nameString.equals(memberNameString)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取维度在方案下 名称是否已经存在
	 * 
	 * @param modelCacheHelper 模型
	 * @param dimensionIdLong 维度Id
	 * @param viewIdLong 方案id
	 * @param memberIdLong 成员id
	 * @param memberNameString 成员名称
	 * @param dataSetId 科目类型必须填，其他传null
	 * @return boolean
	 */
	public static boolean getViewExistNameBoolean(IModelCacheHelper modelCacheHelper,Long dimensionIdLong, Long viewIdLong, Long memberIdLong, String memberNameString, Long dataSetId) {
		Dimension dimension = modelCacheHelper.getDimension(dimensionIdLong);
		return getViewExistNameBoolean(dimension, viewIdLong, memberIdLong, memberNameString, dataSetId);
	}
	
	/**
	 * 检查维度在方案下 名称是否已经存在 
	 * 
	 * @param modelCacheHelper 模型
	 * @param dimensionIdLong 维度Id
	 * @param viewIdLong 方案id
	 * @param memberIdLong 成员id
	 * @param memberNameString 成员名称
	 * @param dataSetId 科目类型必须填，其他传null
	 */
	public static void checkViewExistNameBoolean(IModelCacheHelper modelCacheHelper,Long dimensionIdLong, Long viewIdLong, Long memberIdLong, String memberNameString, Long dataSetId) {
		String checkViewExistNameBooleanMessageString = getCheckViewExistNameBooleanMessageString(modelCacheHelper, dimensionIdLong, viewIdLong, memberIdLong, memberNameString, dataSetId);
		// A null or blank message means no conflict, so only a non-blank message is thrown.
		if (org.apache.commons.lang3.StringUtils.isBlank(checkViewExistNameBooleanMessageString)) {
			return;
		}
		throw new KDBizException(checkViewExistNameBooleanMessageString);
	}
	
	/**
	 * 检查维度在方案下 名称是否已经存在 
	 * 
	 * @param modelCacheHelper 模型
	 * @param dimensionIdLong 维度Id
	 * @param viewIdLong 方案id
	 * @param memberIdLong 成员id
	 * @param memberNameString 成员名称
	 * @param dataSetId 科目类型必须填，其他传null
	 * @return String
	 */
	public static String getCheckViewExistNameBooleanMessageString(IModelCacheHelper modelCacheHelper,Long dimensionIdLong, Long viewIdLong, Long memberIdLong, String memberNameString, Long dataSetId) {
		
		// Models for which isModelByEB is true but isModelByNewEB is false are never checked and
		// get null.
		if (modelCacheHelper.getModelobj().isModelByEB() && !modelCacheHelper.getModelobj().isModelByNewEB()) {
			return null;
		}
		
		boolean nameUniqueBoolean;
		// Whether names must be unique is read from a model parameter: BG064 for new models and
		// BG062 for the others.
		if (modelCacheHelper.getModelobj().isModelByNewEB()) { //新模型
			nameUniqueBoolean = ParamQueryServiceHelper.getBoolean(modelCacheHelper.getModelobj().getId(), ParamEnum.BG064);
		} else { //旧模型
			nameUniqueBoolean = ParamQueryServiceHelper.getBoolean(modelCacheHelper.getModelobj().getId(), ParamEnum.BG062);
		}
		
		if (!nameUniqueBoolean) {
			return null;
		}
		
		boolean viewExistNameBoolean = getViewExistNameBoolean(modelCacheHelper, dimensionIdLong, viewIdLong, memberIdLong, memberNameString, dataSetId);
		if (viewExistNameBoolean) {
			return ResManager.loadKDString("维度成员名称已存在，请修改成员名称。", "DimensionMemberSaveValidator_35", "epm-eb-cube");
		}
		
		// Without a member id the member has no other views yet, so only the current view is
		// checked.
		if (IDUtils.isEmptyLong(memberIdLong)) {
			return null;
		}
		// Finds views of the same model and dimension, other than the current one, that also hold
		// this member; for example member 7 saved in view 1 and present in view 2 makes view 2
		// checked below.
		QFilter qFilter = new QFilter("model", "=", modelCacheHelper.getModelobj().getId());
		
		qFilter.and("memberid", "=", memberIdLong);
		qFilter.and("dimension", "=", dimensionIdLong);
		if (viewIdLong != null && viewIdLong > 0) {
			qFilter.and("view.id", "!=", viewIdLong);
		}
		
		DynamicObjectCollection viewMemberDynamicObjectCollection = QueryServiceHelper.query("eb_viewmember", "view.id", qFilter.toArray());
		if (CollectionUtils.isEmpty(viewMemberDynamicObjectCollection)) {
			return null;
		}
		for (DynamicObject viewMemberDynamicObject : viewMemberDynamicObjectCollection) {
			// Each other view is checked with the same member id excluded, and the first clash
			// returns the message.
			long tempViewIdLong = viewMemberDynamicObject.getLong("view.id");
			boolean tempViewExistNameBoolean = getViewExistNameBoolean(modelCacheHelper, dimensionIdLong, tempViewIdLong, memberIdLong, memberNameString, dataSetId);
			if (tempViewExistNameBoolean) {
				return ResManager.loadKDString("维度成员名称已存在，请修改成员名称。", "DimensionMemberSaveValidator_35", "epm-eb-cube");
			}
		}
		return null;
	}
	
}
