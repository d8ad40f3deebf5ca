package com.zendeno.core.snapshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.core.telemetry.feed.TelemetryFeed;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ProbeDataTest {

    /** The telemetry view stores its feeds under the probe's key and reads them back after a load. */
    @Test
    void feedsKeptUnderTheProbeKey() {
        ProbeData data = new ProbeData(Collections.emptyList());
        TelemetryFeed feed = new TelemetryFeed(Collections.emptyList(), false, null);
        // The snapshot is created on this first call and then looked up again by the key string,
        // so a new metadata object gets the same feeds.
        data.getProbeSnapshot("JDBC", new MetaDataImpl("JDBC")).getFeeds().add(feed);

        ProbeData.ProbeSnapshot again = data.getProbeSnapshot("JDBC", new MetaDataImpl("JDBC"));
        assertEquals(1, again.getFeeds().size());
        assertSame(feed, again.getFeeds().get(0));
        // An unknown key gives an empty feed list, not null.
        assertTrue(data.getProbeSnapshot("JMS", new MetaDataImpl("JMS")).getFeeds().isEmpty());
    }
}
