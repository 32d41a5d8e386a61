// Stand-in for androidx.work.Data (WorkManager, an AAR not served as a jar): only the members called.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {
    final Map<String, Object> values;

    Data(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public static final class Builder {
        final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            values.put(key, value);
            return this;
        }

        /**
         * No size limit is checked here, whereas WorkManager's Data refuses payloads over 10240
         * bytes once serialized.
         */
        public Data build() {
            return new Data(new HashMap<>(values));
        }
    }
}
