package ads.core;

/** A creative (card) tracked for visibility. */
public class AdCreative {
}
