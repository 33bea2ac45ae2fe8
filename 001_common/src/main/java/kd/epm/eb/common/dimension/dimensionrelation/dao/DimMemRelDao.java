/*
 * Reads and deletes the member-level rows of a dimension relation, each tied to its parent
 * relation by relationid. One shared instance is reached through getInstance. Reads cover active
 * rows, filtered pages ordered by dseq, counts and the highest dseq. deleteByRelation is called by
 * DimRelDao.deleteRelation inside that method's transaction. deleteById also bumps the parent
 * relation's version through DimRelDao, so cached versions change whenever rows are removed.
 */
package kd.epm.eb.common.dimension.dimensionrelation.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class DimMemRelDao {
    private static final Log log = LogFactory.getLog(DimMemRelDao.class);

    private static final String ENTITY_NAME = "epm_dimmemberrelation";

    /**
     * The column list shared by queryDimMemRel and getData: six dimension slots, each with member,
     * range and view columns, plus the period bounds, status, modifier and the dseq sort key.
     */
    private static final String SELECT_FIELD =
            "id,relationid,dimension1,dimension2,dimension3,dimension4,dimension5,dimension6,"
            + "dimension1range,dimension2range,dimension3range,dimension4range,dimension5range,dimension6range,"
            + "dimension1view,dimension2view,dimension3view,dimension4view,dimension5view,dimension6view,"
            + "startperiod,endperiod,status,modifier,modifytime,dseq";

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class InnerClass {
        private static final DimMemRelDao instance = new DimMemRelDao();
    }
    
    public static DimMemRelDao getInstance() {
    	return InnerClass.instance;
    }

    public DataSet queryDimMemRel(long relationId) {
    	// Only rows with status "1" of the given relation are returned, and the caller owns the
    	// DataSet and must close it.
    	QFilter qFilter = new QFilter("status", "=", "1");
    	qFilter.and(new QFilter("relationid", "=", relationId));
    	
        return ORM.create().queryDataSet("DimMemRelDao", ENTITY_NAME, SELECT_FIELD, new QFilter[] { qFilter });

    }

    /**
     * Loads the records matching the filter ordered by dseq; both page arguments 0 loads without paging.
     */
    public List<DynamicObject> getData(QFilter qFilter, int pageIndex, int pageCount) {
    	DynamicObject[] datas;
        // Paging applies unless both arguments are zero, so (0, 0) loads every match while (1, 20)
        // loads one page of 20 rows sorted by dseq.
        if (pageIndex == 0 && pageCount == 0) {
        	datas = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_FIELD,
            		new QFilter[] { qFilter }, "dseq");
            
        } else {
        	datas = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_FIELD,
            		new QFilter[] { qFilter }, "dseq", pageIndex, pageCount);
        }
        
        // With no match the result is an immutable empty list; otherwise it is a new list holding
        // the loaded objects.
        if (datas.length == 0) {
            return Collections.emptyList();
        }

        return Arrays.stream(datas).collect(Collectors.toList());
    }

    public int getTotalCount(QFilter qFilter) {
        ORM orm = ORM.create();
        int count = 0;
        try (DataSet ds = orm.queryDataSet("DimMemRelDao", ENTITY_NAME, "count(1) as count", new QFilter[] { qFilter })) {

            if (ds == null) {
                return count;
            }

            // count(1) yields a single row; with no rows the result stays 0.
            while (ds.hasNext()) {
            	Row row = ds.next();
                count = row.getInteger("count");
            }
        }
        return count;
    }

    public int getMaxSeq(Long relationId) {
    	int maxSeq = 0;
    	
    	QFilter qFilter = new QFilter("relationid", "=", relationId);
    	ORM orm = ORM.create();
        try (DataSet ds = orm.queryDataSet(ENTITY_NAME, ENTITY_NAME, "max(dseq) as dseq", new QFilter[] { qFilter })) {

            if (ds == null) {
                return maxSeq;
            }

            // max(dseq) gives one row whose value is null when the relation has no rows, so that
            // case returns 0. With dseq values 1, 2 and 5 the result is 5.
            if (ds.hasNext()) {
            	Row row = ds.next();
            	if (row != null) {
            	    Integer seq = row.getInteger("dseq");
            	    if (seq != null) {
            	    	maxSeq = seq;
            	    }
                }
            }
        }
        return maxSeq;
    }
    
    public void deleteByRelation(long relationId) {
    	QFilter qFilter = new QFilter("relationid", "=", relationId);
    	// Removes the relation's rows of any status and leaves the relation's version unchanged.
    	DeleteServiceHelper.delete(ENTITY_NAME, new QFilter[] { qFilter });
	}
    
    public void deleteById(long modelId, long relationId, Set<Long> ids) {
    	try (TXHandle tx = TX.required()) {
    		try {
    			// Rows are matched by id alone; relationId is used only for the version bump that
    			// follows.
    			DeleteServiceHelper.delete(ENTITY_NAME, new QFilter[] { new QFilter("id", "in", ids) });
    			
    			DimRelDao.getInstance().updateVersion(modelId, relationId);
    			
    		} catch (Throwable e) {
    			// The delete and the version bump share one transaction, so a failure in either
    			// undoes both before the error is logged and rethrown as KDBizException with the
    			// original message.
    			tx.markRollback();
    			log.error(e.getMessage(), e);
    			throw new KDBizException(e.getMessage());
    		}
    	}
	}
}
