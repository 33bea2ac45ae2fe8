package kd.bos.olap.dataSources;

import java.util.List;

import kd.bos.olap.metadata.MemberStorageTypes;

/**
 * Stand-in for the host platform's OLAP client: a member to create, alter or drop in the in-memory
 * cube store. Unset parts (null) are left as they are on alter. The factors are the member's
 * children with their operators; a dynamic member's value is their aggregate. The aggregation
 * shield rule "none" keeps the member's cells out of every aggregate.
 */
public class MemberMetadataItem extends MetadataItem {
    private MemberStorageTypes storageType;
    private List<AggFactorMetadataItem> factors;
    private String memberAggShieldRule;

    public MemberMetadataItem(String name) {
        super(name);
    }

    public MemberStorageTypes getStorageType() {
        return storageType;
    }

    public void setStorageType(MemberStorageTypes storageType) {
        this.storageType = storageType;
    }

    public List<AggFactorMetadataItem> getFactors() {
        return factors;
    }

    public void setFactors(List<AggFactorMetadataItem> factors) {
        this.factors = factors;
    }

    /** Replaces the member's factors with the given ones, as setFactors does. */
    public void repairFactors(List<AggFactorMetadataItem> factors) {
        this.factors = factors;
    }

    public String getMemberAggShieldRule() {
        return memberAggShieldRule;
    }

    public void setMemberAggShieldRule(String memberAggShieldRule) {
        this.memberAggShieldRule = memberAggShieldRule;
    }

    @Override
    public String toString() {
        return getName() + (storageType == null ? "" : "(" + storageType + ")") + (factors == null ? "" : "=" + factors);
    }
}
