/*
 * Builds review check reports and an annotation from hand-made result rows and checks how they
 * read against model 1001 from models.sql. Each row is a DynamicObject whose property names are
 * the dotted query fields. The result helper fills a full set of fields, so a test varies only the
 * id, the rule, the status, the detail entity and the range. The assertions cover how the range is
 * shown with member names, when a result offers drill-down to children, how unknown members are
 * kept, and how the annotation matches the report.
 */
package kd.epm.eb.common.examine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.epm.eb.common.examine.domain.report.ExamineAnnotation;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReportV2;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.TestDb;

/**
 * A review (examine) check report of model 1001 (seed/models.sql) built from stored check-result rows: the readable range,
 * drill-down to children, and the annotation.
 */
class ExamineReportTest {

    /**
     * Loads only models.sql, whose member numbers and names the range assertions rely on.
     */
    @BeforeAll
    static void seed() {
        TestDb.open("examine", "models.sql");
    }

    /** A check-result row as the query on the result entity gives it (dotted reference fields). */
    private static DynamicObject row(Map<String, Object> values) {
        // One simple property per key, so a dotted name such as "examine.id" is a plain property
        // name here and not a path through a reference.
        DynamicObjectType type = new DynamicObjectType("eb_examinecheckresult");
        for (String name : values.keySet()) {
            type.addProperty(new DynamicSimpleProperty(name));
        }
        DynamicObject obj = new DynamicObject(type);
        // Values are set only after every property has been added to the type.
        values.forEach(obj::set);
        return obj;
    }

    /**
     * For example, result(1, 71, …) gives examine number "R71" and name "Rule 71"; entity.id
     * always repeats the detail entity.
     */
    private static Map<String, Object> result(long id, long examineId, int status, long detailEntity, String range) {
        Map<String, Object> v = new HashMap<>();
        v.put("model.id", 1001L);
        v.put("id", id);
        v.put("examine.id", examineId);
        v.put("examine.number", "R" + examineId);
        v.put("examine.name", "Rule " + examineId);
        v.put("examine.explain", "Income covers returns");
        v.put("examine.checkinfluence", "submit");
        v.put("status", status);
        v.put("leftvalue", "100");
        v.put("rightvalue", "120");
        v.put("symbol", ">=");
        v.put("difference", "-20");
        v.put("dimrange", range);
        v.put("examinetime", new Date(0));
        v.put("showpanel", "[{\"key\":\"left\",\"value\":\"100\"}]");
        v.put("dimview", "{\"Entity\":0}");
        v.put("detailentity.id", detailEntity);
        v.put("detailperiod.id", 0L);
        v.put("dataset.id", "");
        v.put("entity.id", detailEntity);
        v.put("account.id", 4111L);
        // These fields are set explicitly to null so that the row still has the properties the
        // report reads; the null annotation fields make the annotation time null below.
        for (String f : new String[]{"period.id", "datatype.id", "version.id", "reportprocess.id", "template.id", "template.name",
                "annotation.id", "annotation.remark", "annotation.modifier.name", "annotation.modifier.id", "annotation.modifydate"}) {
            v.put(f, null);
        }
        v.put("creater.id", 13L);
        v.put("creater.name", "Submitter");
        return v;
    }

    @Test
    void checkReportFromResults() {
        // Rule 1 fails on E1 (not a leaf: can drill to children), rule 1 passes on E11, rule 2 fails on the leaf E12.
        String e1Range = "{\"Entity\":\"E1\",\"Account\":\"A11\"}";
        // Three rows: ids 1 and 2 belong to rule 71, id 3 to rule 72.
        List<ExamineCheckReportV2> reports = java.util.Arrays.asList(
                ExamineCheckReportV2.of(row(result(1, 71, ExamineCheckResultEnum.NoPassCanAnnotation.getIndex(), 3101L, e1Range))),
                ExamineCheckReportV2.of(row(result(2, 71, ExamineCheckResultEnum.Pass.getIndex(), 3111L, "{\"Entity\":\"E11\",\"Account\":\"A11\"}"))),
                ExamineCheckReportV2.of(row(result(3, 72, ExamineCheckResultEnum.NoPassCanAnnotation.getIndex(), 3112L, "{\"Entity\":\"E12\",\"Account\":\"X9\"}"))));

        ExamineCheckReportV2 failed = reports.get(0);
        // The range is shown as dimension:member name pairs joined by ";", with E1 shown as East
        // and A11 as Sales.
        assertEquals("Entity:East;Account:Sales", failed.getDimRange());
        // A failed result on a non-leaf member gives TRUE, while a passed result and a failed leaf
        // both give null rather than FALSE.
        assertEquals(Boolean.TRUE, failed.getViewChild());
        // The range object maps each dimension number to a member id, 3101 for E1.
        assertEquals(Long.valueOf(3101L), failed.getExamineCheckRangePojo().getMemberIds().get("Entity"));
        // The show panel JSON text is parsed into a list of objects.
        assertEquals("100", failed.getShowPanel().get(0).getString("value"));
        assertNull(failed.getAnnotationTime());
        assertNull(reports.get(1).getViewChild());
        assertNull(reports.get(2).getViewChild());
        // A member the model does not know stays as its number, without an id.
        assertEquals("Entity:East two;Account:X9", reports.get(2).getDimRange());
        assertEquals("X9", reports.get(2).getExamineCheckRangePojo().getMemberNumbers().get("Account"));
        assertTrue(!reports.get(2).getExamineCheckRangePojo().getMemberIds().containsKey("Account"));

        // The annotation put on the failed result.
        Map<String, Object> a = new HashMap<>();
        a.put("model.id", 1001L);
        a.put("id", 81L);
        a.put("dimrange", e1Range);
        a.put("remark", "Returns booked late");
        a.put("modifier.name", "Supervisor");
        a.put("modifydate", new Date(0));
        ExamineAnnotation annotation = ExamineAnnotation.of(row(a));
        // The numeric id 81 is returned as the string "81".
        assertEquals("81", annotation.getId());
        // The annotation's range is built from the same JSON, so it shows the same text as the
        // failed report.
        assertEquals(failed.getDimRange(), annotation.getDimRange());
        // The expected time is formatted with the same pattern in the default time zone, so the
        // check does not depend on where it runs.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(0)), annotation.getAnnotationTime());
    }
}
