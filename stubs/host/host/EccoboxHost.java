// Host side of the Eccobox stand-in: puts one fresh key box (com.roboart.eccoboxlib.EccoBox) in range for
// the run, with no listener left from an earlier run.
package host;

import com.roboart.eccoboxlib.EBDevice;
import com.roboart.eccoboxlib.EccoBox;

public class EccoboxHost {
    public static String start() {
        EccoBox.box = new EccoBox();
        new EBDevice(null).DestroyListenersObj();
        return "eccobox address: " + EccoBox.box.address;
    }
}
