package unnamed;

public interface ValueListener {
    void onResult(Object value);

    void onProgress(int progress);

    void onError2(String error);
}
