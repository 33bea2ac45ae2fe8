/*
 * Builds RuleFunction objects and picks the concrete subclass from the function name via
 * RuleFunctionEnum.getFunctionEnumByName. Three entry points share one name-to-subclass mapping.
 * The first builds from a name alone, the second from a key, an info string and a name. The third
 * upgrades a generic RuleFunction, such as one parsed from JSON, by creating the matching subclass
 * and copying selected fields into it. Any name whose enum value has no listed case gives a plain
 * RuleFunction, or the original instance when upgrading.
 */
package kd.epm.eb.common.rule.ruleFunction;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;

import org.jetbrains.annotations.NotNull;

public class RuleFunctionFactory {
    /**
     * Passes only the name to the subclass constructor, so key, info string and other fields keep
     * whatever defaults that constructor sets.
     */
    public static RuleFunction getFunction(@NotNull String functionName) {
        RuleFunctionEnum functionEnum =RuleFunctionEnum.getFunctionEnumByName(functionName);
        switch (functionEnum){
            case Attribute:
                return new AttributeRuleFunction(functionName);
            case IsAttribute:
                return new IsAttributeRuleFunction(functionName);
            case GetAttribute:
                return new GetAttributeRuleFunction(functionName);
            case Sibling:
                return new SiblingRuleFunction(functionName);
            case Children:
                return new ChildrenRuleFunction(functionName);
            case Relative:
                return new RelativeRuleFunction(functionName);
            case Ancestor:
                return new AncestorRuleFunction(functionName);
            case Parent:
                return new ParentRuleFunction(functionName);
            case CurrMBR:
            	return new CurrMBRRuleFunction(functionName);
            case List:
                return new ListRuleFunction(functionName);
            case Date:
                return new DateRuleFunction(functionName);
            case YearValue:
                return new YearValueRuleFunction(functionName);
            case GetNumber:
                return new GetNumberRuleFunction(functionName);
            case GetName:
                return new GetNameRuleFunction(functionName);
            case Member:
                return new MemberRuleFunction(functionName);
            case XRange:
                return new XRangeRuleFunction(functionName);
            // Reached for any enum value not handled above; the result is the base class, carrying
            // the same name.
            default:
                return new RuleFunction(functionName);
        }

    }

    /**
     * Gives key, info string and name to the matching constructor. Its case list must stay in step
     * with the other getFunction and getRealFunction, so a new function subclass needs a case in
     * all three switches or it silently falls back to the base class.
     */
    public static RuleFunction getFunction(@NotNull String functionKey,String functionInfoStr,@NotNull String functionName) {
        RuleFunctionEnum functionEnum =RuleFunctionEnum.getFunctionEnumByName(functionName);
        switch (functionEnum){
            case Attribute:
                return new AttributeRuleFunction(functionKey,functionInfoStr,functionName);
            case IsAttribute:
                return new IsAttributeRuleFunction(functionKey,functionInfoStr,functionName);
            case GetAttribute:
                return new GetAttributeRuleFunction(functionKey,functionInfoStr,functionName);
            case Sibling:
                return new SiblingRuleFunction(functionKey,functionInfoStr,functionName);
            case Children:
                return new ChildrenRuleFunction(functionKey,functionInfoStr,functionName);
            case Relative:
                return new RelativeRuleFunction(functionKey,functionInfoStr,functionName);
            case Ancestor:
                return new AncestorRuleFunction(functionKey,functionInfoStr,functionName);
            case Parent:
                return new ParentRuleFunction(functionKey,functionInfoStr,functionName);
            case CurrMBR:
        	return new CurrMBRRuleFunction(functionKey,functionInfoStr,functionName);
            case List:
                return new ListRuleFunction(functionKey,functionInfoStr,functionName);
            case Date:
                return new DateRuleFunction(functionKey,functionInfoStr,functionName);
            case YearValue:
                return new YearValueRuleFunction(functionKey,functionInfoStr,functionName);
            case GetNumber:
                return new GetNumberRuleFunction(functionKey,functionInfoStr,functionName);
            case GetName:
                return new GetNameRuleFunction(functionKey,functionInfoStr,functionName);
            case Member:
                return new MemberRuleFunction(functionKey,functionInfoStr,functionName);
            case XRange:
                return new XRangeRuleFunction(functionKey,functionInfoStr,functionName);
            default:
                return new RuleFunction(functionKey,functionInfoStr,functionName);
        }

    }

    /**
     * SerializationUtils is told to build the base RuleFunction class, so the JSON yields no
     * subclass on its own. getRealFunction then replaces it with the subclass that matches its
     * function name.
     */
    public static RuleFunction fromJsonString(String funStr){
        RuleFunction ruleFunction = SerializationUtils.fromJsonString(funStr, RuleFunction.class);
        return getRealFunction(ruleFunction);

    }
    /**
     * Reads the function name from the given object and builds a fresh subclass instance from that
     * name. It then copies four fields across through toChildFun. For the listed names the caller
     * receives a new object, not the one passed in.
     */
    public static RuleFunction getRealFunction(RuleFunction ruleFunction){
        String functionName = ruleFunction.getFunctionName();
        RuleFunctionEnum functionEnum =RuleFunctionEnum.getFunctionEnumByName(functionName);
        switch (functionEnum){
            case Attribute:
                return toChildFun(new AttributeRuleFunction(functionName),ruleFunction);
            case IsAttribute:
                return toChildFun(new IsAttributeRuleFunction(functionName),ruleFunction);
            case GetAttribute:
                return toChildFun(new GetAttributeRuleFunction(functionName),ruleFunction);
            case Sibling:
                return toChildFun(new SiblingRuleFunction(functionName),ruleFunction);
            case Children:
                return toChildFun(new ChildrenRuleFunction(functionName),ruleFunction);
            case Relative:
                return toChildFun(new RelativeRuleFunction(functionName),ruleFunction);
            case Ancestor:
                return toChildFun(new AncestorRuleFunction(functionName),ruleFunction);
            case Parent:
                return toChildFun(new ParentRuleFunction(functionName),ruleFunction);
            case CurrMBR:
        	
            	return toChildFun(new CurrMBRRuleFunction(functionName),ruleFunction);
            case List:
                return toChildFun(new ListRuleFunction(functionName),ruleFunction);
            case Date:
                return toChildFun(new DateRuleFunction(functionName),ruleFunction);
            case YearValue:
                return toChildFun(new YearValueRuleFunction(functionName),ruleFunction);
            case GetNumber:
                return toChildFun(new GetNumberRuleFunction(functionName),ruleFunction);
            case GetName:
                return toChildFun(new GetNameRuleFunction(functionName),ruleFunction);
            case Member:
                return toChildFun(new MemberRuleFunction(functionName),ruleFunction);
            case XRange:
                return toChildFun(new XRangeRuleFunction(functionName),ruleFunction);
            // Unlisted names return the input instance itself, unchanged, so every field it had is
            // kept.
            default:
               return ruleFunction;
        }
    }

    /**
     * Copies only the function key, show string, business rule id and allVals; the name is already
     * set by the child's constructor. Any other state on the source object is not carried over, so
     * a new field added to RuleFunction has to be copied here to survive getRealFunction.
     */
    private static RuleFunction toChildFun(RuleFunction childFun, RuleFunction ruleFunction) {
        childFun.setFunctionKey(ruleFunction.getFunctionKey());
        childFun.setFunctionShowStr(ruleFunction.getFunctionShowStr());
        childFun.setBizRuleId(ruleFunction.getBizRuleId());
        // Hands over whatever getAllVals returns, so the child ends up with the same value the
        // source held.
        childFun.setAllVals(ruleFunction.getAllVals());
        return childFun;
    }
}
