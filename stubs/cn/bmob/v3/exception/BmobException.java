// Stand-in for the Bmob back-end SDK: the error passed to listeners by the local store (cn.bmob.v3.Bmob).
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "BmobException[" + errorCode + "] " + getMessage();
    }
}
