// Stands in for one endpoint of the seller server; the returned object becomes the envelope's data.
package stubserver;

public interface Handler {
    Object handle(Req r) throws Exception;
}
