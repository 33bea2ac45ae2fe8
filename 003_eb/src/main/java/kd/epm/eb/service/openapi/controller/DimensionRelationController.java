/*
 * Exposes three POST endpoints under "relation" for the "bgmd" app: list a model's relation
 * schemes, list the member numbers a scheme allows, and write scheme rows. Each handler builds a
 * new DimensionRelationServiceImpl, wraps its return in a success result, and turns any Exception
 * into a fail result. That fail result carries code "query-error" or "write-error" and the
 * exception message.
 */
package kd.epm.eb.service.openapi.controller;

import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.epm.eb.service.openapi.impl.DimensionRelationServiceImpl;

@ApiController(value = "bgmd", desc = "")
@ApiMapping(value = "relation")
public class DimensionRelationController {

    /**
     * The POST body is bound to the "queryParam" map and passed to the service as it is.
     */
    @ApiPostMapping(value = "/queryRelation", desc = "queryRelation")
    public CustomApiResult<Object> queryRelation(@ApiParam("queryParam") Map<String, Object> params) {
        CustomApiResult<Object> rst;
        try {
            // The service keeps no instance state, so making one per request shares nothing
            // between calls.
            DimensionRelationServiceImpl dimensionService = new DimensionRelationServiceImpl();
            rst = CustomApiResult.success(dimensionService.queryRelation(params));
        } catch (Exception ex) {
            // Validation KDBizExceptions from the service, such as an unknown model code, reach
            // the caller as the localized message here.
            rst = CustomApiResult.fail("query-error", ex.getMessage());
        }
        return rst;
    }

    @ApiPostMapping(value = "/queryMember", desc = "queryMember")
    public CustomApiResult<Object> queryMember(@ApiParam("queryParam") Map<String, Object> params) {
        CustomApiResult<Object> rst;
        try {
            DimensionRelationServiceImpl dimensionService = new DimensionRelationServiceImpl();
            rst = CustomApiResult.success(dimensionService.queryMember(params));
        } catch (Exception ex) {
            rst = CustomApiResult.fail("query-error", ex.getMessage());
        }
        return rst;
    }

    /**
     * The service turns its own failures into a JSON result with count -1. A failed write
     * therefore usually comes back success-wrapped, and "write-error" appears only when an
     * exception escapes the service.
     */
    @ApiPostMapping(value = "/writeMember", desc = "writeMember")
    public CustomApiResult<Object> writeMember(@ApiParam("writeParam") Map<String, Object> params) {
        CustomApiResult<Object> rst;
        try {
            DimensionRelationServiceImpl dimensionService = new DimensionRelationServiceImpl();
            rst = CustomApiResult.success(dimensionService.writeMember(params));
        } catch (Exception ex) {
            rst = CustomApiResult.fail("write-error", ex.getMessage());
        }
        return rst;
    }
}
