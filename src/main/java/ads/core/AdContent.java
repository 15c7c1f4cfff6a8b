package ads.core;

/** Content of an ad config. */
public class AdContent {
}
