/*
 * Stand-in for the platform's data service: the in-memory store. Rows are kept by entity name and
 * id; loads return the stored objects themselves, and a saved row without an id gets a new one.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static long lastId = 100000L;

    public static Map<String, Map<Long, DynamicObject>> getTables() {
        return TABLES;
    }

    public static synchronized void clear() {
        TABLES.clear();
        lastId = 100000L;
    }

    public static synchronized long genLongId() {
        return ++lastId;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entityName) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        Map<Long, DynamicObject> table = TABLES.getOrDefault(entityName, Map.of());
        for (Object id : ids) {
            DynamicObject row = table.get(((Number) id).longValue());
            if (row != null) {
                result.put(id, row);
            }
        }
        return result;
    }

    /**
     * The select list is not applied: the rows come whole. The order is "field asc" or "field desc".
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = TABLES.getOrDefault(entityName, Map.of()).values().stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .toArray(DynamicObject[]::new);
        if (orderBy != null && !orderBy.isBlank()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = (left, right) -> compareValues(left.get(order[0]), right.get(order[0]));
            Arrays.sort(rows, order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        return ((Comparable) left).compareTo(right);
    }

    public static synchronized void save(String entityName, DynamicObject[] rows) {
        Map<Long, DynamicObject> table = TABLES.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
        for (DynamicObject row : rows) {
            long id = row.getLong("id");
            if (id == 0L) {
                id = genLongId();
                row.set("id", id);
            }
            lastId = Math.max(lastId, id);
            table.put(id, row);
        }
    }
}
