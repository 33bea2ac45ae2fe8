/*
 * Keeps report-process caches on one object: templateOrgIds maps Long keys to Long sets,
 * reportsCacheMap holds ReportProcess-to-ReportProcess maps under String keys, approveBillMap
 * nests ReportProcess-to-Long maps under a Boolean and then a String, and readTemplateIds is
 * filled on first request.
 */
package kd.epm.eb.common.reportprocess.service.impl;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;

public class ReportProcessConfig {

    private Map<Long, Set<Long>> templateOrgIds = Maps.newLinkedHashMap();

    public Map<Long, Set<Long>> getTemplateOrgIds() {
        return templateOrgIds;
    }

    public void setTemplateOrgIds(Map<Long, Set<Long>> templateOrgIds) {
        this.templateOrgIds = templateOrgIds;
    }

    private Map<String, Map<ReportProcess, ReportProcess>> reportsCacheMap = Maps.newLinkedHashMap();

    public Map<String, Map<ReportProcess, ReportProcess>> getReportsCacheMap() {
        return reportsCacheMap;
    }

    private Map<Boolean, Map<String, Map<ReportProcess, Long>>> approveBillMap = Maps.newHashMap();

    public Map<Boolean, Map<String, Map<ReportProcess, Long>>> getApproveBillMap() {
        return approveBillMap;
    }

    /***
     * null until first requested; then loaded once from the supplier
     */
    private Set<Long> readTemplateIds = null;

    /**
     * The supplier runs only while the field is null, so a supplier that returns null is asked
     * again on every call.
     */
    public Set<Long> getReadTemplateIds(Supplier<Set<Long>> supplier) {
        if (readTemplateIds == null) {
            readTemplateIds = supplier.get();
        }
        return readTemplateIds;
    }

    public void setReadTemplateIds(Set<Long> readTemplateIds) {
        this.readTemplateIds = readTemplateIds;
    }


    /**
     * Maps are emptied in place, so any map a caller got from a getter or passed to
     * setTemplateOrgIds is emptied too. Nulling the set makes the next getReadTemplateIds call
     * reload it from its supplier.
     */
    public void clear() {
        this.getTemplateOrgIds().clear();
        this.getReportsCacheMap().clear();
        this.getApproveBillMap().clear();
        this.setReadTemplateIds(null);
    }

}
