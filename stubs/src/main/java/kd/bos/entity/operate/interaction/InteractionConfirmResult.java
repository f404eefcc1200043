/*
 * Stand-in for the platform's answers to interactions: a JSON object of sponsor key to answer.
 */
package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class InteractionConfirmResult {

    private final Map<String, Object> results = new LinkedHashMap<>();

    public static InteractionConfirmResult fromJsonString(String json) {
        InteractionConfirmResult confirmResult = new InteractionConfirmResult();
        if (json != null && !json.isBlank()) {
            try {
                confirmResult.results.putAll(new ObjectMapper().readValue(json, new TypeReference<Map<String, Object>>() { }));
            } catch (JsonProcessingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return confirmResult;
    }

    public Map<String, Object> getResults() {
        return results;
    }
}
