package provider;

/** Context handed to data providers. */
public class ProviderContext {
}
