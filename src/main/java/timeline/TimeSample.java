/*
 * A single float value recorded at a time stamp.
 */
package timeline;

public final class TimeSample {
    public long time;
    public float value;

    public TimeSample(long time, float value) {
        super();
        this.time = time;
        this.value = value;
    }

    @Override
    public String toString() {
        // For example, time 1000 and value 2.5 print as "time: 1000, number=2.5".
        return "time: " + this.time + ", number=" + this.value;
    }
}
