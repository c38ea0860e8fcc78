/*
 * Holds a configuration setting's default value, created through the setting overloads. Two of the
 * overloads return a Builder whose modifier calls return the same builder unchanged, so build()
 * gives back the setting made in setting(...). The overload that takes a description returns the
 * setting directly. The enum type and the description arguments are not stored.
 */
package oracle.dbtools.plugin.api.conf;

import oracle.dbtools.common.TranslatableMessage;

/**
 * A configuration setting and its default value.
 */
public final class ConfigurationSetting {
    private final Object defaultValue;

    private ConfigurationSetting(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static Builder setting(Object defaultValue) {
        return new Builder(new ConfigurationSetting(defaultValue));
    }

    public static <E extends Enum<E>> Builder setting(Class<E> type, E defaultValue) {
        return new Builder(new ConfigurationSetting(defaultValue));
    }

    public static <E extends Enum<E>> ConfigurationSetting setting(Class<E> type, E defaultValue,
            TranslatableMessage description) {
        return new ConfigurationSetting(defaultValue);
    }

    public Object defaultValue() {
        return defaultValue;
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

        /**
         * Every call returns the same instance, so building twice yields one shared setting.
         */
        public ConfigurationSetting build() {
            return setting;
        }
    }
}
