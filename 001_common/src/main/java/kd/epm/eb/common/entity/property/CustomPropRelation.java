/*
 * Serializable value holding a member id, a property id and a property value id; all three are set
 * in the constructor and only read afterwards, so one instance covers one property of one member.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 成员与属性值的关联（eb_custompropertyrel）：一个成员在一个属性上取的属性值。
 */
public class CustomPropRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long memberId;
    private Long propId;
    private Long propValueId;

    public CustomPropRelation(Long memberId, Long propId, Long propValueId) {
        this.memberId = memberId;
        this.propId = propId;
        this.propValueId = propValueId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public Long getPropId() {
        return propId;
    }

    public Long getPropValueId() {
        return propValueId;
    }
}
