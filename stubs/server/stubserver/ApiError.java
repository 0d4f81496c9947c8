// Stands in for the seller server's refusals: answered as HTTP 200 with {"code":code,"message":message,"data":null}.
package stubserver;

public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
