package kd.epm.eb.common.applybill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * The member show type by its stored code; an unknown code gives null.
 */
class MemberShowTypeTest {

    @Test
    void byStoredValue() {
        assertSame(MemberShowType.NAME_NUMBER, MemberShowType.getEnumByValue("2"));
        assertEquals("number#name", MemberShowType.getEnumByValue("2").getProp());
        assertSame(MemberShowType.LONG_NAME_NUMBER, MemberShowType.getEnumByValue("7"));
        assertEquals("名称及编码", MemberShowType.NAME_NUMBER.getDesc());
        assertNull(MemberShowType.getEnumByValue("8"));
    }
}
