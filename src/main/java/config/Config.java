package config;

/** Settings that a request builder turns into a request. */
public class Config {
}
