/*
 * Stand-in for the platform's query filter, tested against the rows of the in-memory store. A
 * property holding a DynamicObject compares by its id; numbers compare by value; null matches no
 * comparison.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[] {property, cp, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject row) {
        for (Object[] condition : conditions) {
            if (!test(row.get((String) condition[0]), (String) condition[1], condition[2])) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(Object actual, String cp, Object expected) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        if (actual == null) {
            return false;
        }
        switch (cp) {
            case QCP.equals:
                return compare(actual, expected) == 0;
            case QCP.not_equals:
                return compare(actual, expected) != 0;
            case QCP.in:
                return contains(actual, expected);
            case QCP.not_in:
                return !contains(actual, expected);
            case QCP.less_than:
                return compare(actual, expected) < 0;
            case QCP.less_equals:
                return compare(actual, expected) <= 0;
            default:
                throw new IllegalArgumentException("unknown comparison " + cp);
        }
    }

    private static boolean contains(Object actual, Object values) {
        Collection<?> collection = values instanceof Object[] ? Arrays.asList((Object[]) values) : (Collection<?>) values;
        return collection.stream().anyMatch(value -> compare(actual, value) == 0);
    }

    private static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        return left.toString().compareTo(right.toString());
    }
}
