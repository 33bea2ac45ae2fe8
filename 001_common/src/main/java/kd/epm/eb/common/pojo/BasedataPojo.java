/*
 * Holder of a base-data record's id, name and number, with getters only; the no-argument
 * constructor leaves all three fields null.
 */
package kd.epm.eb.common.pojo;

/**
 * 基础资料的简要信息：id、名称、编码
 */
public class BasedataPojo {

    private Long id;
    private String name;
    private String number;

    public BasedataPojo() {
    }

    public BasedataPojo(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
