/*
 * Test helpers that load a JSON sample from stubs/data, let a test edit it in place, run it
 * through OperationHost and read back what the run stored and which errors it reported for each
 * id. A test calls sample first, changes it with at, add and ids, and then calls run. After the
 * run it reads stored and rows from the BusinessDataServiceHelper tables and gets messages with
 * errors.
 */
package kd.swc.hcdm.opplugin;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import host.OperationHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Runs the sample inputs of stubs/data, changed per test, through the host runner.
 */
public abstract class OperationTestSupport {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    protected static ObjectNode sample(String name) throws IOException {
        // The relative path resolves against the working directory, and the cast requires the
        // sample's root to be an object.
        return (ObjectNode) MAPPER.readTree(new File("stubs/data/" + name + ".json"));
    }

    /** The object at a path of field names and array indexes, such as "data.hcdm_adjfileinfo.0". */
    protected static ObjectNode at(JsonNode root, String path) {
        JsonNode node = root;
        for (String part : path.split("\\.")) {
            // A part that is a number indexes an array, so "data.hcdm_adjfileinfo.0" is field
            // data, then field hcdm_adjfileinfo, then element 0.
            node = node.isArray() ? node.get(Integer.parseInt(part)) : node.get(part);
        }
        return (ObjectNode) node;
    }

    protected static void add(JsonNode root, String entity, String rowJson) throws IOException {
        // withArrayProperty creates the entity's array when the sample has none, so rows can be
        // added for entities the sample lacks.
        at(root, "data").withArrayProperty(entity).add(MAPPER.readTree(rowJson));
    }

    protected static void ids(JsonNode root, long... ids) {
        // Replaces the whole id list, so ids(input, 1) limits the run to bill 1.
        at(root, "operation").set("ids", MAPPER.valueToTree(ids));
    }

    protected static OperationHost.Result run(JsonNode input) throws Exception {
        return OperationHost.run(input);
    }

    protected static DynamicObject stored(String entity, long id) {
        return BusinessDataServiceHelper.getTables().get(entity).get(id);
    }

    protected static List<DynamicObject> rows(String entity) {
        // An entity that was never written gives an empty list instead of a null lookup.
        return List.copyOf(BusinessDataServiceHelper.getTables().getOrDefault(entity, Map.of()).values());
    }

    protected static List<String> errors(OperationHost.Result result, long id) {
        // An id without errors gives an empty list, so tests can compare against List.of().
        return result.errors.getOrDefault(id, List.of());
    }
}
