// Stand-in for the WebRTC engine's legacy stats report (org.webrtc.StatsReport).
package org.webrtc;

public class StatsReport {
    public final String id;
    public final String type;
    public final Value[] values;

    /**
     * The timestamp is dropped, unlike WebRTC's StatsReport, which keeps it as a field.
     */
    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.values = values;
    }

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
