package pdf417;

// Receives extra PDF417 metadata; every value is ignored.
public final class StubSink {
    public void acceptString(String value) {}
    public void acceptFlag(boolean value) {}
    public void acceptInts(int[] values) {}
    public void acceptCount(int value) {}
}
