package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Stand-in for the host platform's query filter: "property operator value", with further filters
 * joined by and/or in the order they were added (a.and(b).or(c) is ((a and b) or c)). Properties
 * are entity field names, dotted ones follow references; the ORM stand-in turns a filter into SQL
 * with the values as parameters. and/or change this filter and return it.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    /** The joined filters; with includeChildren also those joined to them. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        List<QFilterNest> result = new ArrayList<>(nests);
        if (includeChildren) {
            for (QFilterNest nest : nests) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    /** A copy of this filter and its joined filters (values are shared). */
    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return copy;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String toSerializedString() {
        return SerializationUtils.serializeToBase64(this);
    }

    public static QFilter fromSerializedString(String text) {
        return (QFilter) SerializationUtils.deSerializeFromBase64(text);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest nest : nests) {
            sb.insert(0, '(').append(' ').append(nest.getOp()).append(' ').append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** A filter joined to another by "and" or "or". */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
