/*
 * Reads and maintains dimension relation headers together with their dimension entry rows, and
 * keeps a version number per relation. getVersion reads the version from a cache entry scoped by
 * account, model and relation, and falls back to loadVersion on a miss. loadVersion refills that
 * entry for two hours. updateVersion stores a newly generated id as the version and then reloads
 * it into the cache. Lookups filter by model and by id, number, business model or update flag.
 * deleteRelation removes a header and its member rows through DimMemRelDao in one transaction.
 */
package kd.epm.eb.common.dimension.dimensionrelation.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.dimensionEnums.DimRelationScope;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.cache.Cache;

import org.apache.commons.lang3.StringUtils;

public class DimRelDao {
	private static final Log log = LogFactory.getLog(DimRelDao.class);
	
	private static final String ENTITY_NAME = "epm_dimensionrelation";
	
	public static final String CACHE_DIM_RELATION_VER = "CACHE_DIM_RELATION_VER";
	
	/**
	 * Includes entry-row fields (dimension, view, property, seq), so loaded objects carry their
	 * entry collection.
	 */
	private static final String selectField = "id, affectrange, enable,"
    		+ "update, version, businessmodel,"
    		+ "entryentity, entryentity.dimension, entryentity.dimension.number, entryentity.dimension.name, "
    		+ "entryentity.dimview, entryentity.dimviews, "
    		+ "entryentity.dimproperty, entryentity.dimproperty.name, entryentity.seq";

	private static class InnerClass {
        private static final DimRelDao instance = new DimRelDao();
    }
    
    public static DimRelDao getInstance() {
    	return InnerClass.instance;
    }
    
    /**
     * The cache is written only when the relation exists; for a missing relation this returns 0
     * and caches nothing, so the next getVersion queries the database again.
     */
    private static Long loadVersion(long modelId, long relationId) {
    	long version = 0L;
    	
    	QFilter qFilter = new QFilter("id", "=", relationId);
    	DynamicObject dyObj = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "version", qFilter.toArray());
    	
    	if (dyObj != null) {
    		version = dyObj.getLong("version");
            Cache.get().set(buildCacheKey(modelId, relationId), String.valueOf(version), 2, TimeUnit.HOURS);    		
    	}
    	
    	return version;
    }
    
    private static String buildCacheKey(long modelId, long relationId) {
    	// Account 7, model 10 and relation 20 give "CACHE_DIM_RELATION_VER_7_10_20"; the account
    	// id keeps tenants apart.
    	return CACHE_DIM_RELATION_VER + "_" + RequestContext.get().getAccountId() + '_' + modelId + '_' + relationId;
    }

    public Long getVersion(long modelId, long relationId) {
    	long version = 0L;
    	
    	// Any exception from the cache or the fallback load is logged and swallowed, leaving the
    	// result at 0.
    	try {
            String v = Cache.get().get(buildCacheKey(modelId, relationId));
            // A blank value means the entry is absent or has expired.
            if (StringUtils.isBlank(v)) {
            	version = loadVersion(modelId, relationId); 
            } else {
            	version = IDUtils.toLong(v);
            }
            
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
    	
    	return version;
    }
    
    /**
     * 
     * 更新版本号
     * 
     * @param modelId
     * @param relationId
     */
    public void updateVersion(long modelId, long relationId) {
        // Skips the update for ids that IDUtils.isEmptyLong rejects.
        if (IDUtils.isEmptyLong(relationId)) {
        	return;
        }

        // The new version is a freshly generated global id, not the old value plus one, so it
        // changes on every call without reading the previous version.
        Long v = DBServiceHelper.genGlobalLongId();
        log.info("update dimension relation ver, relationId:{} newVer:{}", relationId, v);

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
                ENTITY_NAME, "id, version", new QFilter[] { new QFilter("id", "=", relationId) });
        dynamicObject.set("version", v);
        SaveServiceHelper.update(dynamicObject);

        // Rewrites the cache entry with the saved value instead of just clearing it, so the next
        // getVersion hits the cache.
        loadVersion(modelId, relationId);
    }
    
    public DynamicObject getRelationById(Long modelId, Long relationId) {
    	
    	// Filtering by model as well means a relation id belonging to another model finds nothing.
    	QFilter qFilter = new QFilter("model", "=", modelId);
    	qFilter.and(new QFilter("id", "=", relationId));
    	
        DynamicObject dimRMObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME,
        		selectField, qFilter.toArray());
        
        return dimRMObject;
    }

    public DynamicObject getRelationByNumber(Long modelId, String relationNumber) {
    	// A null model or number returns null without querying.
    	if (modelId == null || relationNumber == null) {
    		return null;
    	}
    	
        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and(new QFilter("number", "=", relationNumber));

        DynamicObject dimRMObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME,
                selectField, qFilter.toArray());

        return dimRMObject;
    }
    
    /**
     * Returns the ids of every relation in the model, enabled or not; an empty list when there are
     * none.
     */
    public List<Long> getRelationIdByModel(Long modelId) {
    	QFilter qFilter = new QFilter("model", "=", modelId);
    	DynamicObject[] dyObjs = BusinessDataServiceHelper.load(ENTITY_NAME, selectField,
                qFilter.toArray());
    	
    	if (dyObjs.length == 0) {
            return Collections.emptyList();
        }
    	return Arrays.stream(dyObjs).map(dyObj -> dyObj.getLong("id")).collect(Collectors.toList());
    }
    
    public List<Long> getRelationIdByBizModel(Long modelId, Long bizModelId) {
    	QFilter qFilter = new QFilter("model", "=", modelId);
    	// Keeps only relations scoped to business models (affectrange BIZMODEL) whose
    	// businessmodel values include bizModelId.
    	qFilter.and("businessmodel.fbasedataid_id", "=", bizModelId).and(new QFilter("affectrange", "=", DimRelationScope.BIZMODEL.getIndex()));
    	DynamicObject[] dyObjs = BusinessDataServiceHelper.load(ENTITY_NAME, selectField, qFilter.toArray());
    	
    	if (dyObjs.length == 0) {
            return Collections.emptyList();
        }
    	return Arrays.stream(dyObjs).map(dyObj -> dyObj.getLong("id")).collect(Collectors.toList());
    }
    
    public DynamicObjectCollection getRelationDimension(String relationId) {
        // relationId must be numeric; Long.parseLong throws otherwise, and the rows come back
        // ordered by entry seq.
        QFilter[] qFilters = new QFilter("id", "=", Long.parseLong(relationId)).toArray();
        return QueryServiceHelper.query(ENTITY_NAME, selectField, qFilters, "entryentity.seq");
    }
    
    /**
     * With ids [1, 2] and business model 5, this loads relations that are in the model, enabled,
     * and either have id 1 or 2 or are BIZMODEL-scoped relations containing business model 5.
     */
    public DynamicObject[] getRelation(Long modelId, Long bizModelId, List<Long> relationIds) {
    	QFilter qFilter = new QFilter("model", "=", modelId);
    	qFilter.and(new QFilter("enable", "=", "1"));
    	
    	QFilter qFilter1 = null;
    	if (relationIds != null && !relationIds.isEmpty()) {
    		qFilter1 = new QFilter("id", "in", relationIds);
    	}
    	
    	// A business model id of 0 is treated the same as null.
    	if (bizModelId != null && bizModelId != 0L) {
    		QFilter qFilter2 = new QFilter("businessmodel.fbasedataid_id", "=", bizModelId).and(new QFilter("affectrange", "=", DimRelationScope.BIZMODEL.getIndex()));
    		
    		// Without ids, the business-model condition stands alone.
    		if (qFilter1 == null) {
    			qFilter1 = qFilter2;
    		}else {
    			qFilter1.or(qFilter2);
    		}
    	}
    	
    	qFilter.and(qFilter1);
    	
    	return BusinessDataServiceHelper.load(ENTITY_NAME, selectField, qFilter.toArray());
    }

    public DynamicObject[] getNeedUpdateRelation(Long modelId, List<Long> relationIds){
        QFilter qFilter = new QFilter("model", "=", modelId);
        // Selects relations whose update flag is "0"; the id filter narrows the result only when
        // the list is non-empty, otherwise the whole model is covered.
        qFilter.and("update", "=", "0");

        if (CollectionUtils.isNotEmpty(relationIds)) {
            qFilter.and("id", "in", relationIds);
        }


        return BusinessDataServiceHelper.load(ENTITY_NAME, selectField, qFilter.toArray());
    }
    
    public void deleteRelation(long relationId) {
    	try (TXHandle tx = TX.required()) {
    		try {
	    		int size = DeleteServiceHelper.delete(ENTITY_NAME, new QFilter[] { new QFilter("id", "=", relationId) });
	    		
	    		// Member rows are deleted only when a header was actually removed, so an unknown
	    		// id leaves member rows untouched.
	    		if (size > 0) {
	    			DimMemRelDao.getInstance().deleteByRelation(relationId);
	    		}
	    		
    		} catch (Throwable e) {
    			// Marking rollback undoes both deletes before the error is logged and rethrown as
    			// KDBizException with the original message.
    			tx.markRollback();
    			log.error(e.getMessage(), e);
    			throw new KDBizException(e.getMessage());
    		}
    	}
    }
}
