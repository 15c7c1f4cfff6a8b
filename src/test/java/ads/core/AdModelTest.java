/*
 * Pins the default behaviour of the ad model classes. An empty ad subclass shows the base
 * defaults, nodes and configs hand out copies of their lists, events filter by type, and
 * AdInfo.fromAd copies only some fields. Each test builds plain objects and needs no Android
 * runtime.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdModelTest {
    /**
     * An empty subclass, so every value read is AdBase's own default.
     */
    private static class Ad extends AdBase {
    }

    @Test
    public void buttonTextPrefersExplicitTextThenStoreInstallElseVisit() {
        Ad ad = new Ad();
        // With no button text and the default web platform, the button reads Visit; a store
        // platform turns it into Install.
        assertEquals("Visit", ad.getButtonText());
        ad.setPlatform("store");
        assertEquals("Install", ad.getButtonText());
        // An empty string counts as explicit text and is kept; only null falls back to the
        // platform default.
        ad.setButtonText("");
        assertEquals("", ad.getButtonText());
        ad.setButtonText(null);
        ad.setPlatform(null);
        assertEquals("Visit", ad.getButtonText());
    }

    @Test
    public void newAdHasEmptyTextsVisibleWebDefaults() {
        Ad ad = new Ad();
        assertEquals("", ad.getTitle());
        assertEquals("web", ad.getPlatform());
        assertNull(ad.getClickUrl());
        assertTrue(ad.isVisible() && !ad.isEnabled() && !ad.isLoaded());
        assertEquals(AdFormat.DEFAULT, ad.getFormat());
        // Each ad creates its own event tracker and returns that same instance on every call.
        assertSame(ad.getEventTracker(), ad.getEventTracker());
        assertNotSame(ad.getEventTracker(), new Ad().getEventTracker());
    }

    @Test
    public void addAdsKeepsFirstListAndGetAdsCopies() {
        AdNode node = AdNode.createNamed("slot");
        assertNull(node.getAds());
        // Raw lists. The first list given becomes the node's own list, so later adds append into
        // it.
        ArrayList first = new ArrayList(Arrays.asList("a"));
        node.addAds(first);
        node.addAds(new ArrayList(Arrays.asList("b")));
        // A null add is ignored.
        node.addAds(null);
        assertEquals(Arrays.asList("a", "b"), first);
        // getAds returns a copy, so clearing it leaves the node's list intact.
        ArrayList copy = node.getAds();
        copy.clear();
        assertEquals(Arrays.asList("a", "b"), node.getAds());
    }

    @Test
    public void eventsByTypeKeepOrderAndSkipOtherOrNullTypes() {
        AdNode node = AdNode.create("slot", "key");
        AdEvent show1 = new AdEvent("show");
        AdEvent show2 = new AdEvent("show");
        node.addEvent(show1);
        node.addEvent(new AdEvent("click"));
        // An event with a null type is skipped by the type filter and causes no failure.
        node.addEvent(new AdEvent(null));
        node.addEvent(show2);
        assertEquals(Arrays.asList(show1, show2), node.getEventsByType("show"));
        // An unknown type yields an empty list, not null.
        assertTrue(node.getEventsByType("close").isEmpty());
    }

    @Test
    public void configItemsAndVideoBannersAreCopies() {
        AdConfig config = AdConfig.create();
        AdItem item = new AdItem();
        config.addItem(item);
        config.getItems().clear();
        assertEquals(Arrays.asList(item), config.getItems());

        VideoCreative video = new VideoCreative() {
        };
        AdBanner banner = new AdBanner();
        video.addBanner(banner);
        // Adding the same banner twice keeps both entries, so no duplicates are removed.
        video.addBanner(banner);
        video.getBanners().clear();
        assertEquals(Arrays.asList(banner, banner), video.getBanners());
    }

    @Test
    public void infoFromAdCopiesIdTitleStatsAndMetaOnly() {
        AdSource source = new AdSource();
        source.setId("id1");
        source.setTitle("Title");
        // One stat with its URL and a time of 2, which the info must carry over.
        source.getStatHolder().add("http://stat/1", 2f);
        source.meta = new Object();
        AdInfo info = AdInfo.fromAd(source);
        assertEquals("id1", info.getId());
        assertEquals("Title", info.getTitle());
        assertSame(source.meta, info.meta);
        List<StatHolder.Stat> stats = info.getStatHolder().getStats();
        assertEquals(1, stats.size());
        assertEquals("http://stat/1", stats.get(0).url);
        assertEquals(2f, stats.get(0).time, 0f);
        // The rating is not copied and stays at zero.
        assertEquals(0f, info.getRating(), 0f);
    }
}
