/*
 * Holds a status code plus an optional byte payload. For example, the byte-only constructor fixes
 * the code at 204.
 */
package unnamed;

public final class ResponseData {

    public int code;

    public byte[] data;

    public ResponseData(int code, Throwable e) {
        this.code = code;
        e.getMessage();
    }

    public ResponseData(int code, byte[] bytes) {
        this.code = code;
        this.data = bytes;
    }

    public ResponseData(byte[] bytes) {
        this.code = 204;
        this.data = bytes;
    }

    /**
     * Mode 4 stores value as the code. Any other mode allocates a zero-filled value-byte buffer
     * and sets the code to 0.
     */
    public ResponseData(int value, int mode) {
        if (mode == 4) {
            this.code = value;
        } else {
            this.data = new byte[value];
            this.code = 0;
        }
    }

    public ResponseData() {
    }
}
