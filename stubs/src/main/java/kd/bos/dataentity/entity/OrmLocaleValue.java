package kd.bos.dataentity.entity;

/** Stand-in for the host platform's multi-language value of an entity field (language code to text). */
public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
