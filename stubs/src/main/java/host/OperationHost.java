/*
 * Stand-in for the business platform that loads the plug-ins: it reads one JSON input (the rows of
 * the in-memory store and one operation), runs the operation's plug-in and validators in the
 * platform's order and prints what came of it.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

public class OperationHost {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    /** What one run came to. */
    public static class Result {
        public final Map<Long, List<String>> errors = new LinkedHashMap<>();
        public KDInteractionException interaction;
        public AbstractOperationServicePlugIn plugIn;
    }

    public static void main(String[] args) throws Exception {
        Result result = run(MAPPER.readTree(new File(args[0])));
        System.out.println("validation errors: " + MAPPER.writeValueAsString(result.errors));
        if (result.interaction != null) {
            System.out.println("interaction: " + result.interaction.getSponsor() + " form "
                    + result.interaction.getInteractionContext().getCustShowFormId() + " "
                    + MAPPER.writeValueAsString(result.interaction.getInteractionContext().getCustShowParameter()));
        }
        System.out.println("message: " + result.plugIn.getOperationResult().getMessage()
                + " (show: " + result.plugIn.getOperationResult().isShowMessage() + ")");
        System.out.println("variables: " + MAPPER.writeValueAsString(result.plugIn.getOption().getVariables()));
        System.out.println("store: " + MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(toJson(BusinessDataServiceHelper.getTables())));
    }

    public static Result run(JsonNode input) throws ReflectiveOperationException, IOException {
        BusinessDataServiceHelper.clear();
        input.path("data").fields().forEachRemaining(table -> {
            List<DynamicObject> rows = new ArrayList<>();
            table.getValue().forEach(row -> rows.add((DynamicObject) toValue(row, table.getKey())));
            BusinessDataServiceHelper.save(table.getKey(), rows.toArray(new DynamicObject[0]));
        });
        JsonNode operation = input.path("operation");
        String entityName = operation.path("entity").asText();
        String key = operation.path("key").asText();
        String type = operation.path("type").asText("donothing");
        Object[] ids = MAPPER.convertValue(operation.path("ids"), Long[].class);
        DynamicObject[] dataEntities = BusinessDataServiceHelper.loadFromCache(ids, entityName).values().toArray(new DynamicObject[0]);

        Result result = new Result();
        result.plugIn = (AbstractOperationServicePlugIn) Class.forName(operation.path("plugin").asText())
                .getDeclaredConstructor().newInstance();
        OperateOption option = new OperateOption();
        operation.path("variables").fields().forEachRemaining(variable -> option.setVariableValue(variable.getKey(), variable.getValue().asText()));
        result.plugIn.setOption(option);

        result.plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        result.plugIn.onAddValidators(validatorsArgs);
        ExtendedDataEntity[] extendedDataEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            validator.initialize(extendedDataEntities, option, key, operation.path("name").asText(key));
            try {
                validator.validate();
            } catch (KDInteractionException e) {
                result.interaction = e;
                return result;
            }
            validator.getErrors().forEach((entity, messages) ->
                    result.errors.computeIfAbsent(entity.getDataEntity().getLong("id"), id -> new ArrayList<>()).addAll(messages));
        }
        dataEntities = Arrays.stream(dataEntities).filter(entity -> !result.errors.containsKey(entity.getLong("id"))).toArray(DynamicObject[]::new);
        if (dataEntities.length == 0) {
            return result;
        }

        result.plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(key, dataEntities));
        if (!"donothing".equals(type)) {
            String statusField = operation.path("statusField").asText("status");
            for (DynamicObject entity : dataEntities) {
                if ("submit".equals(type)) {
                    entity.set(statusField, "B");
                } else if ("audit".equals(type)) {
                    entity.set(statusField, "C");
                }
            }
            BusinessDataServiceHelper.save(entityName, dataEntities);
        }
        result.plugIn.endOperationTransaction(new EndOperationTransactionArgs(key, dataEntities));
        result.plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(key, dataEntities));
        return result;
    }

    /** JSON to the platform's values: whole numbers Long, decimals BigDecimal, yyyy-MM-dd dates, objects and their arrays. */
    private static Object toValue(JsonNode node, String name) {
        if (node.isObject()) {
            DynamicObject object = new DynamicObject(name);
            node.fields().forEachRemaining(field -> object.set(field.getKey(), toValue(field.getValue(), field.getKey())));
            return object;
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (JsonNode row : node) {
                DynamicObject object = (DynamicObject) toValue(row, name);
                if (object.get("seq") == null) {
                    object.set("seq", rows.size() + 1L);
                }
                rows.add(object);
            }
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        if (node.isTextual() && DATE.matcher(node.asText()).matches()) {
            try {
                return SWCDateTimeUtils.parseDate(node.asText());
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return node.isNull() ? null : node.asText();
    }

    private static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            return toJson(((DynamicObject) value).getValues());
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(key, toJson(item)));
            return map;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(OperationHost::toJson).toArray();
        }
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value;
    }
}
