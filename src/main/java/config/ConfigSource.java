package config;

/** The backend's configuration, as the app graph provides it. */
public class ConfigSource {
}
