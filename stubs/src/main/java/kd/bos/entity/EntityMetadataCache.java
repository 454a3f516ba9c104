// Stand-in for the host platform: entity types, read from JSON schemas on the classpath (metadata/<name>.json) or registered by the host.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private static final Map<String, DataType> FIELD_TYPES = new HashMap<>();

    static {
        FIELD_TYPES.put("text", DataType.StringType);
        FIELD_TYPES.put("long", DataType.LongType);
        FIELD_TYPES.put("integer", DataType.IntegerType);
        FIELD_TYPES.put("decimal", DataType.BigDecimalType);
        FIELD_TYPES.put("date", DataType.DateType);
        FIELD_TYPES.put("boolean", DataType.BooleanType);
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type != null) {
            return type;
        }
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
            if (in == null) {
                throw new KDBizException("No entity " + name);
            }
            return register(new ObjectMapper().readTree(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Registers an entity from its schema: {"name": ..., "fields": {field: {"type": text|long|integer|decimal|date|boolean|basedata,
     * "name": display name, "required": true, "entity": referenced entity, "key": "text" for a reference keyed by text}},
     * "entries": {entry: {field: {...}}}}.
     */
    public static MainEntityType register(JsonNode schema) {
        MainEntityType type = new MainEntityType(schema.get("name").asText());
        addFields(type, schema.path("fields"));
        schema.path("entries").fields().forEachRemaining(entry -> {
            EntryType entryType = new EntryType(entry.getKey());
            addFields(entryType, entry.getValue());
            type.addEntryType(entryType);
        });
        TYPES.put(type.getName(), type);
        return type;
    }

    private static void addFields(DynamicObjectType type, JsonNode fields) {
        fields.fields().forEachRemaining(field -> {
            JsonNode schema = field.getValue();
            String kind = schema.path("type").asText("text");
            String displayName = schema.path("name").asText(field.getKey());
            boolean required = schema.path("required").asBoolean(false);
            if (kind.equals("basedata")) {
                DataType keyType = schema.path("key").asText().equals("text") ? DataType.StringType : DataType.LongType;
                type.addProperty(new BasedataProp(field.getKey(), displayName, required, schema.path("entity").asText(), keyType));
            } else if (FIELD_TYPES.containsKey(kind)) {
                type.addProperty(new DynamicProperty(field.getKey(), displayName, FIELD_TYPES.get(kind), required));
            } else {
                throw new KDBizException("Unknown type " + kind + " of " + field.getKey());
            }
        });
    }
}
