package oracle.dbtools.plugin.api.conf;

import oracle.dbtools.common.TranslatableMessage;

/**
 * A configuration setting and its default value; the enum form also keeps its enum type.
 */
public final class ConfigurationSetting {
    private final Object defaultValue;
    private final Class<?> type;

    private ConfigurationSetting(Object defaultValue, Class<?> type) {
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public static Builder setting(Object defaultValue) {
        return new Builder(new ConfigurationSetting(defaultValue, null));
    }

    public static <E extends Enum<E>> Builder setting(Class<E> type, E defaultValue) {
        return new Builder(new ConfigurationSetting(defaultValue, type));
    }

    public static <E extends Enum<E>> ConfigurationSetting setting(Class<E> type, E defaultValue,
            TranslatableMessage description) {
        return new ConfigurationSetting(defaultValue, type);
    }

    public Object defaultValue() {
        return defaultValue;
    }

    /** The enum type of the setting, or null. */
    public Class<?> type() {
        return type;
    }

    /** The modifiers (modifiable, global, status) only describe the setting; none changes it. */
    public static final class Builder {
        private final ConfigurationSetting setting;

        private Builder(ConfigurationSetting setting) {
            this.setting = setting;
        }

        public Builder modify() {
            return this;
        }

        public Builder global(boolean global) {
            return this;
        }

        public Builder status(ConfigurationStatus status) {
            return this;
        }

        public ConfigurationSetting build() {
            return setting;
        }
    }
}
